/*
 * Contract that each strategy class implements, covering the money of a single bet and of a team's
 * next bet, plus the graph series and the success rate computed over all its bets.
 */
package com.api.BetStrat.strategies;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;

import java.util.List;
import java.util.Map;

public interface StrategyInterface {

	double computeMatchBalance(Match match);

	double computeStake(Team team, Match newMatch);

	Map<String, List> strategyGraphEvolution();

	Map<String, List> strategyGraphEvolutionBySeason(String season);

	double strategySuccessRate();

}
