/*
 * Only-draws strategy under id 1: won on a draw, like the draws hunter, but with its own stake
 * progression that multiplies the initial stake by the Fibonacci number of the sequence level. The
 * rest of the flow is inherited from AbstractStrategyImpl, and getInstance returns one shared
 * instance.
 */
package com.api.BetStrat.strategies;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.MatchService;
import com.api.BetStrat.util.Utils;

public class OnlyDrawsStrategyImpl extends AbstractStrategyImpl {

	private static OnlyDrawsStrategyImpl single_instance = null;

	private OnlyDrawsStrategyImpl(MatchRepository matchRepository, StrategyRepository strategyRepository,
			TeamRepository teamRepository, MatchService matchService) {
		super(matchRepository, strategyRepository, teamRepository, matchService);
	}

	public static OnlyDrawsStrategyImpl getInstance(MatchRepository matchRepository,
			StrategyRepository strategyRepository, TeamRepository teamRepository, MatchService matchService) {

		if (single_instance == null)
			single_instance = new OnlyDrawsStrategyImpl(matchRepository, strategyRepository, teamRepository, matchService);
		return single_instance;
	}

	@Override
	protected long strategyId() {
		return 1L;
	}

	// Won on a draw.
	@Override
	protected boolean isBetWon(Match match) {
		return Utils.convertFTResultTo1x2(match.getFTresult()).equals("X");
	}

	// Draw Fibonacci: the initial stake times the Fibonacci number of the sequence level (1, 1, 2, 3, 5...).
	@Override
	public double computeStake(Team team, Match newMatch) {
		int previous = 0;
		int fibonacci = 1;
		// Level 1 or lower skips the loop and keeps 1; each pass moves one step. Level 4 runs
		// three passes: (0,1) to (1,1), (1,2), (2,3), giving 3.
		for (int level = 1; level < newMatch.getSeqLevel(); level++) {
			fibonacci += previous;
			previous = fibonacci - previous;
		}
		// Example: initial stake 2.5 at level 5 gives 2.5 × 5 = 12.5, rounded to cents.
		return Utils.beautifyDoubleValue(team.getInitialStake() * fibonacci);
	}

}
