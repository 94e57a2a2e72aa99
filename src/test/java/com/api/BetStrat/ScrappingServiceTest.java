/*
 * Checks ScrappingService's jsoup jobs against StandIn pages. The helpers save a disabled team
 * whose page path and strategy together choose the source and the result format, and they reduce
 * each answer to one comparable string. Beyond next fixtures, last results and full-time scores,
 * it covers league tables, which save League rows. It also covers the over/under 2.5 picks for one
 * day, both as maps ending in a summary entry and as Match objects.
 */
package com.api.BetStrat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.api.BetStrat.DTO.TeamDTO;
import com.api.BetStrat.entity.League;
import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.repository.LeagueRepository;
import com.api.BetStrat.service.ScrappingService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

// The scraping jobs read through jsoup, each site answered by the stand-in's pages.
class ScrappingServiceTest extends BetStratTest {

	/**
	 * A fixed day's matches page, shared by the over/under test.
	 */
	private static final String DAY = "http://www.fcstats.com/date,2026,11,15.php";

	@Autowired
	private ScrappingService scrappingService;
	@Autowired
	private LeagueRepository leagueRepository;

	/**
	 * Formats in UTC so that the day does not shift with the machine's time zone.
	 */
	private static String day(java.util.Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/**
	 * Saves a disabled team, then prints the next fixture's day and teams, with the second
	 * returned element in parentheses.
	 */
	private String next(String name, String url, long strategyId) {
		List<Object> next = scrappingService.getNextMatchOrchestrator(team(name, url, strategyId, false));
		Match match = (Match) next.get(0);
		return day(match.getDate()) + " " + match.getHomeTeam() + " - " + match.getAwayTeam() + " (" + next.get(1) + ")";
	}

	private List<String> last(String name, String url, long strategyId, int n) {
		return scrappingService.getLastNMatchesOrchestrator(team(name, url, strategyId, false), n).stream()
				.map(m -> m.getHomeTeam() + " - " + m.getAwayTeam() + " " + m.getFTresult()).collect(Collectors.toList());
	}

	/**
	 * Every call saves another team under the same name, with the given page and strategy.
	 */
	private String result(String url, long strategyId, String homeTeam, String awayTeam, String date) {
		Match match = match(homeTeam, awayTeam, date, 2.0);
		match.setTeamId(team("Maritimo", url, strategyId, false));
		return scrappingService.getFTResultOrchestrator(match);
	}

	@Test
	void readsEachSitesNextMatch() {
		assertEquals("2026-12-20 Farense - Torreense (20)", next("Farense", "gf/nowin", 5));
		// The expected year is the year the test runs in, while the day and month are fixed.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-12-06 Benfica - Braga (2)", next("Benfica", "team.asp?league=portugal&teamid=1", 3));
		assertEquals("2026-12-20 Braga - Vitoria (1)", next("Vitoria", "team_matches/nowin", 2));
		assertEquals("2026-12-20 Maritimo - Casa Pia (1)", next("Maritimo", "team/maritimo", 3));
		// This page yields null instead of a list.
		assertNull(scrappingService.getNextMatchOrchestrator(team("Maritimo", "team/postponed", 3, false)));
	}

	@Test
	void readsEachSitesLastMatches() {
		// Strategy 5 results keep their colon form.
		assertEquals(List.of("Viseu - Farense 1:1", "Farense - Viseu 2:0"), last("Vitoria", "gf/nowin", 5, 2));
		// Strategy 3 shows each score in the 1, X, 2 form.
		assertEquals(List.of("Vitoria - Porto 2", "Arouca - Vitoria 1", "Vitoria - Chaves 2"), last("Vitoria", "team_matches/nowin", 3, 3));
		// The same page under strategy 2 gives the goal difference from this team's side, so a
		// home defeat reads -1 where strategy 3 printed 2.
		assertEquals(List.of("Vitoria - Porto -1", "Arouca - Vitoria -1", "Vitoria - Chaves -3"), last("Vitoria", "team_matches/nowin", 2, 3));
		// Also signed from this team's side: +3, 0 and -1.
		assertEquals(List.of("Maritimo - Rio Ave +3", "Maritimo - Moreirense 0", "Famalicao - Maritimo -1"), last("Maritimo", "team/maritimo", 2, 3));
		assertEquals(List.of("Maritimo - Moreirense X", "Famalicao - Maritimo 1"), last("Maritimo", "team/maritimo", 3, 2));
		// Fewer games than asked yield an empty list, not a partial one: the last page holds three
		// games, so asking for four gives nothing.
		assertEquals(List.of(), last("Vitoria", "team_matches/few", 3, 2));
		assertEquals(List.of(), last("Maritimo", "team/maritimo", 3, 4));
	}

	@Test
	void readsEachSitesFullTimeResult() {
		// Each source returns the stored fixture's score in its own format; swapping home and away
		// finds nothing and returns an empty string.
		assertEquals("2 - 1", result("lines", 4, "Benfica", "Porto", "2026-11-15"));
		assertEquals("", result("lines", 4, "Porto", "Benfica", "2026-11-15"));
		assertEquals("1:1", result("gf/nowin", 5, "Viseu", "Farense", "2026-11-22"));
		assertEquals("", result("gf/nowin", 5, "Farense", "Viseu", "2026-11-22"));
		assertEquals("2 - 1", result("team.asp?league=portugal&teamid=1", 1, "Benfica", "Arouca", "2026-11-22"));
		assertEquals("", result("team.asp?league=portugal&teamid=1", 1, "Benfica", "Porto", "2026-11-22"));
		assertEquals("0 - 1", result("team_matches/nowin", 3, "Vitoria", "Porto", "2026-11-22"));
		assertEquals("", result("team_matches/nowin", 3, "Vitoria", "Braga", "2026-11-22"));
		assertEquals("2 - 1", result("team/maritimo", 1, "Famalicao", "Maritimo", "2026-11-15"));
		assertEquals("", result("team/maritimo", 1, "Maritimo", "Famalicao", "2026-11-15"));
	}

	private List<String> teams(List<TeamDTO> teams) {
		// Prints each team's name, its getNoDrawsCurrentSequence value and its page url.
		return teams.stream().map(t -> t.getName() + " " + t.getNoDrawsCurrentSequence() + " " + t.getUrl()).collect(Collectors.toList());
	}

	@Test
	void readsTheLeaguesTeamsWithoutDraws() {
		League league = new League();
		league.setUrl("http://www.fcstats.com/league/portugal");
		assertEquals(List.of("Benfica 6 http://www.fcstats.com/club,benfica.php", "Porto 5 http://www.fcstats.com/club,porto.php"),
				teams(scrappingService.getLeagueStatusOrchestrator(league, leagueRepository)));
		League hockey = new League();
		hockey.setUrl("http://hockey.test/standings");
		// A league on another host, whose team links take another shape.
		assertEquals(List.of("Oilers 8 http://hockey.test/games/2025-2026/all-leagues/oilers"),
				teams(scrappingService.getLeagueStatusOrchestrator(hockey, leagueRepository)));
		// Both leagues were saved with their current round; BetStratTest never empties leagues, so
		// this list assumes that no other test saves one.
		assertEquals(List.of(6, 9), leagueRepository.findAll().stream().map(League::getActualRound).collect(Collectors.toList()));
		// This variant takes only a url and no repository.
		assertEquals(List.of("Benfica 2 http://www.fctables.com/teams/benfica", "Porto 10 http://www.fctables.com/teams/porto"),
				teams(scrappingService.getLeagueStatusInfoFCTable("http://www.fctables.com/liga")));
	}

	@Test
	void picksOverUnder25Matches() {
		Map<String, Object> benficaPorto = Map.of("betExplorerUrl", "benfica Vs porto=/soccer/portugal/liga/benfica-porto/AbCd",
				"match", "Benfica Vs Porto", "predictedGoals", 4.0, "realNumGoals", 3, "odd", "1,85", "BET_RESULT", "GREEN");
		Map<String, Object> bragaChaves = Map.of("match", "Braga Vs Chaves", "predictedGoals", 1.0, "realNumGoals", 0, "odd", "0,0", "BET_RESULT", "GREEN");
		Map<String, Object> rioAveFamalicao = Map.of("match", "Rio Ave Vs Famalicao", "predictedGoals", 1.0, "realNumGoals", 3, "odd", "0,0", "BET_RESULT", "RED");
		// Two greens out of three bets give 66.67; totalBets is the Double 3.0 while totalMatches
		// is the Integer 6, and Map.equals tells them apart by type too.
		Map<String, Object> summary = Map.ofEntries(Map.entry("successRate", 66.67), Map.entry("totalMatches", 6), Map.entry("totalBets", 3.0),
				Map.entry("greens", 2), Map.entry("reds", 1), Map.entry("overGreens", 1), Map.entry("underGreens", 1), Map.entry("overReds", 0),
				Map.entry("underReds", 1), Map.entry("gamesNotMatched", "[Braga - Chaves, Rio Ave - Famalicao]"),
				Map.entry("gamesWithNoValue", "[Estoril - Gil , odd: 1.3, predictedGoals: 4.0]"));
		assertEquals(List.of(benficaPorto, bragaChaves, rioAveFamalicao, summary),
				scrappingService.testeOverUnder25(DAY, "http://www.betexplorer.com/soccer/portugal/liga/results"));

		// The next picks come back as strings, the totals included.
		assertEquals(List.of(Map.of("homeTeam", "Benfica", "awayTeam", "Porto", "predictedGoals", "4.0", "betType", "OVER"),
				Map.of("homeTeam", "Braga", "awayTeam", "Chaves", "predictedGoals", "1.0", "betType", "UNDER"),
				Map.of("homeTeam", "Estoril", "awayTeam", "Gil", "predictedGoals", "4.0", "betType", "OVER"),
				Map.of("totalMatches", "6", "totalBets", "3")), scrappingService.testeNextOverUnder25(DAY));

		// Each returned Match's bet type joins the pick's type with its predicted goals.
		assertEquals(List.of("2026-11-15 Benfica - Porto OVER (4.0)", "2026-11-15 Braga - Chaves UNDER (1.0)", "2026-11-15 Estoril - Gil OVER (4.0)"),
				scrappingService.getNextOverUnder25(DAY, "26,11,15").stream()
						.map(m -> day(m.getDate()) + " " + m.getHomeTeam() + " - " + m.getAwayTeam() + " " + m.getBetType()).collect(Collectors.toList()));
	}

}
