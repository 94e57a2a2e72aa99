package com.api.BetStrat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.api.BetStrat.service.ScrappingService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

// The jobs that drive their own Chromium, its http requests sent to the stand-in by stubs/wdm's chromedriver.
class ScrappingServiceChromiumTest extends BetStratTest {

	private static final String ACADEMIA = "http://www.academiadasapostas.com/stats/";

	@Autowired
	private ScrappingService scrappingService;

	@Test
	void findsHomeSuperFavoritesAndBothTeamsToScoreMatches() {
		assertEquals(List.of(Map.of("homeTeam", "Benfica", "awayTeam", "Tondela", "homeWinOdd", "1.30")),
				scrappingService.getHomeSuperFavoritesMatches(ACADEMIA + "favorites"));
		assertEquals(List.of(Map.of("homeTeam", "Casa Pia", "awayTeam", "Estoril", "leagueName", "Liga Portugal"),
				Map.of("homeTeam", "Fulham", "awayTeam", "Brentford", "leagueName", "Premier League")),
				scrappingService.getBTTSMatches(ACADEMIA + "btts"));
	}

}
