package com.api.BetStrat.util;

import com.api.BetStrat.entity.Match;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrappingUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(ScrappingUtil.class);

	// Live games standing 0 - 0 at half-time or between minutes 30 and 60.
	// Each game of the live-scores page is a row: status ("HT" or the minute), home team, score, away team.
	public static List<Match> getNilMatches() {

		List<Match> nilMatches = new ArrayList<>();
		Document document = null;
		try {
			document = Jsoup.connect("http://www.soccerstats.com/livescores.asp").get();
		} catch (IOException e) {
			LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			// A failed connection is only logged, and the caller gets an empty list instead of an
			// exception.
			return nilMatches;
		}

		for (Element game : document.select("table#livescores tr")) {
			String status = game.child(0).text();
			// Only the base minute is kept, so "45+2" becomes 45 and "67'" becomes 67.
			String digits = status.replaceAll("\\+.*|\\D", "");
			// A status with no digits, such as "HT", counts as minute 0, so only the equals check
			// can match it.
			int minute = digits.isEmpty() ? 0 : Integer.parseInt(digits);
			boolean firstHalfEnd = status.equals("HT") || (minute >= 30 && minute <= 60);

			if (firstHalfEnd && game.child(2).text().equals("0 - 0")) {
				Match match = new Match();
				match.setHomeTeam(game.child(1).text());
				match.setAwayTeam(game.child(3).text());
				// This is the time of the scrape, not the kick-off.
				match.setDate(new Date());
				nilMatches.add(match);
			}
		}

		return nilMatches;
	}

}
