/*
 * European-handicap strategy: supplies strategy id 2 and a rule that the bet wins when the team
 * wins by one or two goals, with the rest of the betting flow inherited from AbstractStrategyImpl.
 * One instance is created on the first getInstance call and returned thereafter.
 */
package com.api.BetStrat.strategies;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.MatchService;

public class EuroHandicapStrategyImpl extends AbstractStrategyImpl {

	private static EuroHandicapStrategyImpl single_instance = null;

	private EuroHandicapStrategyImpl(MatchRepository matchRepository, StrategyRepository strategyRepository,
			TeamRepository teamRepository, MatchService matchService) {
		super(matchRepository, strategyRepository, teamRepository, matchService);
	}

	public static EuroHandicapStrategyImpl getInstance(MatchRepository matchRepository,
			StrategyRepository strategyRepository, TeamRepository teamRepository, MatchService matchService) {

		if (single_instance == null)
			single_instance = new EuroHandicapStrategyImpl(matchRepository, strategyRepository, teamRepository, matchService);
		return single_instance;
	}

	@Override
	protected long strategyId() {
		return 2L;
	}

	// Won when the team wins by one or two goals.
	@Override
	protected boolean isBetWon(Match match) {
		// Exact string comparison, so FTresult must already be the signed difference that
		// Utils.convertFTResultToGoalDifference produces: "+3", "0" or "-1" lose.
		return match.getFTresult().equals("+1") || match.getFTresult().equals("+2");
	}

}
