/*
 * Goal-lines strategy under id 4: a bet is settled on the total goals against a 2.5 line, its
 * direction read from the bet type. The other behaviour comes from AbstractStrategyImpl, and
 * getInstance returns one shared instance.
 */
package com.api.BetStrat.strategies;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.MatchService;

public class GoalLinesStrategyImpl extends AbstractStrategyImpl {

	private static GoalLinesStrategyImpl single_instance = null;

	private GoalLinesStrategyImpl(MatchRepository matchRepository, StrategyRepository strategyRepository,
			TeamRepository teamRepository, MatchService matchService) {
		super(matchRepository, strategyRepository, teamRepository, matchService);
	}

	public static GoalLinesStrategyImpl getInstance(MatchRepository matchRepository,
			StrategyRepository strategyRepository, TeamRepository teamRepository, MatchService matchService) {

		if (single_instance == null)
			single_instance = new GoalLinesStrategyImpl(matchRepository, strategyRepository, teamRepository, matchService);
		return single_instance;
	}

	@Override
	protected long strategyId() {
		return 4L;
	}

	// An OVER bet is won with 3 or more goals, an UNDER bet with 2 or fewer.
	@Override
	protected boolean isBetWon(Match match) {
		// FTresult must be "H - A": a missing side throws ArrayIndexOutOfBoundsException, a
		// non-number NumberFormatException.
		String[] goals = match.getFTresult().split("-");
		int totalGoals = Integer.parseInt(goals[0].trim()) + Integer.parseInt(goals[1].trim());
		// Example: "2 - 1" totals 3, winning an OVER bet and losing an UNDER one; any bet type
		// without "OVER" is settled as under.
		return match.getBetType().contains("OVER") ? totalGoals > 2 : totalGoals <= 2;
	}

}
