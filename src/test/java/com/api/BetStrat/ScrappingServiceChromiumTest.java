/*
 * Checks the ScrappingService jobs that read the ACADEMIA pages: first those that fetch pages
 * themselves, then those handed a ChromeDriver. The browser runs headless, with the site's host
 * mapped to StandIn's TLS port and insecure certificates accepted, so that every request reaches
 * the local pages. pick flattens each result map to chosen keys, so that long maps compare as one
 * line each.
 */
package com.api.BetStrat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.api.BetStrat.service.ScrappingService;

import io.github.bonigarcia.wdm.WebDriverManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.springframework.beans.factory.annotation.Autowired;

// The jobs that drive their own Chromium, its http requests sent to the stand-in by stubs/wdm's chromedriver.
class ScrappingServiceChromiumTest extends BetStratTest {

	private static final String ACADEMIA = "http://www.academiadasapostas.com/stats/";
	private static final String LIVESCORES = ACADEMIA + "livescores/";

	@Autowired
	private ScrappingService scrappingService;

	@Test
	void findsHomeSuperFavoritesAndBothTeamsToScoreMatches() {
		// One home favourite is expected, its odd kept as a string.
		assertEquals(List.of(Map.of("homeTeam", "Benfica", "awayTeam", "Tondela", "homeWinOdd", "1.30")),
				scrappingService.getHomeSuperFavoritesMatches(ACADEMIA + "favorites"));
		// Two matches, each carrying its league name.
		assertEquals(List.of(Map.of("homeTeam", "Casa Pia", "awayTeam", "Estoril", "leagueName", "Liga Portugal"),
				Map.of("homeTeam", "Fulham", "awayTeam", "Brentford", "leagueName", "Premier League")),
				scrappingService.getBTTSMatches(ACADEMIA + "btts"));
	}

	/**
	 * Keys are joined by " | "; a missing key prints as null, while an empty value prints as
	 * nothing, as the empty position fields below show.
	 */
	private static List<String> pick(List<Map<String, Object>> results, String... keys) {
		return results.stream().map(r -> Arrays.stream(keys).map(k -> String.valueOf(r.get(k))).collect(Collectors.joining(" | ")))
				.collect(Collectors.toList());
	}

	/**
	 * Only the first game's full map is compared, the others by name; its halfTimeNilAverageRate
	 * of 22.5 is the mean of 20.0 and 25.0.
	 */
	@Test
	void scansAcademiasGamesAfterLoadingThemAll() {
		// the first game is on the page, the others come with a click on its footer; the cup game is left out
		assertEquals(List.of(Map.ofEntries(Map.entry("match", "Benfica Vs Porto"), Map.entry("date", "15/11/2026"), Map.entry("homeHTNilRate", 20.0),
				Map.entry("awayHTNilRate", 25.0), Map.entry("halfTimeNilAverageRate", 22.5), Map.entry("média golos marcados + sofridos home team", 3.2),
				Map.entry("média golos marcados + sofridos away team", 3.1), Map.entry("percentagem jogos over home team", "70%"),
				Map.entry("percentagem jogos over away team", "60%"), Map.entry("h2h over rate", 66.67), Map.entry("result", "RED")),
				"Braga Vs Chaves", "Vizela Vs Estoril"), scrappingService.testeFirstHalfGoalFromAcademia(LIVESCORES).stream()
						.map(r -> r.get("match").equals("Benfica Vs Porto") ? r : r.get("match")).collect(Collectors.toList()));

		// Resolves the chromedriver binary and sets its system property before ChromeDriver
		// starts.
		WebDriverManager.chromedriver().setup();
		ChromeOptions options = new ChromeOptions();
		// Runs headless and without a sandbox, with the site's host resolved to StandIn's TLS port
		// on the local machine.
		options.addArguments("--no-sandbox", "--headless", "--host-resolver-rules=MAP www.academiadasapostas.com 127.0.0.1:" + stubs.StandIn.TLS_PORT);
		// Lets the browser accept StandIn's certificate for that host.
		options.setAcceptInsecureCerts(true);
		ChromeDriver driver = new ChromeDriver(options);
		try {
			// The three games share their recent-goal and h2h figures and differ only in result,
			// bet type and odd.
			assertEquals(List.of("Benfica Vs Porto | 3 | OVER | 1.75 | 8 | 2 | 7 | 2 | 10% | 66.67", "Braga Vs Chaves | 1 | UNDER | 2.10 | 8 | 2 | 7 | 2 | 10% | 66.67",
					"Vizela Vs Estoril | 6 | OVER | 1.75 | 8 | 2 | 7 | 2 | 10% | 66.67"), pick(scrappingService.testeOverUnder25FromAcademia(LIVESCORES, driver),
							"match", "match result", "BET_TYPE", "odd", "total Home Last 3 Matches Goals", "num Overs In Last 3 Home Matches",
							"total Away Last 3 Matches Goals", "num Overs In Last 3 Away Matches", "jogos sem marcar away team", "h2h rate"));
			// Positions are filled only for the first game; the others give empty strings rather
			// than missing keys.
			assertEquals(List.of("Benfica Vs Porto | portugal || liga-portugal-bwin | TRUE | 0 | 3 | 1 | 3 | [W, D, L, W, W] | [L, L, D, W, L] | 1.50 | 6.00",
					"Braga Vs Chaves | portugal || liga-portugal-bwin | TRUE | 0 | 1 |  |  | [W, D, L, W, W] | [L, L, D, W, L] | 1.50 | 6.00",
					"Vizela Vs Estoril | portugal || liga-portugal-bwin | TRUE | 0 | 6 |  |  | [W, D, L, W, W] | [L, L, D, W, L] | 1.50 | 6.00"),
					pick(scrappingService.getAllStatsFromAcademia(LIVESCORES, driver), "match", "competition", "selected competiton", "half-time result",
							"final result", "home Position", "away Position", "home form", "away form", "v1 odd", "v2 odd"));
			// over https: the games at half-time or between minutes 40 and 60 that pass the rules
			assertEquals(List.of("Benfica Vs Porto", "Braga Vs Chaves"), scrappingService.getLiveHTNilFromAcademia(driver));
		} finally {
			// Quit in finally so that a failed assertion does not leave the browser running.
			driver.quit();
		}
	}

}
