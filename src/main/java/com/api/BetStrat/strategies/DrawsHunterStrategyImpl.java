/*
 * Draws-hunter strategy: supplies strategy id 3 and a won-on-draw rule to the betting flow
 * inherited from AbstractStrategyImpl. getInstance creates the object on its first call and
 * returns that one afterwards, ignoring the repositories and service passed in later calls.
 */
package com.api.BetStrat.strategies;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.MatchService;
import com.api.BetStrat.util.Utils;

public class DrawsHunterStrategyImpl extends AbstractStrategyImpl {

	private static DrawsHunterStrategyImpl single_instance = null;

	private DrawsHunterStrategyImpl(MatchRepository matchRepository, StrategyRepository strategyRepository,
			TeamRepository teamRepository, MatchService matchService) {
		super(matchRepository, strategyRepository, teamRepository, matchService);
	}

	public static DrawsHunterStrategyImpl getInstance(MatchRepository matchRepository,
			StrategyRepository strategyRepository, TeamRepository teamRepository, MatchService matchService) {

		if (single_instance == null)
			single_instance = new DrawsHunterStrategyImpl(matchRepository, strategyRepository, teamRepository, matchService);
		return single_instance;
	}

	@Override
	protected long strategyId() {
		return 3L;
	}

	// Won on a draw.
	@Override
	protected boolean isBetWon(Match match) {
		// Reduces the "H - A" result to 1, X or 2: "2 - 2" has goal difference 0, so "X", and the
		// bet is won.
		return Utils.convertFTResultTo1x2(match.getFTresult()).equals("X");
	}

}
