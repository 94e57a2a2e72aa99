/*
 * Settles and sizes bets for a strategy that wins when both teams score and the full-time total
 * exceeds 2 goals, reading each result as a "home:away" string. computeMatchBalance turns one
 * result into a profit or a lost stake. computeStake walks a team's matches from newest to oldest
 * and adds up the balances of the losing run since the last win, so the next stake can recover
 * those losses on top of the target profit. The two graph methods sum the balances of the matches
 * fetched with id 5 per day and turn them into a running total, and strategySuccessRate gives the
 * share of teams with a positive balance. getInstance hands out one shared object that holds the
 * repositories and the service.
 */
package com.api.BetStrat.strategies;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.MatchService;
import com.api.BetStrat.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoalsFestStrategyImpl implements StrategyInterface {

	private final static Logger log = LoggerFactory.getLogger(GoalsFestStrategyImpl.class);
	private final static Logger LOGGER = LoggerFactory.getLogger(GoalsFestStrategyImpl.class);
	private MatchRepository matchRepository;
	private StrategyRepository strategyRepository;
	private MatchService matchService;
	private TeamRepository teamRepository;
	private static GoalsFestStrategyImpl single_instance = null;

	private GoalsFestStrategyImpl(MatchRepository matchRepository, StrategyRepository strategyRepository,
			TeamRepository teamRepository, MatchService matchService) {
		super();
		this.matchRepository = matchRepository;
		this.strategyRepository = strategyRepository;
		this.teamRepository = teamRepository;
		this.matchService = matchService;
	}

	public static GoalsFestStrategyImpl getInstance(MatchRepository matchRepository,
			StrategyRepository strategyRepository, TeamRepository teamRepository, MatchService matchService) {

		// Only the arguments of the first call are kept; each later call returns the same object
		// and ignores the repositories and service passed to it.
		if (single_instance == null)
			single_instance = new GoalsFestStrategyImpl(matchRepository, strategyRepository, teamRepository,
					matchService);
		return single_instance;
	}

	/**
	 * The bet wins when both teams score and there are more than 2 goals.
	 * 
	 * @param match
	 * @return the balance of the given match.
	 */

	@Override
	public double computeMatchBalance(Match match) {

		// "-" marks a match with no score; any other value must be two integers joined by ":" or
		// parseInt throws.
		if (match.getFTresult().equals("-"))
			throw new InternalServerErrorException("Error calculating balance");

		// For example "2:1" gives 3 goals with both teams scoring, so a stake of 10 at odd 2.5
		// returns 15; "3:0" returns -10.
		int homeGoals = Integer.parseInt(match.getFTresult().split(":")[0]);
		int awayGoals = Integer.parseInt(match.getFTresult().split(":")[1]);

		if (awayGoals > 0 && homeGoals > 0 && (homeGoals + awayGoals) > 2)
			return Utils.beautifyDoubleValue((match.getStake() * (match.getOdd()) - match.getStake()));
		else
			return Utils.beautifyDoubleValue(-match.getStake());

	}

	/**
	 * Sizes the stake so that one win at the new odd pays the team's initial stake as profit plus
	 * the losses since its last win.
	 */
	@Override
	public double computeStake(Team team, Match newMatch) {

		// desired profit is the team's initial stake
		double targetProfit = team.getInitialStake();

		List<Match> matchesByTeam = matchService.getMatchesByTeam(team.getId());
		// Sorting ascending and then reversing puts the newest match first, so the loop below
		// starts at the most recent result.
		Collections.sort(matchesByTeam, new SortByDate());
		Collections.reverse(matchesByTeam);

		double prevExpenses = 0.0;

		// With no history the stake only targets the profit, e.g. 5 / (1.8 - 1) = 6.25.
		if (matchesByTeam.size() == 0) {
			return Utils.beautifyDoubleValue(targetProfit / (newMatch.getOdd() - 1));
		}

		// Adds up the balances of the unbroken run of losing matches, stopping at the first win;
		// if the team has never won, every match is counted.
		for (Match match : matchesByTeam) {
			int homeGoals = Integer.parseInt(match.getFTresult().split(":")[0]);
			int awayGoals = Integer.parseInt(match.getFTresult().split(":")[1]);

			boolean lastBetWon = (awayGoals > 0 && homeGoals > 0 && (homeGoals + awayGoals) > 2);

			if (lastBetWon) {
				break;
			}

			prevExpenses += match.getBalance();
		}

		// Losses beyond -20 are dropped and the stake resets to the base size; otherwise they are
		// added back, e.g. target 5, losses -12 and odd 2 give (5 + 12) / 1 = 17.
		if (prevExpenses < -20.0)
			return Utils.beautifyDoubleValue(targetProfit / (newMatch.getOdd() - 1));
		else
			return Utils.beautifyDoubleValue((targetProfit - prevExpenses) / (newMatch.getOdd() - 1));

	}

	// Orders matches by date.
	static class SortByDate implements Comparator<Match> {
		/**
		 * Orders ascending by match date; a null date on the first argument throws.
		 */
		@Override
		public int compare(Match a, Match b) {
			return a.getDate().compareTo(b.getDate());
		}
	}

	/**
	 * Returns "x" as the distinct match dates in ascending order, formatted yyyy-MM-dd, and "y" as
	 * the running profit up to each date, in the same order and of the same length.
	 */
	@Override
	public Map<String, List> strategyGraphEvolution() {

		HashMap<String, List> graphicAxis = new HashMap<String, List>();

		List<Match> allMatches = matchService.getAllMatches(5);

		List<Date> datesList = allMatches.stream().map(d1 -> d1.getDate()).distinct().sorted()
				.collect(Collectors.toList());

		ArrayList<Double> profitByDay = new ArrayList<Double>();
		ArrayList<Double> cumulativeProfit = new ArrayList<Double>();

		for (Date d : datesList) {
			List<Match> matchesAtThisDay = allMatches.stream().filter(m -> m.getDate().equals(d))
					.collect(Collectors.toList());

			// Each date's entry is the sum of the balances of all matches played that day.
			profitByDay.add(Utils.beautifyDoubleValue(matchesAtThisDay.stream().mapToDouble(b -> b.getBalance()).sum()));
		}

		if (!profitByDay.isEmpty())
			cumulativeProfit.add(profitByDay.get(0));

		// Each entry adds that day's profit to the previous total, e.g. daily profits 3, -2 and 4
		// give 3, 1 and 5.
		for (int i = 1; i < profitByDay.size(); i++) {
			cumulativeProfit.add(Utils.beautifyDoubleValue(profitByDay.get(i) + cumulativeProfit.get(i - 1)));
		}

		List<String> stringDates = datesList.stream().map(d1 -> {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			return format1.format(d1);
		}).collect(Collectors.toList());

		graphicAxis.put("x", stringDates);
		graphicAxis.put("y", cumulativeProfit);

		return graphicAxis;
	}

	/**
	 * Works like strategyGraphEvolution, but keeps only the matches whose season equals the
	 * argument exactly; an unknown season gives two empty lists.
	 */
	@Override
	public Map<String, List> strategyGraphEvolutionBySeason(String season) {

		HashMap<String, List> graphicAxis = new HashMap<String, List>();

		List<Match> allMatches = matchService.getAllMatches(5);

		List<Match> matchesBySeason = allMatches.stream().filter(s -> s.getSeason().equals(season))
				.collect(Collectors.toList());

		List<Date> datesList = matchesBySeason.stream().map(d1 -> d1.getDate()).distinct().sorted()
				.collect(Collectors.toList());

		ArrayList<Double> profitByDay = new ArrayList<Double>();
		ArrayList<Double> cumulativeProfit = new ArrayList<Double>();

		for (Date d : datesList) {
			List<Match> matchesAtThisDay = matchesBySeason.stream().filter(m -> m.getDate().equals(d))
					.collect(Collectors.toList());

			profitByDay.add(Utils.beautifyDoubleValue(matchesAtThisDay.stream().mapToDouble(b -> b.getBalance()).sum()));
		}

		if (!profitByDay.isEmpty())
			cumulativeProfit.add(profitByDay.get(0));

		for (int i = 1; i < profitByDay.size(); i++) {
			cumulativeProfit.add(Utils.beautifyDoubleValue(profitByDay.get(i) + cumulativeProfit.get(i - 1)));
		}

		List<String> stringDates = datesList.stream().map(d1 -> {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			return format1.format(d1);
		}).collect(Collectors.toList());

		graphicAxis.put("x", stringDates);
		graphicAxis.put("y", cumulativeProfit);

		return graphicAxis;
	}

	@Override
	public double strategySuccessRate() {

		Strategy strat = new Strategy();
		// A Strategy that only carries id 5 is enough to query the teams linked to that id.
		strat.setId(5L);

		List<Team> allTeams = teamRepository.getTeamsByStrategy(strat);

		int numTotalTeams = allTeams.size();
		int positiveBalanceTeams = allTeams.stream().filter(p -> p.getBalance() > 0).collect(Collectors.toList()).size();

		// For example 3 of 4 teams with a balance above zero give 75.0; a balance of exactly zero
		// is not counted as positive.
		return Utils.beautifyDoubleValue(((double) positiveBalanceTeams / (double) numTotalTeams) * 100);
	}

}
