/*
 * Checks the strategy-5 profit series and success rate over matches saved straight to the
 * repository. Their balances are set by hand, so team balances change only where the test sets
 * them.
 */
package com.api.BetStrat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.service.MatchService;
import com.api.BetStrat.strategies.GoalsFestStrategyImpl;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class GoalsFestStrategyImplTest extends BetStratTest {

	@Autowired
	private MatchService matchService;

	/**
	 * A result is what marks the match as settled; the odd is fixed at 2.0 and the opponent is
	 * Rival.
	 */
	private void settled(Team team, String date, String season, double balance) {
		Match match = match(team.getName(), "Rival", date, 2.0);
		match.setTeamId(team);
		match.setSeason(season);
		match.setBalance(balance);
		match.setFTresult("1:1");
		matchRepository.save(match);
	}

	@Test
	void drawsTheProfitEvolutionAndTheSuccessRate() {
		GoalsFestStrategyImpl goalsFest = GoalsFestStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, matchService);
		// With no teams or matches, both series are empty lists, not missing keys.
		assertEquals(Map.of("x", List.of(), "y", List.of()), goalsFest.strategyGraphEvolution());
		Team benfica = team("Benfica", "benfica", 5, false);
		Team porto = team("Porto", "porto", 5, false);
		benfica.setBalance(2.5);
		teamRepository.save(benfica);
		settled(benfica, "2025-05-10", "2024", -1.0);
		settled(porto, "2026-01-10", "2025", 3.5);
		settled(benfica, "2025-05-03", "2024", -2.0);
		settled(porto, "2025-05-10", "2024", 0.25);

		// Points are summed by date: the first date gives -2.0; the next holds two matches, -1.0
		// and 0.25, folded into one point at -2.75; the last adds 3.5 for 0.75.
		assertEquals(Map.of("x", List.of("2025-05-03", "2025-05-10", "2026-01-10"), "y", List.of(-2.0, -2.75, 0.75)), goalsFest.strategyGraphEvolution());
		// Only that season's two earliest points; a season with no matches yields empty lists.
		assertEquals(Map.of("x", List.of("2025-05-03", "2025-05-10"), "y", List.of(-2.0, -2.75)), goalsFest.strategyGraphEvolutionBySeason("2024"));
		assertEquals(Map.of("x", List.of(), "y", List.of()), goalsFest.strategyGraphEvolutionBySeason("2023"));
		// Only the first team was given a positive balance, so one of the two teams gives 50.0.
		assertEquals(50.0, goalsFest.strategySuccessRate());
	}

}
