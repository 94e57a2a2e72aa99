/*
 * Shared betting arithmetic: a subclass gives its strategy id and its rule for a won bet, and the
 * base turns them into a settled match's balance, the next stake and the share of teams in profit.
 * The stake adds up a team's balances back to its last settled win, and is sized so that a win at
 * the new odd recovers them plus the team's initial stake. Every result is rounded to two
 * decimals.
 */
package com.api.BetStrat.strategies;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.MatchService;
import com.api.BetStrat.util.Utils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

// What strategies 1 to 4 share: a won bet pays stake * odd - stake, a lost one -stake.
abstract class AbstractStrategyImpl {

	protected MatchRepository matchRepository;
	protected StrategyRepository strategyRepository;
	protected TeamRepository teamRepository;
	protected MatchService matchService;

	protected AbstractStrategyImpl(MatchRepository matchRepository, StrategyRepository strategyRepository,
			TeamRepository teamRepository, MatchService matchService) {
		this.matchRepository = matchRepository;
		this.strategyRepository = strategyRepository;
		this.teamRepository = teamRepository;
		this.matchService = matchService;
	}

	protected abstract long strategyId();

	protected abstract boolean isBetWon(Match match);

	/**
	 * Example: a stake of 0.5 at odd 3.0 yields 1.0 when won and -0.5 when lost.
	 */
	public double computeMatchBalance(Match match) {
		if (isBetWon(match))
			return Utils.beautifyDoubleValue((match.getStake() * (match.getOdd()) - match.getStake()));
		else
			return Utils.beautifyDoubleValue(-match.getStake());
	}

	// Recovers the losses since the last won bet, as GoalsFestStrategyImpl.computeStake does.
	public double computeStake(Team team, Match newMatch) {

		double targetProfit = team.getInitialStake();

		List<Match> matchesByTeam = matchService.getMatchesByTeam(team.getId());
		// Reversed from SortByDate's order; the loop stops at the first settled win it meets in
		// that order.
		Collections.sort(matchesByTeam, new GoalsFestStrategyImpl.SortByDate());
		Collections.reverse(matchesByTeam);

		double prevExpenses = 0.0;

		// a bet not settled yet has no balance to recover
		for (Match match : matchesByTeam) {
			if (match.getFTresult() != null && isBetWon(match)) {
				break;
			}
			prevExpenses += match.getBalance();
		}

		// Losses past 20 restart the chain: three losses of -7.5 sum to -22.5, so at odd 2.0 the
		// stake is 1.0, not 23.5. One loss of -1.0 at odd 1.5 gives (1.0 + 1.0) / 0.5 = 4.0. The
		// odd must exceed 1 for the stake to be finite and positive.
		if (prevExpenses < -20.0)
			return Utils.beautifyDoubleValue(targetProfit / (newMatch.getOdd() - 1));
		else
			return Utils.beautifyDoubleValue((targetProfit - prevExpenses) / (newMatch.getOdd() - 1));
	}

	// The strategy's teams with a positive balance, in percent.
	public double strategySuccessRate() {

		Strategy strat = new Strategy();
		// A Strategy carrying only its id is enough for the repository to select that strategy's
		// teams.
		strat.setId(strategyId());

		List<Team> allTeams = teamRepository.getTeamsByStrategy(strat);

		int numTotalTeams = allTeams.size();
		int positiveBalanceTeams = allTeams.stream().filter(p -> p.getBalance() > 0).collect(Collectors.toList()).size();

		// With no teams, 0/0 is NaN, which Math.round turns into 0, so the rate is 0.0; one of two
		// teams in profit gives 50.0.
		return Utils.beautifyDoubleValue(((double) positiveBalanceTeams / (double) numTotalTeams) * 100);
	}

}
