package com.api.BetStrat.util;

import java.io.IOException;

import org.jsoup.Jsoup;

public class ValidateURL {

	// Fetches the team's page from the site the scraping reads it from: an unreachable page throws.
	public static boolean isValidURL(String url) throws IOException {
		String site = "http://www.fcstats.com/";
		if (url.contains("team.asp")) {
			site = "http://www.soccerstats.com/";
		} else if (url.contains("team_matches")) {
			site = "http://www.zerozero.pt/";
		}
		Jsoup.connect(site + url).get();
		return true;
	}

}
