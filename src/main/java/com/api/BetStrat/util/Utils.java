package com.api.BetStrat.util;

import com.api.BetStrat.entity.Match;

public class Utils {

	// Rounds to two decimals.
	public static double beautifyDoubleValue(double value) {
		return Math.round(value * 100.0) / 100.0;
	}

	// "H - A" to "1", "X" or "2".
	public static String convertFTResultTo1x2(String ftResult) {
		int goalDifference = goalDifference(ftResult);
		return goalDifference > 0 ? "1" : goalDifference == 0 ? "X" : "2";
	}

	// "H - A" to the signed goal difference of the match's team: "+1", "0", "-2"...
	public static String convertFTResultToGoalDifference(Match match, String ftResult) {
		int goalDifference = goalDifference(ftResult);
		if (!match.getHomeTeam().contains(match.getTeamId().getName())) {
			goalDifference = -goalDifference;
		}
		return goalDifference > 0 ? "+" + goalDifference : String.valueOf(goalDifference);
	}

	private static int goalDifference(String ftResult) {
		String[] goals = ftResult.split("-");
		return Integer.parseInt(goals[0].trim()) - Integer.parseInt(goals[1].trim());
	}

}
