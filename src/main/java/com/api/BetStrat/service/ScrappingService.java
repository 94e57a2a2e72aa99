/*
 * Scrapes football and hockey statistics pages, and calls a companion HTTP scraper service, to
 * feed the betting strategies with next matches, recent results, final scores, league streaks and
 * match shortlists. Four public orchestrators pick a source for each team or league, either by
 * strategy id or by a marker in the stored URL, then hand off to private parsers built on Jsoup
 * selectors and fixed child-node positions. The strategy-5 paths POST the team URL as plain text
 * through one shared HTTP client and map the JSON reply back into Match objects. The remaining
 * public methods are standalone analyses: they load listings (some through Selenium-driven Chrome
 * to expand lazy content), compute goal averages and rates, and return rows of maps or DTOs.
 * Connection failures are logged where they happen, and the orchestrators turn any later exception
 * into a logged null.
 */
package com.api.BetStrat.service;

import com.api.BetStrat.DTO.MatchDTO;
import com.api.BetStrat.DTO.TeamDTO;
import com.api.BetStrat.entity.League;
import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.NoNextMatchException;
import com.api.BetStrat.repository.LeagueRepository;
import com.api.BetStrat.util.Utils;

import io.github.bonigarcia.wdm.WebDriverManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring registers this as a singleton bean by default, so every caller shares the one HTTP client
 * and the two loggers. No other field keeps state between calls.
 */
@Service
public class ScrappingService {

	/**
	 * Both loggers write under this class's name. The Jsoup parsers log through this one, while
	 * the orchestrators and the scraper-service calls use LOGGER.
	 */
	private static final Logger log = LoggerFactory.getLogger(ScrappingService.class);

	private static final Logger LOGGER = LoggerFactory.getLogger(ScrappingService.class);

	/**
	 * Created once with the Apache library defaults and reused by every POST to the scraper
	 * service. Each response is closed by try-with-resources, so its connection goes back to the
	 * client.
	 */
	private final CloseableHttpClient httpClient = HttpClients.createDefault();


	/**
	 * Returns a two-element list: index 0 is the next Match, with team, home, away and date set,
	 * and index 1 is an Integer count of matches still to play. Any exception on any path is
	 * logged and turned into null, so callers must test for null before reading either slot.
	 */
	public ArrayList<Object> getNextMatchOrchestrator(Team team) {
		try {

			// Teams with strategy id 5 skip page scraping and ask the scraper service instead,
			// sending the stored team URL as the request body.
			if (team.getStrategyId().getId() == 5l) {

				// The host and port are fixed. This endpoint is read as returning one JSON object
				// that describes the next match.
				HttpPost request = new HttpPost("http://scrapper-service:8000/next-match");
				request.setEntity(new StringEntity(team.getUrl(), ContentType.TEXT_PLAIN));

				JSONObject nextMatchObj = null;

				// Try-with-resources closes the response even when reading or parsing throws. The
				// rethrows hand the failure to the outer catch, which logs it and returns null.
				try (CloseableHttpResponse response2 = httpClient.execute(request)) {

					HttpEntity entity2 = response2.getEntity();

					LOGGER.info("Response from HistoricData API: " + response2.getStatusLine().toString());
					// A response without a body leaves nextMatchObj null. The date lookup below
					// then throws, and the call ends in the outer catch.
					if (entity2 != null) {
						String result = EntityUtils.toString(entity2);
						// A body that is not a JSON object throws JSONException, which is rethrown
						// below.
						nextMatchObj = new JSONObject(result);
					}

				} catch (IOException e) {
					throw e;
				} catch (JSONException e) {
					throw e;
				}

				Match match = new Match();
				// The service sends year, month and day. Parsing in UTC stores the match at
				// midnight UTC whatever the server's own zone is.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

				// The service may separate the date parts with U+2011, the non-breaking hyphen, so
				// those become slashes before parsing. A value written as year‑month‑day with that
				// hyphen becomes year/month/day and fits the pattern.
				match.setDate(formatter.parse(nextMatchObj.getString("date").replaceAll("\u2011", "/")));
				match.setHomeTeam(nextMatchObj.getString("homeTeam"));
				match.setAwayTeam(nextMatchObj.getString("awayTeam"));

				// Links the unsaved Match back to its team, so later result lookups can read the
				// team's URL and strategy from it.
				match.setTeamId(team);

				// On this path the second slot holds a fixed 20 rather than a counted number of
				// remaining matches.
				return new ArrayList<>(Arrays.asList(match, 20));


			} else {

				// URL markers choose the page parser. The checks run in this order, so a URL
				// holding more than one marker goes to the first that matches, and any other URL
				// falls through to getNextMatchFCStats.
				if (team.getUrl().contains("team.asp")) {
					return getNextMatchSoccerStats(team);
				} else if (team.getUrl().contains("team_matches")) {
					return getNextMatchZeroZero(team);
				} else if (team.getUrl().contains("stats/")) {
					return getNextMatchAdA(team);
				}

				return getNextMatchFCStats(team);
			}


		} catch (Exception e) {

			LOGGER.error(e.getMessage());

			return null;
		}

	}

	/**
	 * Fetches the team's last suggestedBadSequence finished matches, each with its full-time
	 * result set. Returns null on any exception. The scraping paths can also return an empty or
	 * shorter list when the page holds too few finished matches.
	 */
	public List<Match> getLastNMatchesOrchestrator(Team team, int suggestedBadSequence) {
		try {

			if (team.getStrategyId().getId() == 5l) {
				// The requested count travels as a path segment, so 5 gives /last-matches/5, while
				// the team URL goes in the body.
				HttpPost request = new HttpPost("http://scrapper-service:8000/last-matches/" + suggestedBadSequence);
				request.setEntity(new StringEntity(team.getUrl(), ContentType.TEXT_PLAIN));

				JSONArray lastNMatches = null;

				try (CloseableHttpResponse response2 = httpClient.execute(request)) {

					HttpEntity entity2 = response2.getEntity();

					// The status line is logged before the body is read, so non-200 replies are
					// visible in the log even though they are not rejected here.
					LOGGER.info("Response from HistoricData API: " + response2.getStatusLine().toString());
					if (entity2 != null) {
						String result = EntityUtils.toString(entity2);
						lastNMatches = new JSONArray(result);
					}

				} catch (IOException e) {
					throw e;
				} catch (JSONException e) {
					throw e;
				}

				List<Match> matches = new ArrayList<>();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

				// Each array element must carry date, homeTeam, awayTeam and ftResult strings. A
				// missing key throws JSONException, and the whole call then returns null rather
				// than a partial list.
				for (int i = 0; i < lastNMatches.length(); i++) {

					// Elements are cast to JSONObject, so an array holding anything else throws
					// ClassCastException, which also ends in null.
					JSONObject matchJson = (JSONObject) lastNMatches.get(i);
					Match match = new Match();

					String date = matchJson.getString("date");

					match.setDate(formatter.parse(date.replaceAll("\u2011", "/")));
					match.setTeamId(team);
					match.setHomeTeam(matchJson.getString("homeTeam"));
					match.setAwayTeam(matchJson.getString("awayTeam"));
					// ftResult is stored exactly as the service sends it. The scraping paths
					// instead convert the score through Utils according to the strategy.
					match.setFTresult(matchJson.getString("ftResult"));

					matches.add(match);
				}

				return matches;

			} else {
				// Only the "team_matches" marker has its own parser here. Every other URL,
				// including those the next-match orchestrator would send to other parsers, is read
				// as an FCStats-style page.
				if (team.getUrl().contains("team_matches")) {
					return getLastNMatchesZeroZero(team, suggestedBadSequence);
				}
				return getLastNMatchesFCStats(team, suggestedBadSequence);
			}

		} catch (Exception e) {

			LOGGER.error(e.getMessage());

			return null;
		}
	}

	/**
	 * Returns the full-time result of a stored match, or an empty string when the source's latest
	 * matching match is not this one. The strategy 4 and 5 branches sit outside the try, so their
	 * exceptions reach the caller instead of becoming null.
	 */
	public String getFTResultOrchestrator(Match match) {

		// Strategy 4 looks the match up on a listing page for its date, matching team names
		// exactly. Strategy 5 asks the scraper service for the single latest match of the team.
		if (match.getTeamId().getStrategyId().getId() == 4l) {
			return get25GoalLinesFTResultFCStats(match);
		} else if (match.getTeamId().getStrategyId().getId() == 5l) {
			return getFTResultAdA(match);
		} else {
			try {

				// Other strategies reread the team page chosen by URL marker, in the same order as
				// the next-match dispatch but with FCStats as the fallback.
				if (match.getTeamId().getUrl().contains("team.asp")) {
					return getFTResultSoccerStats(match);
				} else if (match.getTeamId().getUrl().contains("team_matches")) {
					return getFTResultZeroZero(match);
				} else {
					return getFTResultFCStats(match);
				}
			} catch (Exception e) {

				LOGGER.error(e.getMessage());

				return null;
			}
		}

	}

	/**
	 * Builds TeamDTOs for teams that are on a current run without a draw. As a side effect it
	 * saves the league's round and last-update time through the given repository. On any exception
	 * it logs the message and returns null.
	 */
	public List<TeamDTO> getLeagueStatusOrchestrator(League league, LeagueRepository leagueRepository) {
		try {

			// A URL containing "fcstats" is read as a football form table. Any other URL is
			// treated as a hockey standings page.
			if(league.getUrl().contains("fcstats")) {
				return getLeagueStatusInfoFCStats(league, leagueRepository);
			} else {
				return getHockeyLeagueStatusInfo(league, leagueRepository);
			}

		} catch (Exception e) {

			LOGGER.error(e.getMessage());

			return null;
		}		
	}

	/**
	 * Reads the first table with id btable. Its rows whose class contains "odd" are taken as
	 * upcoming fixtures: their count becomes matchesToPlay and the first of them is the next
	 * match. Throws NoNextMatchException when there are none, which the orchestrator logs and
	 * turns into null.
	 */
	private ArrayList<Object> getNextMatchSoccerStats(Team team){

		Document document = null;
		try {
			// A failed connection is only logged here. The document then stays null, so the select
			// below throws and the call ends in the orchestrator's catch.
			document = Jsoup.connect("http://www.soccerstats.com/" + team.getUrl()).get();
		} catch (IOException e) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			log.error(e.toString());
		}

		// get(0) throws when the page has no btable table, and that also ends in the
		// orchestrator's catch.
		List<Element> nextMatches = document.select("table[id=btable]").get(0).getElementsByAttributeValueContaining("class", "odd").stream().collect(Collectors.toList());
		Element nextMatch = nextMatches.isEmpty() ? null : nextMatches.get(0);

		if(null == nextMatch) {
			throw new NoNextMatchException("No next match found for " + team.getName());
		}	

		int matchesToPlay = nextMatches.size();
		// The first right-aligned cell holds a day number and an English month abbreviation, with
		// no year.
		String date = nextMatch.select("td[align=right]").first().text();
		// Rebuilds the date as dd/MMM/yyyy using the current calendar year. For the text "7 Sep",
		// the day before the space is padded to "07" and the rest becomes "07/Sep/" followed by
		// the current year.
		String beautDate = ( String.format("%02d", Integer.parseInt( date.substring(0, date.indexOf(" "))) ) + "/" + date.substring(date.indexOf(" ") + 1) + "/" + Calendar.getInstance().get(Calendar.YEAR));

		// The English locale lets month abbreviations parse. A parse failure is only printed,
		// which leaves matchDate null, and the match is still returned.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date matchDate = null;
		try {
			matchDate = formatter.parse(beautDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// In the same row, the second right-aligned cell is the home side and the first
		// left-aligned cell is the away side.
		String homeTeam = nextMatch.select("td[align=right]").get(1).text();
		String awayTeam = nextMatch.select("td[align=left]").first().text();

		Match match = new Match();
		match.setTeamId(team);
		match.setHomeTeam(homeTeam);
		match.setAwayTeam(awayTeam);
		match.setDate(matchDate);	

		return new ArrayList<>(Arrays.asList(match, matchesToPlay));
	}

	/**
	 * Parses a team page where rows with a class containing "matchRow" are fixtures, and a row
	 * with fewer than two "boxIcon" markers is treated as not yet played. The first such row whose
	 * result text lacks "Post" becomes the next match. Every unplayed row, postponed ones
	 * included, counts toward matchesToPlay.
	 */
	private ArrayList<Object> getNextMatchFCStats(Team team) {

		Document document = null;
		try {
			// The stored team URL is relative to the site root, and the same root prefix is used
			// by the other methods that read this layout.
			document = Jsoup.connect("http://www.fcstats.com/" + team.getUrl()).get();


		} catch (IOException e) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			log.error(e.toString());
		}

		Elements allMatches = document.getElementsByAttributeValueContaining("class", "matchRow");
		// Played rows carry two or more boxIcon markers, so keeping rows with fewer keeps the
		// upcoming fixtures, still in page order.
		List<Element> nextMatches = allMatches.stream().filter(element -> element.getElementsByAttributeValueContaining("class", "boxIcon").size() < 2).collect(Collectors.toList());
		int matchesToPlay = nextMatches.size();
		Element nextMatch = null;

		for (Element matchEle : nextMatches) {
			// Rows whose result cell contains "Post" are passed over, so a postponed fixture is
			// never offered as the next match.
			if (!matchEle.getElementsByAttributeValueContaining("class", "matchResult").first().text().contains("Post")) {
				nextMatch = matchEle;
				break;
			}
		}	

		// Also thrown when every unplayed row is postponed.
		if(null == nextMatch) {
			throw new NoNextMatchException("No next match found for " + team.getName());
		}	

		String date = nextMatch.getElementsByAttributeValueContaining("class", "matchDate").first().text();
		// Dates come as day/month/two-digit year. SimpleDateFormat places a two-digit year within
		// 80 years before and 20 years after the moment the formatter was created.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date matchDate = null;
		try {
			matchDate = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// substring(4) drops four leading characters in front of the home name. The away cell
		// carries four trailing characters, which are dropped by cutting the text to its length
		// minus four.
		String homeTeam = nextMatch.getElementsByAttributeValueContaining("class", "teamHomeName").first().text().substring(4);

		int awayTeamLength = nextMatch.getElementsByAttributeValueContaining("class", "teamAwayName").first().text().length();
		String awayTeam = nextMatch.getElementsByAttributeValueContaining("class", "teamAwayName").first().text().substring(0, awayTeamLength - 4);

		// After those cuts a single space can be left next to a name, and it is removed here.
		if(homeTeam.substring(0, 1).equals(" ")) {
			homeTeam = homeTeam.substring(1);
		}
		// awayTeam is now awayTeamLength - 4 characters long, so substring(awayTeamLength - 5) is
		// its last character. A 12-character cell gives an 8-character name, and if that 8th
		// character is a space the name is cut to 7.
		if(awayTeam.substring(awayTeamLength-5).equals(" ")) {
			awayTeam = awayTeam.substring(0, awayTeamLength-5);
		}


		Match match = new Match();
		match.setTeamId(team);
		match.setHomeTeam(homeTeam);
		match.setAwayTeam(awayTeam);
		match.setDate(matchDate);	

		return new ArrayList<>(Arrays.asList(match, matchesToPlay));
	}

	/**
	 * Loads a page in a visible Chrome session and waits 15 seconds for scripts. It then scrolls
	 * to the bottom to trigger lazy content and waits up to 10 seconds for the body. The driver is
	 * closed and quit before returning, so the returned Jsoup document is detached from any
	 * browser.
	 */
	private Document scrapMatchesFromAdA(String url) {

		// WebDriverManager finds or downloads a chromedriver binary that suits the local Chrome
		// before a driver can start.
		WebDriverManager.chromedriver().setup();

		final ChromeOptions options = new ChromeOptions();
		// --no-sandbox lets Chrome start where its sandbox is unavailable, such as in containers.
		// Accepting insecure certificates keeps TLS errors from stopping the load.
		options.addArguments("--no-sandbox");
		options.setAcceptInsecureCerts(true);

		ChromeDriver driver = new ChromeDriver(options);

		driver.get(url);
		try {
			Thread.sleep(15000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		JavascriptExecutor jse = (JavascriptExecutor)driver;

		jse.executeScript("window.scrollTo(0, document.body.scrollHeight);");

		// The wait throws TimeoutException if the body is still not visible after 10 seconds.
		WebDriverWait wait3 = new WebDriverWait(driver, 10); 
		wait3.until(ExpectedConditions.visibilityOfElementLocated(By.tagName("body")));

		final String pageSource1 = driver.getPageSource();
		// The page source is copied before close and quit, because the session is gone afterwards.
		// close shuts the window and quit ends the driver process.
		driver.close();

		driver.quit();

		return Jsoup.parse(pageSource1);


	}

	@SneakyThrows
	private ArrayList<Object> getNextMatchAdA(Team team) {

		WebDriverManager.chromedriver().setup();

		final ChromeOptions options = new ChromeOptions();
		options.addArguments("--no-sandbox");
		options.setAcceptInsecureCerts(true);

		ChromeDriver driver = new ChromeDriver(options);

		driver.get("http://www.academiadasapostas.com/" + team.getUrl());

		// The first page is parsed as soon as get returns, with no extra wait for scripts.
		Document document = Jsoup.parse(driver.getPageSource());

		// open a second tab for the remaining matches page
		((JavascriptExecutor)driver).executeScript("window.open()");

		// Handles come from a set turned into an array, and index 1 is taken as the new tab.
		// Switching before the second load leaves the first tab's page untouched.
		driver.switchTo().window(driver.getWindowHandles().toArray()[1].toString());

		driver.get("http://www.academiadasapostas.com/" + team.getUrl().replace("page=1", "page=-1"));

		driver.switchTo().window(driver.getWindowHandles().toArray()[1].toString());

		JavascriptExecutor jse = (JavascriptExecutor)driver;

		jse.executeScript("window.scrollTo(0, document.body.scrollHeight);");

		try {
			// The sleep gives the second page time to render after the scroll, and it happens
			// before its source is read.
			Thread.sleep(12000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String pageSource2 = driver.getPageSource();

		final Document document2 = Jsoup.parse(pageSource2);

		driver.close();

		driver.quit();



		// Child 3 of the first "next-games" element is read as the row container. Only child nodes
		// with a class attribute are kept, which drops the whitespace text nodes between rows.
		List<Node> allMatches = document.getElementsByAttributeValue("class", "next-games").get(0).childNode(3).childNodes().stream().filter(n -> n.hasAttr("class")).collect(Collectors.toList());
		java.util.Collections.reverse(allMatches);


		List<Node> matchesPart2 = document2.getElementsByAttributeValue("class", "next-games").get(0).childNode(3).childNodes().stream().filter(n -> n.hasAttr("class")).collect(Collectors.toList());
		java.util.Collections.reverse(matchesPart2);

		System.out.println();

		return null;
	}

	/**
	 * Turns the last suggestedBadSequence played rows of an FCStats-style team page into Match
	 * objects with a converted result. The code takes played rows to come before unplayed ones, so
	 * the played block is indices 0 to finished-1. Returns an empty list when fewer matches have
	 * been played than requested.
	 */
	private List<Match> getLastNMatchesFCStats(Team team, int suggestedBadSequence) {

		Document document=null;
		List<Match> lastNmatches = new ArrayList<>();

		try {
			// Same relative-URL fetch as the next-match parser; a failed connection leaves the
			// document null and the next line throws into the orchestrator's catch.
			document = Jsoup.connect("http://www.fcstats.com/" + team.getUrl()).get();

		} catch (IOException e) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			log.error(e.toString());
		}


		// All fixture rows in page order. Played and unplayed rows are told apart by their boxIcon
		// count, as in getNextMatchFCStats.
		Elements allMatches = document.getElementsByAttributeValueContaining("class", "matchRow");
		List<Element> nextMatches = allMatches.stream().filter(element -> element.getElementsByAttributeValueContaining("class", "boxIcon").size() < 2).collect(Collectors.toList());
		// Played count is all rows minus the rows with fewer than two boxIcon markers. For
		// example, 30 rows with 10 upcoming gives 20 played.
		int finishedMatches = allMatches.size() - nextMatches.size();

		// Too few played matches gives an empty list rather than a partial one.
		if(finishedMatches < suggestedBadSequence) {
			return lastNmatches;
		}

		try {
			// Walks the tail of the played block. With 30 rows, 10 unplayed and a sequence of 5, i
			// runs from 15 to 19, so the oldest of the five comes first.
			for(int i = allMatches.size() - nextMatches.size() - suggestedBadSequence; i < allMatches.size() - nextMatches.size(); i++) {
				// Uses the same four-character trims and leftover-space cleanup as
				// getNextMatchFCStats.
				String homeTeam = allMatches.get(i).getElementsByAttributeValueContaining("class", "teamHomeName").first().text().substring(4);
				int awayTeamLength = allMatches.get(i).getElementsByAttributeValueContaining("class", "teamAwayName").first().text().length();
				String awayTeam = allMatches.get(i).getElementsByAttributeValueContaining("class", "teamAwayName").first().text().substring(0, awayTeamLength - 4);

				if(homeTeam.substring(0, 1).equals(" ")) {
					homeTeam = homeTeam.substring(1);
				}
				if(awayTeam.substring(awayTeamLength-5).equals(" ")) {
					awayTeam = awayTeam.substring(0, awayTeamLength-5);
				}


				Match match = new Match();
				match.setTeamId(team);
				match.setHomeTeam(homeTeam);
				match.setAwayTeam(awayTeam);

				// The page shows scores as home:away. Replacing the colon with " - " gives the
				// form the Utils converters read, so "2:1" becomes "2 - 1".
				String matchScore = allMatches.get(i).getElementsByAttributeValueContaining("class", "matchResult").first().text().replace(":", " - ");

				// Strategy 2 stores a result derived from the goal difference, which also needs
				// the match's teams. Every other strategy stores a 1x2 outcome.
				if(team.getStrategyId().getId() == 2l) {
					match.setFTresult(Utils.convertFTResultToGoalDifference(match, matchScore));
				} else {
					match.setFTresult(Utils.convertFTResultTo1x2(matchScore));
				}

				lastNmatches.add(match);
			}

		} catch(Exception e) {
			// A failure on any row stops the loop, and the matches gathered so far are returned,
			// so the list can be shorter than requested.
			log.error(e.toString());
		}

		return lastNmatches;
	}

	/**
	 * Reads a team page where each element with a class containing "result" sits in a fixture row
	 * whose child 5 holds the score, and a score of exactly "-" marks an unplayed fixture. Takes
	 * the first suggestedBadSequence played rows in page order. Returns an empty list when fewer
	 * played rows exist.
	 */
	private List<Match> getLastNMatchesZeroZero(Team team, int suggestedBadSequence) {

		Document document=null;
		List<Match> lastNmatches = new ArrayList<>();

		try {
			document = Jsoup.connect("http://www.zerozero.pt/" + team.getUrl()).get();

		} catch (IOException e) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			log.error(e.toString());
		}


		// Matching on a class that contains "result" collects one element per fixture row, and the
		// code then reads that row through parent().
		List<Element> allMatches = document.getElementsByAttributeValueContaining("class", "result").stream().collect(Collectors.toList());

		// Keeps rows whose score text is anything other than a lone "-", that is, the played
		// fixtures.
		List<Element> finishedMatches = allMatches.stream().filter(m -> !m.parent().childNode(5).childNode(0).childNode(0).toString().equals("-")).collect(Collectors.toList());

		if(finishedMatches.size() < suggestedBadSequence) {
			return lastNmatches;
		}

		try {
			// Reads the first N played rows in page order. Unlike the FCStats variant, there is no
			// offset from the end of the list.
			for(int i = 0; i < suggestedBadSequence; i++) {
				Element elemMatch = finishedMatches.get(i);

				// Played scores such as "2-1" contain a hyphen. A played row whose score text has
				// none is skipped, which makes the list shorter.
				if(elemMatch.parent().childNode(5).childNode(0).childNode(0).toString().contains("-")) {
					// Child 3 holds a home/away marker and child 4 the opponent's name. The code
					// treats "(C)" as this team playing at home and any other marker as away.
					String homeAway = elemMatch.parent().childNode(3).childNode(0).toString();
					String oponentTeam = elemMatch.parent().childNode(4).childNode(0).childNode(0).toString();

					Match match = new Match();
					match.setTeamId(team);

					if(homeAway.equals("(C)")) {
						match.setHomeTeam(team.getName());
						match.setAwayTeam(oponentTeam);
					} else {
						match.setHomeTeam(oponentTeam);
						match.setAwayTeam(team.getName());
					}

					// Turns "2-1" into "2 - 1" for the Utils converters, the same form the FCStats
					// path produces.
					String matchScore = elemMatch.parent().childNode(5).childNode(0).childNode(0).toString().replace("-", " - ");

					if(team.getStrategyId().getId() == 2l) {
						match.setFTresult(Utils.convertFTResultToGoalDifference(match, matchScore));
					} else {
						match.setFTresult(Utils.convertFTResultTo1x2(matchScore));
					}

					lastNmatches.add(match);
				}

			}
		} catch(Exception e) {
			log.error(e.toString());
		}

		return lastNmatches;
	}

	/**
	 * Finds the next unplayed fixture in the same row layout. The list is reversed first, so the
	 * search starts from the last matching element on the page. Returns null when no row has a "-"
	 * score, and the orchestrator passes that null on.
	 */
	private ArrayList<Object> getNextMatchZeroZero(Team team) {
		Document document=null;

		try {
			// A failed fetch leaves the document null, so the select below throws into the
			// orchestrator's catch.
			document = Jsoup.connect("http://www.zerozero.pt/" + team.getUrl()).get();
		} catch (IOException e) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			log.error(e.toString());
		}

		List<Element> allMatches = document.getElementsByAttributeValueContaining("class", "result").stream().collect(Collectors.toList());		
		// After reversing, the first unplayed row found is the one nearest the end of the page.
		java.util.Collections.reverse(allMatches);

		// Counted over the full list before the search, so the chosen match is included in
		// matchesToPlay.
		int matchesToPlay = (int) allMatches.stream().filter(m -> m.parent().childNode(5).childNode(0).childNode(0).toString().equals("-")).count();

		for(Element elemMatch : allMatches) {
			if(elemMatch.parent().childNode(5).childNode(0).childNode(0).toString().equals("-")) {

				// Child 1 holds the date as year-month-day text, which is parsed in UTC below. A
				// parse failure leaves the date null.
				String scrapDate = elemMatch.parent().childNode(1).childNode(0).toString();
				String homeAway = elemMatch.parent().childNode(3).childNode(0).toString();
				String oponentTeam = elemMatch.parent().childNode(4).childNode(0).childNode(0).toString();

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date matchDate = null;
				try {
					matchDate = formatter.parse(scrapDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}


				Match match = new Match();
				match.setDate(matchDate);
				match.setTeamId(team);

				// The same "(C)" rule as the last-matches parser decides which side gets this
				// team's own name.
				if(homeAway.equals("(C)")) {
					match.setHomeTeam(team.getName());
					match.setAwayTeam(oponentTeam);
				} else {
					match.setHomeTeam(oponentTeam);
					match.setAwayTeam(team.getName());
				}	

				return new ArrayList<>(Arrays.asList(match, matchesToPlay));
			}
		}

		return null;
	}

	/**
	 * Searches a team page's results rows for the stored match by its date, then checks both teams
	 * before reading the score. Returns the score text, or an empty string when no row matches.
	 */
	private String getFTResultSoccerStats(Match match) {

		Document document = null;
		Team team = match.getTeamId();

		try {
			document = Jsoup.connect("http://www.soccerstats.com/" + team.getUrl()).get();			
		} catch (IOException e) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			log.error(e.toString());
		}

		// Rows of height 28 that also have a bgcolor attribute are taken as fixture rows. Rows
		// without a right-aligned cell are skipped in the loop.
		Elements lastMatches = document.select("tr[height=28]").select("tr[bgcolor]");
		Element matchElem = null;

		for(Element elem: lastMatches) {
			if(0 == elem.select("td[align=right]").size()) {
				continue;
			}

			// The stored date is written as a day and an English month abbreviation, such as "07
			// Sep". This formatter sets no time zone, so it uses the JVM default.
			SimpleDateFormat formatter = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
			String matchDate = formatter.format(match.getDate());

			// Matching works in either direction after trimming the cell: a cell of "7 Sep" is
			// contained in "07 Sep", and a cell of "07 Sep" contains it. The first qualifying row
			// wins.
			if(elem.select("td[align=right]").get(0).childNode(0).childNode(0).toString().contains(matchDate) ||  matchDate.contains(elem.select("td[align=right]").get(0).childNode(0).childNode(0).toString().trim())) {
				matchElem = elem;
				break;
			}
		}
		// When no row fits the date, the method falls through to the empty string.
		if(matchElem != null) {	

			String scrapHomeTeam = null;
			String scrapAwayTeam = null;

			// When the team cell has three child nodes the name is the middle one, child 1;
			// otherwise it is child 0. The away cell follows the same rule.
			if(matchElem.getElementsByAttributeValue("style", "padding-right:2px;").get(0).childNodeSize() == 3) {
				scrapHomeTeam = matchElem.getElementsByAttributeValue("style", "padding-right:2px;").get(0).childNode(1).toString();			
			} else {
				scrapHomeTeam = matchElem.getElementsByAttributeValue("style", "padding-right:2px;").get(0).childNode(0).toString();		

			}
			if(matchElem.getElementsByAttributeValue("style", "padding-left:2px;").get(0).childNodeSize() == 3) {
				scrapAwayTeam = matchElem.getElementsByAttributeValue("style", "padding-left:2px;").get(0).childNode(1).toString();			
			} else {
				scrapAwayTeam = matchElem.getElementsByAttributeValue("style", "padding-left:2px;").get(0).childNode(0).toString();			
			}
			// These substring checks allow extra text around the scraped names, but each stored
			// name must appear whole inside the scraped one.
			boolean sameHomeTeam = scrapHomeTeam.contains(match.getHomeTeam());
			boolean sameAwayTeam = scrapAwayTeam.contains(match.getAwayTeam());


			if(sameHomeTeam && sameAwayTeam) {
				// Walks fixed child positions inside the first centered cell to reach the score
				// text, which is returned without reformatting.
				return matchElem.getElementsByAttributeValue("align", "center").get(0).childNode(1).childNode(1).childNode(0).childNode(0).toString();
			} 	
		}

		return "";
	}

	/**
	 * Compares the stored match with the most recent played row, which is the last row with two or
	 * more boxIcon markers. Returns that row's score as "H - A", or an empty string when the teams
	 * differ. Only that single row is checked.
	 */
	private String getFTResultFCStats(Match match) {

		Document document = null;
		Team team = match.getTeamId();

		try {
			// The fetch reuses the team's stored relative URL, so the page read here is the same
			// one the next-match and last-matches parsers read.
			document = Jsoup.connect("http://www.fcstats.com/" + team.getUrl()).get();	

		} catch (IOException e) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			log.error(e.toString());
		}
		Elements allMatches = document.getElementsByAttributeValueContaining("class", "matchRow");
		// The opposite filter to the next-match parser: two or more boxIcon markers marks a played
		// row.
		List<Element> finishedMatches = allMatches.stream().filter(element -> element.getElementsByAttributeValueContaining("class", "boxIcon").size() > 1).collect(Collectors.toList());
		// With no played rows, the index is -1 and get throws, which the orchestrator logs and
		// turns into null.
		Element lastMatch = finishedMatches.get(finishedMatches.size() - 1);

		// Same four-character trims as getNextMatchFCStats, but without the leftover-space
		// cleanup. The contains checks below still match a name that keeps a space around it.
		String homeTeam = lastMatch.getElementsByAttributeValueContaining("class", "teamHomeName").first().text().substring(4);

		int awayTeamLength = lastMatch.getElementsByAttributeValueContaining("class", "teamAwayName").first().text().length();
		String awayTeam = lastMatch.getElementsByAttributeValueContaining("class", "teamAwayName").first().text().substring(0, awayTeamLength - 4);

		// Both tests are substring checks, so a stored "Rovers" matches a scraped "City Rovers".
		// Both sides must match for the score to be returned.
		if(homeTeam.contains(match.getHomeTeam()) && awayTeam.contains(match.getAwayTeam())) {
			return lastMatch.getElementsByAttributeValueContaining("class", "matchResult").first().text().replace(":", " - ");
		}

		return "";
	}

	/**
	 * Asks the scraper service for the team's single latest match. Returns its ftResult when each
	 * stored team name is contained in the returned one, otherwise an empty string. IO and JSON
	 * exceptions are rethrown and, since this branch is outside the orchestrator's try, they reach
	 * the caller.
	 */
	@SneakyThrows
	private String getFTResultAdA(Match match) {

		Document document = null;
		Team team = match.getTeamId();


		// A count of 1 asks the service for only the latest match.
		HttpPost request = new HttpPost("http://scrapper-service:8000/last-matches/1");
		request.setEntity(new StringEntity(team.getUrl(), ContentType.TEXT_PLAIN));

		JSONArray lastNMatches = null;
		JSONObject lastMatch = null;

		try (CloseableHttpResponse response2 = httpClient.execute(request)) {
			HttpEntity entity2 = response2.getEntity();
			LOGGER.info("Response from HistoricData API: " + response2.getStatusLine().toString());
			if (entity2 != null) {
				String result = EntityUtils.toString(entity2);
				lastNMatches = new JSONArray(result);
				// An empty array makes get(0) throw JSONException, which is rethrown to the
				// caller.
				lastMatch = (JSONObject) lastNMatches.get(0);
			}

		} catch (IOException e) {
			throw e;
		} catch (JSONException e) {
			throw e;
		}

		if(lastMatch.getString("homeTeam").contains(match.getHomeTeam()) && lastMatch.getString("awayTeam").contains(match.getAwayTeam())) {
			return lastMatch.getString("ftResult");			
		}

		return "";
	}

	/**
	 * Finds the match on the listing page for the match's date and returns its score as "H - A"
	 * when both names match exactly. Returns an empty string when no row matches, or when the
	 * matching row's result text is not exactly three characters long.
	 */
	private String get25GoalLinesFTResultFCStats(Match match) {

		Document document = null;

		try {
			// The page name is built from the date's toString text with every hyphen turned into a
			// comma, so text in the form yyyy-MM-dd becomes yyyy,MM,dd.
			document = Jsoup.connect("http://www.fcstats.com/date," + match.getDate().toString().replaceAll("-", ",") + ".php").get();	

		} catch (IOException e) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			log.error(e.toString());
		}
		Elements allMatches = document.getElementsByAttributeValueContaining("class", "matchRow");

		for(Element matchElem : allMatches) {
			// Names are read from fixed child nodes and compared with equals, so any difference in
			// spacing or spelling from the stored names prevents a match.
			String homeTeam = matchElem.getElementsByAttributeValueContaining("class", "teamHomeName").get(0).childNode(0).childNode(0).toString();
			String awayTeam = matchElem.getElementsByAttributeValueContaining("class", "teamAwayName").get(0).childNode(0).childNode(0).toString();

			if(homeTeam.equals(match.getHomeTeam()) && awayTeam.equals(match.getAwayTeam())) {
				String matchResult = matchElem.getElementsByAttributeValueContaining("class", "matchResult").get(0).childNode(0).childNode(0).toString();

				// A three-character result such as "2:1" is read as a final score with
				// single-digit goals. Any longer or shorter text is skipped and the loop moves on
				// to the next row.
				if(matchResult.length() == 3) {
					return matchResult.replace(":", " - ");

				}
			}
		}

		return "";
	}


	/**
	 * Checks the most recent played row of a team page. After reversing, the last played element
	 * in the list is the first played row in page order. Returns its score as "H - A" when the
	 * opponent's name contains either stored team name, otherwise an empty string.
	 */
	private String getFTResultZeroZero(Match match) {
		Document document = null;
		Team team = match.getTeamId();

		try {
			document = Jsoup.connect("http://www.zerozero.pt/" + team.getUrl()).get();	

		} catch (IOException e) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			log.error(e.toString());
		}

		List<Element> allMatches = document.getElementsByAttributeValueContaining("class", "result").stream().collect(Collectors.toList());

		java.util.Collections.reverse(allMatches);

		List<Element> finishedMatches = allMatches.stream().filter(m -> !m.parent().childNode(5).childNode(0).childNode(0).toString().equals("-")).collect(Collectors.toList());

		// With no played rows, the index is -1 and get throws, ending in the orchestrator's catch.
		Element lastMatch = finishedMatches.get(finishedMatches.size() - 1);

		String oponentTeam = lastMatch.parent().childNode(4).childNode(0).childNode(0).toString();

		// Only the opponent is read from the row, so the test accepts the match when the opponent
		// sits on either side of the stored pairing.
		if(oponentTeam.contains(match.getHomeTeam()) || oponentTeam.contains(match.getAwayTeam())) {
			return lastMatch.parent().childNode(5).childNode(0).childNode(0).toString().replace("-", " - ");
		}	

		return "";
	}

	/**
	 * For each team on a hockey standings page, loads its games page for the current season and
	 * counts the games listed before the first overtime or shootout game. Saves the league's
	 * round, taken from the last team processed, and its update time. Returns only teams whose
	 * count is at least 8.
	 */
	public List<TeamDTO> getHockeyLeagueStatusInfo(League league, LeagueRepository leagueRepository){
		Document originalDocument = null;
		List<TeamDTO> teamsInfo = new ArrayList();

		try {
			originalDocument = Jsoup.connect(league.getUrl()).get();	

		} catch (IOException e) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			log.error(e.toString());
		}

		// The first element with a class containing "standings" holds the table. Child nodes with
		// more than three children are team rows, which drops text and spacer nodes.
		List<Node> standingsTableTeams = originalDocument.getElementsByAttributeValueContaining("class", "standings").get(0).childNode(3).childNodes().stream()
				.filter(c -> c.childNodes().size() > 3)
				.collect(Collectors.toList());
		int currentLeagueRound = 0;

		for(Node team : standingsTableTeams) {
			Document document=null;
			// Child 1 of the row's child 3 is the team link; its href and its text give the team's
			// URL and name.
			String teamUrl = team.childNode(3).childNode(1).attr("href");
			// The season is the first nine characters of the first SectionTitle text. It is
			// recomputed for every team from the same standings document.
			String currentSeason = originalDocument.getElementsByAttributeValueContaining("class", "SectionTitle").get(0).childNode(0).toString().trim().substring(0, 9);
			// Rewrites the team link into a games listing by replacing "team" with "games/" plus
			// the season plus "/all-leagues". String.replace changes every occurrence of "team" in
			// the URL, not only the first.
			teamUrl = teamUrl.replace("team", "games/" + currentSeason + "/all-leagues");
			String teamName = team.childNode(3).childNode(1).childNode(0).toString().trim();

			try {
				document = Jsoup.connect(teamUrl).get();	
			} catch (IOException e) {
				log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
				log.error(e.toString());
			}

			// The second child of the first "table-games" element holds the game rows. Rows with
			// more than three child nodes are kept, which drops whitespace nodes.
			List<Node> allMatches = document.getElementsByAttributeValueContaining("class", "table-games").get(0).child(1).childNodes().stream()
					.filter(c -> c.childNodes().size() > 3)
					.collect(Collectors.toList());

			int currentNoDrawsSeq = 0;
			// Every team overwrites currentLeagueRound, so the saved round is the game count of
			// the last team in the standings.
			currentLeagueRound = allMatches.size();

			// overtime or shootout counts as a draw
			for(int i = 0; i < allMatches.size(); i++) {
				// currentNoDrawsSeq becomes the index of the first game text containing "(OT" or
				// "(SO". If rows 0 to 5 have neither and row 6 has "(OT", the value is 6. With no
				// such row it ends equal to the game count, and with no rows it stays 0.
				if(allMatches.get(i).toString().contains("(OT") || allMatches.get(i).toString().contains("(SO")) {
					currentNoDrawsSeq = i;
					break;
				}
				currentNoDrawsSeq = currentLeagueRound;
			}

			TeamDTO teamDTO = new TeamDTO();
			teamDTO.setName(teamName);
			teamDTO.setNoDrawsCurrentSequence(currentNoDrawsSeq);
			teamDTO.setTeamLeague(league);
			teamDTO.setUrl(teamUrl);

			teamsInfo.add(teamDTO);
		}

		// The league is saved before filtering, so it is updated even when no team qualifies.
		league.setActualRound(currentLeagueRound);
		league.setLastUpdate(Date.from(java.time.Instant.now()));
		leagueRepository.save(league);


		// Only teams with 8 or more games since the last overtime or shootout game are returned.
		return teamsInfo.stream().filter(t -> t.getNoDrawsCurrentSequence() >= 8).collect(Collectors.toList());

	}


	/**
	 * For each row whose class contains "teamNameRow", reads the team's recent-result icons and
	 * counts the results since the latest draw. Saves the league's round and update time, then
	 * returns the teams whose count is at least 5.
	 */
	public List<TeamDTO> getLeagueStatusInfoFCStats(League league, LeagueRepository leagueRepository){
		Document document=null;

		try {
			document = Jsoup.connect(league.getUrl()).get();	
		} catch (IOException e) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			log.error(e.toString());
		}

		int currentLeagueRound = 0;
		List<TeamDTO> teamsInfo = new ArrayList();
		// Each team row holds both the team name cells and the sequence of result icons read
		// below.
		Elements allTeams = document.getElementsByAttributeValueContaining("class", "teamNameRow");

		for(Element team : allTeams) {
			Elements sequenceResults = team.getElementsByAttributeValueContaining("class", "boxIcon");
			// The round is the number of result icons for the team. As in the hockey version, the
			// last team processed sets the saved value.
			currentLeagueRound = sequenceResults.size();			
			// The team name is the text under the second teamName element, while the link below
			// comes from the first one.
			String teamName = team.getElementsByAttributeValueContaining("class", "teamName").get(1).childNode(0).childNode(0).toString();		
			// Reversing through a subList view of the whole list reorders the Elements in place,
			// so the count below starts from the last icon on the page.
			Collections.reverse(sequenceResults.subList(0, sequenceResults.size()));

			int currentNoDrawsSeq = 0;
			for(int i = 0; i < sequenceResults.size(); i++) {

				// The count is the index of the first icon whose attributes contain "boxIconD".
				// Icons reading W, L, D after the reversal give 2. With no such icon it equals the
				// icon count, and with no icons it stays 0.
				if(sequenceResults.get(i).attributes().toString().contains("boxIconD")) {
					currentNoDrawsSeq = i;
					break;
				}
				currentNoDrawsSeq = currentLeagueRound;
			}

			String teamUrl = team.getElementsByAttributeValueContaining("class", "teamName").get(0).childNode(3).childNode(0).attr("href");

			TeamDTO teamDTO = new TeamDTO();
			teamDTO.setName(teamName);
			teamDTO.setNoDrawsCurrentSequence(currentNoDrawsSeq);
			teamDTO.setTeamLeague(league);
			// The relative link is made absolute by prefixing the site root.
			teamDTO.setUrl("http://www.fcstats.com/" + teamUrl);

			teamsInfo.add(teamDTO);
		}

		league.setActualRound(currentLeagueRound);
		league.setLastUpdate(Date.from(java.time.Instant.now()));
		leagueRepository.save(league);


		// Only teams with at least 5 results since their last draw are returned.
		return teamsInfo.stream().filter(t -> t.getNoDrawsCurrentSequence() >= 5).collect(Collectors.toList());
	}


	/**
	 * Reads a standings page whose team rows are tr elements with data-id as their only attribute,
	 * and counts each team's form entries before its first draw. Returns every team without
	 * filtering, and saves no league.
	 */
	public List<TeamDTO> getLeagueStatusInfoFCTable(String url){
		Document document=null;

		try {
			document = Jsoup.connect(url).get();
		} catch (IOException e) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
			log.error(e.toString());
		}

		List<TeamDTO> teamsInfo = new ArrayList();
		// Rows with any attribute besides data-id are left out.
		List<Element> allTeams = document.select("tr[data-id]").stream().filter(t -> t.attributes().size() == 1).collect(Collectors.toList());
		// Parses the first row's table_games cell as an integer. A missing or non-numeric cell
		// throws, and the whole call fails.
		Integer currentLeagueRound = Integer.parseInt(allTeams.get(0).getElementsByAttributeValue("class", "table_games").get(0).childNode(0).toString());

		for(Element team : allTeams) {
			// Form entries are the children of the "forms" cell that carry an onclick attribute.
			List<Node> sequenceResults = team.getElementsByAttributeValue("class", "forms").get(0).childNodes().stream().filter(m -> m.hasAttr("onclick")).collect(Collectors.toList());
			String teamName = team.getElementsByAttributeValue("class", "tl").get(0).childNode(3).childNode(0).toString();		

			int currentNoDrawsSeq = 0;
			for(int i = 0; i < sequenceResults.size(); i++) {

				// The count is the index of the first entry whose text contains "D". With no draw
				// it is fixed at 10 rather than the number of entries, and with no entries it
				// stays 0.
				if(sequenceResults.get(i).childNode(0).toString().contains("D")) {
					currentNoDrawsSeq = i;
					break;
				}
				currentNoDrawsSeq = 10;
			}

			// The href is appended straight after the site root with no slash added between them.
			String teamUrl = team.getElementsByAttributeValue("class", "tl").get(0).childNode(3).attr("href");

			TeamDTO teamDTO = new TeamDTO();
			teamDTO.setName(teamName);
			teamDTO.setNoDrawsCurrentSequence(currentNoDrawsSeq);
			teamDTO.setUrl("http://www.fctables.com" + teamUrl);

			teamsInfo.add(teamDTO);
		}

		return teamsInfo;
	}

	/**
	 * Backtests an over/under 2.5 goals rule on a page of played matches. For each match it
	 * predicts goals from the pairing's statistics page, skips middling predictions, looks up an
	 * average odd through a second listing, and marks the bet GREEN or RED against the real score.
	 * Returns one map per bet followed by a summary map with the success rate and counters.
	 */
	public List<Map<String,Object>> testeOverUnder25 (String url, String betExplorerUrl) {

		Document originalDocument = null;
		try {
			originalDocument = Jsoup.connect(url).get();
		} catch (IOException e1) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
			log.error(e1.toString());
		}

		Document betExplorerDocument = null;
		try {
			betExplorerDocument = Jsoup.connect(betExplorerUrl).get();
		} catch (IOException e1) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
			log.error(e1.toString());
		}

		// Each element with a data-dt attribute is taken as a row of the odds listing. A link two
		// child levels down holds the pairing text and the odds-page href.
		Elements betExplorerMatchRows = betExplorerDocument.getElementsByAttribute("data-dt");
		LinkedHashMap<String,String> betExplorerMatchesMap = new LinkedHashMap<String,String>();

		for(Element betExplorerMatch : betExplorerMatchRows) {

			// Removes the strong tags; the closing one loses everything except its final '>', and
			// that leftover is cleaned up by the replace on the next line.
			String matchText = betExplorerMatch.childNode(1).childNode(1).toString().replaceAll("<strong>", "").replaceAll("</strong", "");
			// Takes the text after the first '>' up to five characters before the end, then splits
			// it on '-'. The first part, trimmed and stripped of '>', is the home name, and the
			// second part is the away name.
			String homeTeam = matchText.substring(matchText.indexOf('>') + 1, matchText.length() - 5).split("-")[0].trim().replace(">", "");
			String awayTeam = matchText.substring(matchText.indexOf('>') + 1, matchText.length() - 5).split("-")[1].trim();

			// Keys are lowercase "home Vs away" so the matching below can test either side. A
			// repeated pairing overwrites the earlier URL but keeps its original position in the
			// map.
			String match = homeTeam.toLowerCase() + " Vs " + awayTeam.toLowerCase();
			String matchBetOddshUrl = betExplorerMatch.childNode(1).childNode(1).attr("href");


			betExplorerMatchesMap.put(match, matchBetOddshUrl);
		}


		// Rows of the first page are the matches to backtest; their order sets the order of the
		// returned maps.
		Elements allMatches = originalDocument.getElementsByAttributeValueContaining("class", "matchRow");
		List<Map<String,Object>> returnMapList = new ArrayList<>();

		int numGreens = 0;
		int numReds = 0;
		int overGreens = 0;
		int overReds = 0;
		int underGreens = 0;
		int underReds = 0;
		List<String> gamesWithNoValue = new ArrayList<>();
		List<String> gamesNotMatched = new ArrayList<>();
		int count = 1;

		for ( Element match : allMatches) {
			// Progress is logged for every row, skipped ones included.
			log.info("status: " + count++ + "/" + allMatches.size());

			// A LinkedHashMap keeps the keys in the order they are put, which fixes the field
			// order of each output row.
			HashMap<String, Object> matchOutcomeMap = new LinkedHashMap<>();
			// Each row's first boxH2h link leads to the pairing's statistics page on the same
			// site.
			String h2hUrl = match.getElementsByAttributeValueContaining("class", "boxH2h").get(0).childNode(0).attr("href");
			String matchResult = (match.getElementsByAttributeValueContaining("class", "matchResult").get(0).childNode(0).childNode(0).toString());
			String homeTeam = (match.getElementsByAttributeValueContaining("class", "teamHomeName").get(0).childNode(0).childNode(0).toString());
			String awayTeam = (match.getElementsByAttributeValueContaining("class", "teamAwayName").get(0).childNode(0).childNode(0).toString());

			// Rows are skipped when a team cell's text contains "http", because it is then a
			// nested link rather than plain text, or when the result has no colon.
			if(homeTeam.contains("http") || awayTeam.contains("http") || !matchResult.contains(":")) {
				continue;
			}

			Document h2hDocument = null;
			try {
				h2hDocument = Jsoup.connect("http://www.fcstats.com/" + h2hUrl).get();

			} catch (IOException e1) {
				log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
				log.error(e1.toString());
			}
			try {
				// The score is read as one character, a separator, then the rest: "2:1" gives 2
				// and 1, for a total of 3.
				int homeScore = Integer.parseInt(matchResult.substring(0, 1));
				int awayScore = Integer.parseInt(matchResult.substring(2));
				int totalGoals = homeScore + awayScore;

				// Fixed child positions inside the away and home statistics blocks, whose ids
				// contain mainStatisticsType_a and mainStatisticsType_h, hold the scored and
				// conceded cells. Each number sits inside parentheses.
				String awayGoalsScored = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(15).childNode(5).childNode(0).toString();
				String awayGoalsConceded = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(17).childNode(5).childNode(0).toString();
				String homeGoalsScored = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_h").get(0).childNode(3).childNode(15).childNode(3).childNode(0).toString();
				String homeGoalsConceded = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_h").get(0).childNode(3).childNode(17).childNode(3).childNode(0).toString();
				// Takes the text between "(" and ")", so a cell ending in "(1.45)" gives 1.45.
				double awayGoalsScoredValue = Double.parseDouble(awayGoalsScored.substring(awayGoalsScored.indexOf("(") + 1, awayGoalsScored.indexOf(")")));
				double awayGoalsConcededValue = Double.parseDouble(awayGoalsConceded.substring(awayGoalsConceded.indexOf("(") + 1, awayGoalsConceded.indexOf(")")));
				double homeGoalsScoredValue = Double.parseDouble(homeGoalsScored.substring(homeGoalsScored.indexOf("(") + 1, homeGoalsScored.indexOf(")")));
				double homeGoalsConcededValue = Double.parseDouble(homeGoalsConceded.substring(homeGoalsConceded.indexOf("(") + 1, homeGoalsConceded.indexOf(")")));

				// The prediction averages a low and a high estimate. The low estimate sums each
				// side's smaller value of scored and conceded; the high estimate sums the larger
				// ones. Away 1.2/1.8 and home 2.0/1.0 give a low of 2.2, a high of 3.8 and a
				// prediction of 3.0.
				double minLimit = Math.min(awayGoalsConcededValue, awayGoalsScoredValue) + Math.min(homeGoalsConcededValue, homeGoalsScoredValue);
				double maxLimit = Math.max(awayGoalsConcededValue, awayGoalsScoredValue) + Math.max(homeGoalsConcededValue, homeGoalsScoredValue);
				double finalScore = (minLimit + maxLimit)/2;

				// Skips predictions strictly between 1.5 and 3.5, and any prediction that is not
				// above zero, NaN included. A prediction of 3.0 is skipped, while 3.6 and 1.2 go
				// on.
				if(!(finalScore >= 3.5) && !(finalScore <= 1.5)|| !(finalScore > 0)) {
					continue;
				}
				double avgOddForThisMatch = 0;

				// Takes the first map entry whose key contains either team name, or whose home or
				// away half is contained in the matching name. The order of the odds listing
				// therefore decides between several candidates.
				for( Map.Entry<String, String> betExplorerMapEntry : betExplorerMatchesMap.entrySet()) {

					if(betExplorerMapEntry.getKey().contains(homeTeam.toLowerCase()) || betExplorerMapEntry.getKey().contains(awayTeam.toLowerCase())
							|| homeTeam.toLowerCase().contains(betExplorerMapEntry.getKey().split("Vs")[0].trim()) || awayTeam.toLowerCase().contains(betExplorerMapEntry.getKey().split("Vs")[1].trim())) {
						// Each lookup starts its own headless Chrome session for the odds page, so
						// every matched row costs one browser start.
						avgOddForThisMatch = getOverUnder25Odd(betExplorerMapEntry.getValue(), finalScore);
						// The matched entry is stored as "key=url" text, which lets a reader check
						// which listing row was paired with the match.
						matchOutcomeMap.put("betExplorerUrl", betExplorerMapEntry.toString());
						break;
					}
				}

				// An odd above 0 but below 1.4 is added to gamesWithNoValue, and no bet is
				// recorded for it. An odd of 0 means no listing entry matched.
				if(avgOddForThisMatch < 1.4 && avgOddForThisMatch > 0) {
					gamesWithNoValue.add(homeTeam + " - " + awayTeam + " , odd: " + avgOddForThisMatch + ", predictedGoals: " + finalScore);
					continue;
				}

				// Unmatched pairings are still scored as bets, and their map shows an odd of 0.
				if(avgOddForThisMatch == 0) {
					gamesNotMatched.add(homeTeam + " - " + awayTeam);
				}

				matchOutcomeMap.put("match", String.format("%s Vs %s", homeTeam, awayTeam));
				matchOutcomeMap.put("predictedGoals", finalScore);
				matchOutcomeMap.put("realNumGoals", totalGoals);
				// Odds are written with a decimal comma, so 1.85 becomes "1,85".
				matchOutcomeMap.put("odd", String.valueOf(avgOddForThisMatch).replace(".", ","));

				// An over prediction wins with 3 or more real goals, and an under prediction wins
				// with 2 or fewer. Each bet adds to the overall counters and to its own side's
				// counter.
				if(finalScore >= 3.5 ) {
					if(totalGoals >= 3) {
						matchOutcomeMap.put("BET_RESULT", "GREEN");
						numGreens++;
						overGreens++;
					} else {
						matchOutcomeMap.put("BET_RESULT", "RED");
						numReds++;
						overReds++;

					}

				} else if (finalScore <= 1.5 ){
					if(totalGoals <= 2) {
						matchOutcomeMap.put("BET_RESULT", "GREEN");
						numGreens++;
						underGreens++;
					} else {
						matchOutcomeMap.put("BET_RESULT", "RED");
						numReds++;
						underReds++;
					}

				}

				returnMapList.add(matchOutcomeMap);


			} catch(Exception e) {
				// Any parse failure in a row is logged and only that row is skipped; the counters
				// are not touched.
				log.error(e.toString());
			}

		}

		// totalBets is a double, so the rate uses real division: 7 greens out of 10 bets gives
		// 70.0 before Utils.beautifyDoubleValue formats it.
		double totalBets = numGreens + numReds;
		HashMap<String, Object> resultMap = new LinkedHashMap();
		resultMap.put("successRate", Utils.beautifyDoubleValue(numGreens/totalBets*100));		
		// totalMatches counts every row on the page, including those that were skipped.
		resultMap.put("totalMatches", allMatches.size());		
		resultMap.put("totalBets", totalBets);		
		resultMap.put("greens", numGreens);		
		resultMap.put("reds", numReds);		
		resultMap.put("overGreens", overGreens);		
		resultMap.put("underGreens", underGreens);		
		resultMap.put("overReds", overReds);		
		resultMap.put("underReds", underReds);
		// Both lists are stored as their toString text, such as "[A - B]".
		resultMap.put("gamesNotMatched", gamesNotMatched.toString());
		resultMap.put("gamesWithNoValue", gamesWithNoValue.toString());		

		// The summary map is always appended last, after the per-bet maps.
		returnMapList.add(resultMap);
		return returnMapList;
	}

	/**
	 * Shortlists over/under 2.5 candidates on a listing page using the same low/high goal
	 * prediction. It also requires at least 5 matches played this season in the away block.
	 * Returns one map per candidate, plus a final map with totals, with every value as a string.
	 */
	public List<Map<String,String>> testeNextOverUnder25 (String url) {

		Document originalDocument = null;
		try {
			originalDocument = Jsoup.connect(url).get();
		} catch (IOException e1) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
			log.error(e1.toString());
		}

		Elements allMatches = originalDocument.getElementsByAttributeValueContaining("class", "matchRow");
		List<Map<String,String>> returnMapList = new ArrayList<>();
		int totalBets = 0;

		for ( Element match : allMatches) {
			HashMap<String, String> matchOutcomeMap = new LinkedHashMap<>();
			String h2hUrl = match.getElementsByAttributeValueContaining("class", "boxH2h").get(0).childNode(0).attr("href");
			String matchResult = (match.getElementsByAttributeValueContaining("class", "matchResult").get(0).childNode(0).childNode(0).toString());
			String homeTeam = (match.getElementsByAttributeValueContaining("class", "teamHomeName").get(0).childNode(0).childNode(0).toString());
			String awayTeam = (match.getElementsByAttributeValueContaining("class", "teamAwayName").get(0).childNode(0).childNode(0).toString());

			// Only rows whose result text contains a colon are analysed.
			if(matchResult.contains(":")) {

				Document h2hDocument = null;
				try {
					h2hDocument = Jsoup.connect("http://www.fcstats.com/" + h2hUrl).get();

				} catch (IOException e1) {
					log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
					log.error(e1.toString());
				}
				try {

					String awayGoalsScored = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(15).childNode(5).childNode(0).toString();
					String awayGoalsConceded = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(17).childNode(5).childNode(0).toString();
					String homeGoalsScored = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_h").get(0).childNode(3).childNode(15).childNode(3).childNode(0).toString();
					String homeGoalsConceded = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_h").get(0).childNode(3).childNode(17).childNode(3).childNode(0).toString();
					double awayGoalsScoredValue = Double.parseDouble(awayGoalsScored.substring(awayGoalsScored.indexOf("(") + 1, awayGoalsScored.indexOf(")")));
					double awayGoalsConcededValue = Double.parseDouble(awayGoalsConceded.substring(awayGoalsConceded.indexOf("(") + 1, awayGoalsConceded.indexOf(")")));
					double homeGoalsScoredValue = Double.parseDouble(homeGoalsScored.substring(homeGoalsScored.indexOf("(") + 1, homeGoalsScored.indexOf(")")));
					double homeGoalsConcededValue = Double.parseDouble(homeGoalsConceded.substring(homeGoalsConceded.indexOf("(") + 1, homeGoalsConceded.indexOf(")")));

					double minLimit = Math.min(awayGoalsConcededValue, awayGoalsScoredValue) + Math.min(homeGoalsConcededValue, homeGoalsScoredValue);
					double maxLimit = Math.max(awayGoalsConcededValue, awayGoalsScoredValue) + Math.max(homeGoalsConcededValue, homeGoalsScoredValue);
					double finalScore = (minLimit + maxLimit)/2;

					// Matches played this season come from a fixed cell in the away block. If it
					// fails to parse, the catch skips the row.
					int matchesPlayedCurrentSeason = Integer.parseInt(h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(5).childNode(3).childNode(0).toString().trim());

					// A prediction of 3.5 or more marks OVER and 1.5 or less marks UNDER. The two
					// bands cannot both hold, so each row adds at most one map.
					if(finalScore >= 3.5 && matchesPlayedCurrentSeason >= 5) {
						matchOutcomeMap.put("homeTeam", homeTeam);
						matchOutcomeMap.put("awayTeam", awayTeam);
						// The prediction is stored as formatted text, which is why every value in
						// these maps is a String.
						matchOutcomeMap.put("predictedGoals", String.valueOf(Utils.beautifyDoubleValue(finalScore)));
						matchOutcomeMap.put("betType", "OVER");
						totalBets++;

						returnMapList.add(matchOutcomeMap);
					}

					if (finalScore <= 1.5 && matchesPlayedCurrentSeason >= 5){							
						matchOutcomeMap.put("homeTeam", homeTeam);
						matchOutcomeMap.put("awayTeam", awayTeam);
						matchOutcomeMap.put("predictedGoals", String.valueOf(Utils.beautifyDoubleValue(finalScore)));
						matchOutcomeMap.put("betType", "UNDER");
						totalBets++;

						returnMapList.add(matchOutcomeMap);					
					}

				} catch(Exception e) {
					log.error(e.toString());
				}
			}
		}

		// A plain HashMap, so the two summary keys have no fixed order, unlike the per-row maps.
		HashMap<String, String> resultMap = new HashMap();
		resultMap.put("totalMatches", String.valueOf(allMatches.size()));
		resultMap.put("totalBets", String.valueOf(totalBets));

		returnMapList.add(resultMap);
		return returnMapList;
	}

	/**
	 * Uses the same selection as testeNextOverUnder25 but returns MatchDTOs stamped with the given
	 * date. The bet type and the rounded prediction share one text, such as "OVER (3.75)".
	 */
	public List<MatchDTO> getNextOverUnder25 (String url, String date) {

		Document originalDocument = null;
		try {
			originalDocument = Jsoup.connect(url).get();
		} catch (IOException e1) {
			log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
			log.error(e1.toString());
		}

		// The date argument is read as a two-digit year, month and day separated by commas. A
		// parse failure leaves every DTO's date null.
		SimpleDateFormat formatter = new SimpleDateFormat("yy,MM,dd", Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date matchDate = null;
		try {
			matchDate = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}


		Elements allMatches = originalDocument.getElementsByAttributeValueContaining("class", "matchRow");
		List<MatchDTO> returnList = new ArrayList<>();


		for ( Element match : allMatches) {
			// Logs each row's full HTML at info level before it is analysed.
			log.info("getting ou25 stats for " + match.toString());

			// One DTO is created for every row, but only rows that pass the checks below are added
			// to the list.
			MatchDTO matchDTO = new MatchDTO();
			matchDTO.setDate(matchDate);
			String h2hUrl = match.getElementsByAttributeValueContaining("class", "boxH2h").get(0).childNode(0).attr("href");
			String matchResult = (match.getElementsByAttributeValueContaining("class", "matchResult").get(0).childNode(0).childNode(0).toString());
			String homeTeam = (match.getElementsByAttributeValueContaining("class", "teamHomeName").get(0).childNode(0).childNode(0).toString());
			String awayTeam = (match.getElementsByAttributeValueContaining("class", "teamAwayName").get(0).childNode(0).childNode(0).toString());

			// Rows whose result has no colon are skipped before the statistics page is fetched.
			if(matchResult.contains(":")) {



				Document h2hDocument = null;
				try {
					h2hDocument = Jsoup.connect("http://www.fcstats.com/" + h2hUrl).get();

				} catch (IOException e1) {
					log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
					log.error(e1.toString());
				}

				try {

					String awayGoalsScored = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(15).childNode(5).childNode(0).toString();
					String awayGoalsConceded = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(17).childNode(5).childNode(0).toString();
					String homeGoalsScored = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_h").get(0).childNode(3).childNode(15).childNode(3).childNode(0).toString();
					String homeGoalsConceded = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_h").get(0).childNode(3).childNode(17).childNode(3).childNode(0).toString();
					double awayGoalsScoredValue = Double.parseDouble(awayGoalsScored.substring(awayGoalsScored.indexOf("(") + 1, awayGoalsScored.indexOf(")")));
					double awayGoalsConcededValue = Double.parseDouble(awayGoalsConceded.substring(awayGoalsConceded.indexOf("(") + 1, awayGoalsConceded.indexOf(")")));
					double homeGoalsScoredValue = Double.parseDouble(homeGoalsScored.substring(homeGoalsScored.indexOf("(") + 1, homeGoalsScored.indexOf(")")));
					double homeGoalsConcededValue = Double.parseDouble(homeGoalsConceded.substring(homeGoalsConceded.indexOf("(") + 1, homeGoalsConceded.indexOf(")")));

					double minLimit = Math.min(awayGoalsConcededValue, awayGoalsScoredValue) + Math.min(homeGoalsConcededValue, homeGoalsScoredValue);
					double maxLimit = Math.max(awayGoalsConcededValue, awayGoalsScoredValue) + Math.max(homeGoalsConcededValue, homeGoalsScoredValue);
					double finalScore = (minLimit + maxLimit)/2;

					int matchesPlayedCurrentSeason = Integer.parseInt(h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(5).childNode(3).childNode(0).toString().trim());

					// The same thresholds as the map-based shortlist: a prediction of at least
					// 3.5, or at most 1.5, with 5 or more matches played.
					if(finalScore >= 3.5 && matchesPlayedCurrentSeason >= 5) {
						matchDTO.setHomeTeam(homeTeam);
						matchDTO.setAwayTeam(awayTeam);
						matchDTO.setBetType("OVER (" + String.valueOf(Utils.beautifyDoubleValue(finalScore))+ ")");


						returnList.add(matchDTO);
					}

					if (finalScore <= 1.5 && matchesPlayedCurrentSeason >= 5){							
						matchDTO.setHomeTeam(homeTeam);
						matchDTO.setAwayTeam(awayTeam);
						matchDTO.setBetType("UNDER (" + String.valueOf(Utils.beautifyDoubleValue(finalScore))+ ")");

						returnList.add(matchDTO);
					}

				} catch(Exception e) {
					log.error(e.toString());
				}
			}
		}

		return returnList;
	}

	/**
	 * Loads a match listing in headless Chrome and clicks until every match is shown. For each
	 * match in an allowed league it reads the statistics and live pages to test a first-half goal
	 * rule. Records the half-time outcome as GREEN or RED and returns only the matches that pass
	 * every threshold.
	 */
	@SneakyThrows
	public List<Map<String, Object>> testeFirstHalfGoalFromAcademia (String url){	
		// League slugs are compared with a segment of each statistics URL. The list is rebuilt on
		// every call, and the repeated "super-liga" entry has no effect on contains.
		List<String> allowedLeagues = Arrays.asList("psl",
				"1st-division",
				"superliga",
				"bundesliga",
				"2-bundesliga",
				"3-liga",
				"ligue-1",
				"girabola",
				"pro-league",
				"primera-division",
				"primera-nacional",
				"premier-league",
				"a-league",
				"1-liga",
				"premyer-liqa",
				"first-division-b",
				"1-division",
				"premier-liga",
				"serie-a",
				"serie-b",
				"serie-c",
				"a-pfg",
				"b-pfg",
				"canadian-championship",
				"stars-league",
				"primera-b",
				"primera-a",
				"1-hnl",
				"2-hnl",
				"arabian-gulf-league",
				"liga-pro",
				"premiership",
				"championship",
				"super-liga",
				"2-liga",
				"1-snl",
				"2-snl",
				"segunda-division",
				"segunda-b",
				"mls",
				"meistriliiga",
				"esiliiga-a",
				"veikkausliiga",
				"ligue-2",
				"national",
				"super-league",
				"football-league",
				"liga-nacional",
				"nb-i",
				"i-league",
				"liga-1",
				"persion-gulf-pro-league",
				"iraqi-league",
				"urvalsdeild",
				"ligat-haal",
				"liga-leumit",
				"j1-league",
				"j2-league",
				"virsliga",
				"a-lyga",
				"national-division",
				"liga-mx",
				"mocambola",
				"divizia-nationala",
				"npfl",
				"eliteserien",
				"national-league",
				"eredivisie",
				"eerste-divisie",
				"lpf",
				"division-profesional",
				"ekstraklasa",
				"i-liga",
				"liga-portugal-bwin",
				"segunda-liga",
				"czech-liga",
				"k-league-1",
				"k-league-2",
				"premier-division",
				"liga-i",
				"liga-ii",
				"csl",
				"super-liga",
				"allsvenskan",
				"superettan",
				"challenge-league",
				"thai-league-1",
				"vleague-1",
				"campeonato-nacional");


		WebDriverManager.chromedriver().setup();

		final ChromeOptions options = new ChromeOptions();
		options.addArguments("--no-sandbox");
		options.setAcceptInsecureCerts(true);
		// Headless mode, together with the off-screen window position below, keeps the browser
		// from showing on screen.
		options.setHeadless(true);


		ChromeDriver driver = new ChromeDriver(options);

		driver.manage().window().setPosition(new Point(-4000, 0));
		driver.get(url);

		// The element with id fh_main_tab holds the list. A child with class footer is the control
		// that loads more rows.
		WebElement moreMatchesBtn = driver.findElement(By.id("fh_main_tab"));		
		List<WebElement> footer = moreMatchesBtn.findElements(By.className("footer"));		

		boolean moreToLoad = footer.size() > 0;

		// keep clicking the footer until every match is loaded
		while(moreToLoad) {
			// The footer is clicked, and after a 4-second wait the element is looked up again. The
			// loop ends once no footer remains.
			footer.get(0).click();
			footer.clear();

			Thread.sleep(4000);
			moreMatchesBtn = driver.findElement(By.id("fh_main_tab"));		
			footer = moreMatchesBtn.findElements(By.className("footer"));	

			moreToLoad = footer.size() > 0;
		}

		// The source is copied into Jsoup before the driver quits, so all later parsing works
		// offline apart from the per-match page fetches.
		Document document = Jsoup.parse(driver.getPageSource());

		driver.close();

		driver.quit();

		// Each element with type="match" is one listed match.
		Elements allMatches = document.getElementsByAttributeValue("type", "match");
		List<Map<String,Object>> returnMapList = new ArrayList<>();

		int numGreens = 0;
		int numReds = 0;
		int overGreens = 0;
		int overReds = 0;
		int underGreens = 0;
		int underReds = 0;
		int count = 1;

		for ( Element match : allMatches) {

			log.info("status: " + count++ + "/" + allMatches.size());

			HashMap<String, Object> matchOutcomeMap = new LinkedHashMap<>();

			// The statistics URL is the href of child 1 of the first stats element. The live page
			// is that URL plus "/live".
			String matchStatsURL = match.getElementsByAttributeValue("class", "stats").get(0).childNode(1).attr("href");
			// Children 9 and 13 of a match row hold the home and away name links.
			String homeTeam = match.childNode(9).childNode(1).childNode(0).toString();
			String awayTeam = match.childNode(13).childNode(1).childNode(0).toString();

			// Splitting an absolute URL on "/" gives the scheme, an empty part, the host, then the
			// path segments, so index 6 is the fourth path segment.
			String matchLeague = matchStatsURL.split("/")[6];

			// Matches from leagues not in the list are skipped before any page is fetched.
			if(!allowedLeagues.contains(matchLeague)){
				continue;
			}			

			Document statsDocument = null;
			try {
				statsDocument = Jsoup.connect(matchStatsURL).get();
			} catch (IOException e1) {
				log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
				log.error(e1.toString());
			}

			Document liveDocument = null;
			try {
				liveDocument = Jsoup.connect(matchStatsURL + "/live").get();
			} catch (IOException e1) {
				log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
				log.error(e1.toString());
			}

			try {						

				matchOutcomeMap.put("match", String.format("%s Vs %s", homeTeam, awayTeam));
				// The match date is read from a fixed path under the first stats-game-head-date
				// element.
				String matchDate = statsDocument.getElementsByAttributeValue("class", "stats-game-head-date").get(0).childNode(3).childNode(1).childNode(0).childNode(0).toString();
				matchOutcomeMap.put("date", matchDate);
				// percentagem de 0-0 ao intervalo
				List<Node> homeHTResults = statsDocument.getElementsByAttributeValue("class", "stat-correctscore").get(0).childNode(3).childNodes();

				// The home rate comes from the first stat-correctscore block. A row whose first
				// cell is "0-0" gives its rate from the second cell, so "23%" gives 23.0; without
				// such a row the rate stays 0.
				double homeHTNilRate = 0;
				for(Node homeNode : homeHTResults) {
					if(homeNode.hasAttr("class")) {
						if(((Element) homeNode).getElementsByTag("td").get(0).childNode(0).toString().equals("0-0")) {

							String homeRate = ((Element) homeNode).getElementsByTag("td").get(1).childNode(0).toString();
							homeHTNilRate = Double.parseDouble(homeRate.substring(0, homeRate.indexOf("%")));

						}
					}
				}


				// The third stat-correctscore block, at index 2, is read as the away side.
				List<Node> awayHTResults = statsDocument.getElementsByAttributeValue("class", "stat-correctscore").get(2).childNode(3).childNodes();
				double awayHTNilRate = 0;
				for(Node awayNode : awayHTResults) {
					if(awayNode.hasAttr("class")) {
						if(((Element) awayNode).getElementsByTag("td").get(0).childNode(0).toString().equals("0-0")) {
							String awayRate = ((Element) awayNode).getElementsByTag("td").get(1).childNode(0).toString();
							awayHTNilRate = Double.parseDouble(awayRate.substring(0, awayRate.indexOf("%")));

						}
					}
				}

				matchOutcomeMap.put("homeHTNilRate", Utils.beautifyDoubleValue(homeHTNilRate));
				matchOutcomeMap.put("awayHTNilRate", Utils.beautifyDoubleValue(awayHTNilRate));
				// The mean of the two rates before rounding; 20 and 31 give 25.5.
				double halfTimeNilAverageRate = Utils.beautifyDoubleValue((homeHTNilRate + awayHTNilRate)/2);
				matchOutcomeMap.put("halfTimeNilAverageRate", halfTimeNilAverageRate);

				// golos marcados e sofridos por equipa
				String homeScoredGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).getElementsContainingText("Média de golos marcados ").get(1).childNode(1).childNode(3).childNode(0).toString().trim();				
				String homeConcededGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).getElementsContainingText("Média de golos marcados ").get(1).childNode(3).childNode(3).childNode(0).toString().trim();				
				String awayScoredGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).getElementsContainingText("Média de golos marcados ").get(1).childNode(1).childNode(5).childNode(0).toString().trim();				
				String awayConcededGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).getElementsContainingText("Média de golos marcados ").get(1).childNode(3).childNode(5).childNode(0).toString().trim();				
				// A "-" placeholder is read as 0. replaceAll also changes any other hyphen in the
				// text.
				double awayGoalsScoredValue = Double.parseDouble(awayScoredGoals.replaceAll("-", "0"));
				double awayGoalsConcededValue = Double.parseDouble(awayConcededGoals.replaceAll("-", "0"));
				double homeGoalsScoredValue = Double.parseDouble(homeScoredGoals.replaceAll("-", "0"));
				double homeGoalsConcededValue = Double.parseDouble(homeConcededGoals.replaceAll("-", "0"));

				// Each side's total is its average scored plus its average conceded, for example
				// 1.6 + 1.1 = 2.7.
				double homeGoalsAvg = homeGoalsScoredValue + homeGoalsConcededValue;
				double awayGoalsAvg = awayGoalsScoredValue + awayGoalsConcededValue;

				matchOutcomeMap.put("média golos marcados + sofridos home team", Utils.beautifyDoubleValue(homeGoalsAvg));
				matchOutcomeMap.put("média golos marcados + sofridos away team", Utils.beautifyDoubleValue(awayGoalsAvg));				

				// percentage de jogos over 2.5
				String homeJogosOver = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(11).childNode(3).childNode(0).toString();				
				String awayJogosOver = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(11).childNode(3).childNode(0).toString();

				matchOutcomeMap.put("percentagem jogos over home team", homeJogosOver.replaceAll("-", "0"));
				matchOutcomeMap.put("percentagem jogos over away team", awayJogosOver.replaceAll("-", "0"));

				// Over rates arrive as percentages such as "65%", which become 65.0.
				double homeOverRateValue = Double.parseDouble(homeJogosOver.replaceAll("-", "0").replaceAll("%", ""));
				double awayOverRateValue = Double.parseDouble(awayJogosOver.replaceAll("-", "0").replaceAll("%", ""));

				// h2h - percentagem de jogos com 3 ou mais golos
				List<Element> h2hMatches = statsDocument.getElementById("show_h2h").getElementsByTag("tr").stream().filter(e -> 
				e.attributes().get("class").equals("even") || e.attributes().get("class").equals("odd")
						).collect(Collectors.toList());

				double numOverH2Hmatches = 0;

				// Each head-to-head score "a-b" whose total is 3 or more counts as an over.
				for(Element h2hMatch : h2hMatches) {
					String[] h2hMatchResult = h2hMatch.getElementsByAttributeValueContaining("class", "stat").get(0).childNode(1).childNode(0).toString().split("-");

					if(Integer.parseInt(h2hMatchResult[0]) + Integer.parseInt(h2hMatchResult[1]) >= 3) {
						numOverH2Hmatches++;
					}
				}

				// The rate is 100 times the overs divided by the rows, so 3 of 5 gives 60.0.
				double h2hOverRate = Utils.beautifyDoubleValue(((100 * numOverH2Hmatches) / h2hMatches.size()));

				matchOutcomeMap.put("h2h over rate", Utils.beautifyDoubleValue(h2hOverRate));

				// The first ht-score element on the live page holds the half-time score. Text of
				// one character or less leaves the result key unset.
				String halfTimeGoals = liveDocument.getElementsByAttributeValueContaining("class", "ht-score").get(0).childNode(0).toString();

				if(halfTimeGoals.length() > 1) {
					// "1-0" totals 1 and is recorded GREEN; "0-0" totals 0 and is recorded RED.
					int halfTimeTotalGoals = Integer.parseInt(halfTimeGoals.split("-")[0]) + Integer.parseInt(halfTimeGoals.split("-")[1]);
					if(halfTimeTotalGoals > 0) {
						matchOutcomeMap.put("result", "GREEN");

					} else {
						matchOutcomeMap.put("result", "RED");
					}
				}

				// A match is kept only when the mean of the two goal totals is at least 3.0, the
				// mean over rate is at least 60, both half-time 0-0 rates are at most 30 and the
				// head-to-head over rate is at least 50. Maps of rejected matches are discarded.
				if(((homeGoalsAvg + awayGoalsAvg)/2 >= 3.0)){

					if(((homeOverRateValue + awayOverRateValue)/2 >= 60.0)){

						if(awayHTNilRate <= 30) {


							if(homeHTNilRate <= 30) {


								if(h2hOverRate >= 50) {
									returnMapList.add(matchOutcomeMap);

								}
							}
						}
					}
				}


			} catch(Exception e) {
				log.error(e.toString());
			}
		}
		return returnMapList;
	}


	/**
	 * Builds an over/under review row for each played match on a listing whose league slug names
	 * no cup. It uses the caller's WebDriver and leaves it open, so the caller owns its lifetime.
	 * Each row carries the real score, recent-form goal counts, season averages and rate cells,
	 * the 2.5 odd for the real outcome and the head-to-head over rate.
	 */
	@SneakyThrows
	public List<Map<String, Object>> testeOverUnder25FromAcademia(String url, WebDriver driver) {

		List<String> allowedLeagues = Arrays.asList("psl",
				"1st-division",
				"superliga",
				"bundesliga",
				"2-bundesliga",
				"3-liga",
				"ligue-1",
				"girabola",
				"pro-league",
				"primera-division",
				"primera-nacional",
				"premier-league",
				"a-league",
				"1-liga",
				"premyer-liqa",
				"first-division-b",
				"1-division",
				"premier-liga",
				"serie-a",
				"serie-b",
				"serie-c",
				"a-pfg",
				"b-pfg",
				"canadian-championship",
				"stars-league",
				"primera-b",
				"primera-a",
				"1-hnl",
				"2-hnl",
				"arabian-gulf-league",
				"liga-pro",
				"premiership",
				"championship",
				"super-liga",
				"2-liga",
				"1-snl",
				"2-snl",
				"segunda-division",
				"segunda-b",
				"mls",
				"meistriliiga",
				"esiliiga-a",
				"veikkausliiga",
				"ligue-2",
				"national",
				"super-league",
				"football-league",
				"liga-nacional",
				"nb-i",
				"i-league",
				"liga-1",
				"persion-gulf-pro-league",
				"iraqi-league",
				"urvalsdeild",
				"ligat-haal",
				"liga-leumit",
				"j1-league",
				"j2-league",
				"virsliga",
				"a-lyga",
				"national-division",
				"liga-mx",
				"mocambola",
				"divizia-nationala",
				"npfl",
				"eliteserien",
				"national-league",
				"eredivisie",
				"eerste-divisie",
				"lpf",
				"division-profesional",
				"ekstraklasa",
				"i-liga",
				"liga-portugal-bwin",
				"segunda-liga",
				"czech-liga",
				"k-league-1",
				"k-league-2",
				"premier-division",
				"liga-i",
				"liga-ii",
				"csl",
				"super-liga",
				"allsvenskan",
				"superettan",
				"challenge-league",
				"thai-league-1",
				"vleague-1",
				"campeonato-nacional");


		// The caller's driver navigates away from whatever page it had open.
		driver.get(url);

		WebElement moreMatchesBtn = driver.findElement(By.id("fh_main_tab"));		
		List<WebElement> footer = moreMatchesBtn.findElements(By.className("footer"));		

		boolean moreToLoad = footer.size() > 0;

		// keep clicking the footer until every match is loaded
		while(moreToLoad) {
			footer.get(0).click();
			footer.clear();

			Thread.sleep(4000);
			moreMatchesBtn = driver.findElement(By.id("fh_main_tab"));		
			footer = moreMatchesBtn.findElements(By.className("footer"));	

			moreToLoad = footer.size() > 0;
		}

		// The driver is not quit after parsing, because it belongs to the caller.
		Document document = Jsoup.parse(driver.getPageSource());

		Elements allMatches = document.getElementsByAttributeValue("type", "match");
		List<Map<String,Object>> returnMapList = new ArrayList<>();

		int numGreens = 0;
		int numReds = 0;
		int overGreens = 0;
		int overReds = 0;
		int underGreens = 0;
		int underReds = 0;
		int count = 1;

		for ( Element match : allMatches) {

			log.info("status: " + count++ + "/" + allMatches.size());

			HashMap<String, Object> matchOutcomeMap = new LinkedHashMap<>();

			String matchStatsURL = match.getElementsByAttributeValue("class", "stats").get(0).childNode(1).attr("href");
			String homeTeam = match.childNode(9).childNode(1).childNode(0).toString();
			String awayTeam = match.childNode(13).childNode(1).childNode(0).toString();

			String matchLeague = matchStatsURL.split("/")[6];

			// Leagues whose slug contains "cup", "coppa" or "copa" are skipped.
			if(matchLeague.contains("cup") || matchLeague.contains("coppa") || matchLeague.contains("copa")){
				continue;
			}			

			Document statsDocument = null;
			try {
				statsDocument = Jsoup.connect(matchStatsURL).get();
			} catch (IOException e1) {
				log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
				log.error(e1.toString());
			}

			try {						
				// Final scores come from the row's fs_A and fs_B cells. If they do not parse as
				// numbers, the catch skips the match.
				int homeScore = Integer.parseInt(match.getElementsByAttributeValue("class", "fs_A").get(0).childNode(0).toString().trim());
				int awayScore = Integer.parseInt(match.getElementsByAttributeValue("class", "fs_B").get(0).childNode(0).toString().trim());

				boolean has0ScoreAnywhere = false;
				int totalGoals = homeScore + awayScore; 

				boolean qualifiedForOVER = true;
				boolean qualifiedForUNDER = true;

				// Every head-to-head row must have a stat cell and a two-part score; otherwise the
				// exception ends the whole match's analysis.
				List<Element> h2hMatches = statsDocument.getElementById("show_h2h").getElementsByTag("tr").stream().filter(e -> 
				e.attributes().get("class").equals("even") || e.attributes().get("class").equals("odd")
						).collect(Collectors.toList());

				double numOverH2Hmatches = 0;

				for(Element h2hMatch : h2hMatches) {
					String[] h2hMatchResult = h2hMatch.getElementsByAttributeValueContaining("class", "stat").get(0).childNode(1).childNode(0).toString().split("-");

					if(Integer.parseInt(h2hMatchResult[0]) + Integer.parseInt(h2hMatchResult[1]) >= 3) {
						numOverH2Hmatches++;
					}
				}

				// Same rate as the first-half method: 100 times the overs divided by the
				// head-to-head rows.
				double h2hOverRate = Utils.beautifyDoubleValue(((100 * numOverH2Hmatches) / h2hMatches.size()));

				matchOutcomeMap.put("match", String.format("%s Vs %s", homeTeam, awayTeam));
				matchOutcomeMap.put("match result", totalGoals);
				matchOutcomeMap.put("home goals result", homeScore);
				matchOutcomeMap.put("away goals result", awayScore);

				// The third and fourth stat-last10 blocks are the home and away recent lists.
				// Their links with target _self are read in groups of three per match.
				Elements lastHomeMatches = statsDocument.getElementsByAttributeValue("class", "stat-last10 stat-half-padding").get(2).getElementsByAttributeValue("target", "_self");
				Elements lastAwayMatches = statsDocument.getElementsByAttributeValue("class", "stat-last10 stat-half-padding").get(3).getElementsByAttributeValue("target", "_self");


				// The row is kept only when both lists have at least 9 links, enough for indices
				// 1, 4 and 7.
				if(lastHomeMatches.size() >= 9 && lastAwayMatches.size() >= 9) {
					int totalHomeLastMatchesGoals = 0;
					int numOversInLastHomeMatches = 0;
					// every third link holds a score, so this reads the last 3 matches
					for(int i = 1; i < 8; i+=3) {
						// For a score of "2-1" at index 1, 3 is added to the total and the match
						// counts as an over. Either side scoring 0 sets has0ScoreAnywhere.
						String homeGoals = lastHomeMatches.get(i).childNode(0).toString().trim().split("-")[0];
						String awayGoals = lastHomeMatches.get(i).childNode(0).toString().trim().split("-")[1];

						totalHomeLastMatchesGoals = totalHomeLastMatchesGoals + Integer.parseInt(homeGoals) + Integer.parseInt(awayGoals);

						if((Integer.parseInt(homeGoals) + Integer.parseInt(awayGoals)) >= 3) {
							numOversInLastHomeMatches++;
						}

						if(Integer.parseInt(homeGoals) == 0 || Integer.parseInt(awayGoals) == 0) {
							has0ScoreAnywhere = true;

						}
					}

					int totalAwayLastMatchesGoals = 0;
					int numOversInLastAwayMatches = 0;
					int numMatchesAwayHasScored = 0;
					// The total goals of the away side's most recent listed match, read from link
					// index 1.
					int numGoalsPreviousAwayMatch = Integer.parseInt(lastAwayMatches.get(1).childNode(0).toString().trim().split("-")[0]) + Integer.parseInt(lastAwayMatches.get(1).childNode(0).toString().trim().split("-")[1]);
					boolean noAwayGoalsInAnyMatch = false;

					for(int i = 1; i < 8; i+=3) {
						String homeGoals = lastAwayMatches.get(i).childNode(0).toString().trim().split("-")[0];
						String awayGoals = lastAwayMatches.get(i).childNode(0).toString().trim().split("-")[1];

						totalAwayLastMatchesGoals = totalAwayLastMatchesGoals + Integer.parseInt(homeGoals) + Integer.parseInt(awayGoals);

						if((Integer.parseInt(homeGoals) + Integer.parseInt(awayGoals)) >= 3) {
							numOversInLastAwayMatches++;
						}

						if(Integer.parseInt(awayGoals) > 0) {
							numMatchesAwayHasScored++;
						}

						if(Integer.parseInt(awayGoals) == 0) {
							noAwayGoalsInAnyMatch = true;
						}
					}

					matchOutcomeMap.put("total Home Last 3 Matches Goals", totalHomeLastMatchesGoals);
					matchOutcomeMap.put("num Overs In Last 3 Home Matches", numOversInLastHomeMatches);

					matchOutcomeMap.put("total Away Last 3 Matches Goals", totalAwayLastMatchesGoals);
					matchOutcomeMap.put("num Overs In Last 3 Away Matches", numOversInLastAwayMatches);

					String homeScoredGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).getElementsContainingText("Média de golos marcados ").get(1).childNode(1).childNode(3).childNode(0).toString().trim();				
					String homeConcededGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).getElementsContainingText("Média de golos marcados ").get(1).childNode(3).childNode(3).childNode(0).toString().trim();				
					String awayScoredGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).getElementsContainingText("Média de golos marcados ").get(1).childNode(1).childNode(5).childNode(0).toString().trim();				
					String awayConcededGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).getElementsContainingText("Média de golos marcados ").get(1).childNode(3).childNode(5).childNode(0).toString().trim();				
					double awayGoalsScoredValue = Double.parseDouble(awayScoredGoals.replaceAll("-", "0"));
					double awayGoalsConcededValue = Double.parseDouble(awayConcededGoals.replaceAll("-", "0"));
					double homeGoalsScoredValue = Double.parseDouble(homeScoredGoals.replaceAll("-", "0"));
					double homeGoalsConcededValue = Double.parseDouble(homeConcededGoals.replaceAll("-", "0"));

					double homeGoalsAvg = homeGoalsScoredValue + homeGoalsConcededValue;
					double awayGoalsAvg = awayGoalsScoredValue + awayGoalsConcededValue;

					// Fixed children 7, 9, 11 and 13 of each block hold the four rate cells stored
					// under the keys below, with "-" shown as "0".
					String homeJogosSemSofrer = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(7).childNode(3).childNode(0).toString();				
					String homeJogosSemMarcar = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(9).childNode(3).childNode(0).toString();				
					String homeJogosOver = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(11).childNode(3).childNode(0).toString();				
					String homeJogosUnder = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(13).childNode(3).childNode(0).toString();				

					String awayJogosSemSofrer = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(7).childNode(3).childNode(0).toString();				
					String awayJogosSemMarcar = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(9).childNode(3).childNode(0).toString();				
					String awayJogosOver = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(11).childNode(3).childNode(0).toString();				
					String awayJogosUnder = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(13).childNode(3).childNode(0).toString();				

					matchOutcomeMap.put("média golos marcados home team", homeGoalsScoredValue);
					matchOutcomeMap.put("média golos sofridos home team", homeGoalsConcededValue);

					matchOutcomeMap.put("média golos marcados away team", awayGoalsScoredValue);
					matchOutcomeMap.put("média golos sofridos away team", awayGoalsConcededValue);

					matchOutcomeMap.put("média golos marcados + sofridos home team", Utils.beautifyDoubleValue(homeGoalsAvg));
					matchOutcomeMap.put("média golos marcados + sofridos away team", Utils.beautifyDoubleValue(awayGoalsAvg));

					matchOutcomeMap.put("jogos sem sofrer home team", homeJogosSemSofrer.replaceAll("-", "0"));
					matchOutcomeMap.put("jogos sem marcar home team", homeJogosSemMarcar.replaceAll("-", "0"));
					matchOutcomeMap.put("percentagem jogos over home team", homeJogosOver.replaceAll("-", "0"));
					matchOutcomeMap.put("percentagem jogos under home team", homeJogosUnder.replaceAll("-", "0"));

					matchOutcomeMap.put("jogos sem sofrer away team", awayJogosSemSofrer.replaceAll("-", "0"));
					matchOutcomeMap.put("jogos sem marcar away team", awayJogosSemMarcar.replaceAll("-", "0"));
					matchOutcomeMap.put("percentagem jogos over away team", awayJogosOver.replaceAll("-", "0"));
					matchOutcomeMap.put("percentagem jogos under away team", awayJogosUnder.replaceAll("-", "0"));

					Elements oddsElement = statsDocument.getElementsByAttributeValue("class", "stats-group odds full odds_2-5");

					// The bet type follows the real result. 3 or more goals is OVER and reads the
					// odd at child 5; otherwise it is UNDER and reads the odd at child 3. A
					// missing odds table stores a single space.
					if(totalGoals > 2) {
						matchOutcomeMap.put("BET_TYPE", "OVER");
						String odd = "";

						if(oddsElement.size() > 0) {
							odd = oddsElement.get(0).childNode(3).childNode(1).childNode(5).childNode(1).childNode(0).toString().trim();
							matchOutcomeMap.put("odd", odd);

						} else {
							matchOutcomeMap.put("odd", " ");
						}
					}
					else if(totalGoals < 3) {
						matchOutcomeMap.put("BET_TYPE", "UNDER");
						String odd = "";

						if(oddsElement.size() > 0) {
							odd = oddsElement.get(0).childNode(3).childNode(1).childNode(3).childNode(1).childNode(0).toString().trim();
							matchOutcomeMap.put("odd", odd);
						} else {
							matchOutcomeMap.put("odd", " ");
						}

					}

					matchOutcomeMap.put("h2h rate", h2hOverRate);

					// Only rows that pass the 9-link check reach the list. A parse failure
					// anywhere in the row drops it through the catch.
					returnMapList.add(matchOutcomeMap);				
				}
			} catch(Exception e) {

				log.error(e.toString());
			}
		}

		double totalBets = numGreens + numReds;
		HashMap<String, Object> resultMap = new LinkedHashMap();
		resultMap.put("successRate", Utils.beautifyDoubleValue(numGreens/totalBets*100));		
		resultMap.put("totalMatches", allMatches.size());		
		resultMap.put("totalBets", totalBets);		
		resultMap.put("greens", numGreens);		
		resultMap.put("reds", numReds);		
		resultMap.put("overGreens", overGreens);		
		resultMap.put("underGreens", underGreens);		
		resultMap.put("overReds", overReds);		
		resultMap.put("underReds", underReds);	

		return returnMapList;
	}
	
	/**
	 * Collects a wide statistics row for each played match on a listing, skipping leagues whose
	 * slug names a cup or contains "amigaveis". It uses the caller's WebDriver and leaves it open.
	 * Each row records the date, competition, allowed-league flag, half-time and full-time goals,
	 * half-time 0-0 rates, league positions, recent-form goals, season averages and rates,
	 * head-to-head over rate, last five results and main odds.
	 */
	@SneakyThrows
	public List<Map<String, Object>> getAllStatsFromAcademia(String url, WebDriver driver) {

		List<String> allowedLeagues = Arrays.asList("psl",
				"1st-division",
				"superliga",
				"bundesliga",
				"2-bundesliga",
				"3-liga",
				"ligue-1",
				"girabola",
				"pro-league",
				"primera-division",
				"primera-nacional",
				"premier-league",
				"a-league",
				"1-liga",
				"premyer-liqa",
				"first-division-b",
				"1-division",
				"premier-liga",
				"serie-a",
				"serie-b",
				"serie-c",
				"a-pfg",
				"b-pfg",
				"canadian-championship",
				"stars-league",
				"primera-b",
				"primera-a",
				"1-hnl",
				"2-hnl",
				"arabian-gulf-league",
				"liga-pro",
				"premiership",
				"championship",
				"super-liga",
				"2-liga",
				"1-snl",
				"2-snl",
				"segunda-division",
				"segunda-b",
				"mls",
				"meistriliiga",
				"esiliiga-a",
				"veikkausliiga",
				"ligue-2",
				"national",
				"super-league",
				"football-league",
				"liga-nacional",
				"nb-i",
				"i-league",
				"liga-1",
				"persion-gulf-pro-league",
				"iraqi-league",
				"urvalsdeild",
				"ligat-haal",
				"liga-leumit",
				"j1-league",
				"j2-league",
				"virsliga",
				"a-lyga",
				"national-division",
				"liga-mx",
				"mocambola",
				"divizia-nationala",
				"npfl",
				"eliteserien",
				"national-league",
				"eredivisie",
				"eerste-divisie",
				"lpf",
				"division-profesional",
				"ekstraklasa",
				"i-liga",
				"liga-portugal-bwin",
				"segunda-liga",
				"czech-liga",
				"k-league-1",
				"k-league-2",
				"premier-division",
				"liga-i",
				"liga-ii",
				"csl",
				"super-liga",
				"allsvenskan",
				"superettan",
				"challenge-league",
				"thai-league-1",
				"vleague-1",
				"campeonato-nacional");


		driver.get(url);

		WebElement moreMatchesBtn = driver.findElement(By.id("fh_main_tab"));		
		List<WebElement> footer = moreMatchesBtn.findElements(By.className("footer"));		

		boolean moreToLoad = footer.size() > 0;

		// keep clicking the footer until every match is loaded
		while(moreToLoad) {
			footer.get(0).click();
			footer.clear();

			Thread.sleep(4000);
			moreMatchesBtn = driver.findElement(By.id("fh_main_tab"));		
			footer = moreMatchesBtn.findElements(By.className("footer"));	

			moreToLoad = footer.size() > 0;
		}

		Document document = Jsoup.parse(driver.getPageSource());

		Elements allMatches = document.getElementsByAttributeValue("type", "match");
		List<Map<String,Object>> returnMapList = new ArrayList<>();

		int numGreens = 0;
		int numReds = 0;
		int overGreens = 0;
		int overReds = 0;
		int underGreens = 0;
		int underReds = 0;
		int count = 1;

		for ( Element match : allMatches) {

			log.info("status: " + count++ + "/" + allMatches.size());

			HashMap<String, Object> matchOutcomeMap = new LinkedHashMap<>();

			String matchStatsURL = match.getElementsByAttributeValue("class", "stats").get(0).childNode(1).attr("href");
			// The home name is the last child of its link, so any leading child nodes are passed
			// over.
			String homeTeam = match.childNode(9).childNode(1).childNode(match.childNode(9).childNode(1).childNodeSize() - 1).toString();
			String awayTeam = match.childNode(13).childNode(1).childNode(0).toString();

			String matchLeague = matchStatsURL.split("/")[6];

			// Adds "amigaveis" to the slugs skipped by the over/under review.
			if(matchLeague.contains("cup") || matchLeague.contains("coppa") || matchLeague.contains("copa") || matchLeague.contains("amigaveis")){
				continue;
			}			

			Document statsDocument = null;
			try {
				statsDocument = Jsoup.connect(matchStatsURL).get();
			} catch (IOException e1) {
				log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
				log.error(e1.toString());
			}

			Document liveDocument = null;
			try {
				liveDocument = Jsoup.connect(matchStatsURL + "/live").get();
			} catch (IOException e1) {
				log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
				log.error(e1.toString());
			}

			try {						
				int homeScore = Integer.parseInt(match.getElementsByAttributeValue("class", "fs_A").get(0).childNode(0).toString().trim());
				int awayScore = Integer.parseInt(match.getElementsByAttributeValue("class", "fs_B").get(0).childNode(0).toString().trim());

				int totalGoals = homeScore + awayScore; 


				List<Element> h2hMatches = statsDocument.getElementById("show_h2h").getElementsByTag("tr").stream().filter(e -> 
				e.attributes().get("class").equals("even") || e.attributes().get("class").equals("odd")
						).collect(Collectors.toList());

				double numOverH2Hmatches = 0;

				for(Element h2hMatch : h2hMatches) {

					// Rows without a stat cell, or whose score does not split into exactly two
					// parts, add nothing to the overs but still count in the denominator. For
					// example, 2 overs among 5 rows, one of them blank, gives 40.0.
					String[] h2hMatchResult = {};
					if(h2hMatch.getElementsByAttributeValueContaining("class", "stat").size() > 0) {
						h2hMatchResult = h2hMatch.getElementsByAttributeValueContaining("class", "stat").get(0).childNode(1).childNode(0).toString().split("-");

					} 

					if(h2hMatchResult.length == 2) {

						if(Integer.parseInt(h2hMatchResult[0]) + Integer.parseInt(h2hMatchResult[1]) >= 3) {
							numOverH2Hmatches++;
						}
					}
				}

				double h2hOverRate = Utils.beautifyDoubleValue(((100 * numOverH2Hmatches) / h2hMatches.size()));

				// A missing or malformed half-time score throws here and drops the row, unlike the
				// first-half method, which leaves the result unset.
				String halfTimeGoals = liveDocument.getElementsByAttributeValueContaining("class", "ht-score").get(0).childNode(0).toString();
				int halfTimeTotalGoals = Integer.parseInt(halfTimeGoals.split("-")[0]) + Integer.parseInt(halfTimeGoals.split("-")[1]);

				matchOutcomeMap.put("match", String.format("%s Vs %s", homeTeam, awayTeam));
				String matchDate = statsDocument.getElementsByAttributeValue("class", "stats-game-head-date").get(0).childNode(3).childNode(1).childNode(0).childNode(0).toString();
				matchOutcomeMap.put("date", matchDate);
				// The competition is the URL segments at indices 5 and 6, the third and fourth
				// path segments, joined by " || ".
				matchOutcomeMap.put("competition", String.format("%s || %s", matchStatsURL.split("/")[5],matchStatsURL.split("/")[6]));

				// Here the allowed list only labels rows; it does not filter them.
				if(allowedLeagues.contains(matchLeague)) {
					matchOutcomeMap.put("selected competiton", "TRUE");
				}else {
					matchOutcomeMap.put("selected competiton", "FALSE");

				}


				matchOutcomeMap.put("half-time result", halfTimeTotalGoals);
				matchOutcomeMap.put("final result", totalGoals);
				matchOutcomeMap.put("home goals", homeScore);
				matchOutcomeMap.put("away goals", awayScore);


				List<Node> homeHTResults = statsDocument.getElementsByAttributeValue("class", "stat-correctscore").get(0).childNode(3).childNodes();

				double homeHTNilRate = 0;
				for(Node homeNode : homeHTResults) {
					if(homeNode.hasAttr("class")) {
						if(((Element) homeNode).getElementsByTag("td").get(0).childNode(0).toString().equals("0-0")) {

							String homeRate = ((Element) homeNode).getElementsByTag("td").get(1).childNode(0).toString();
							homeHTNilRate = Double.parseDouble(homeRate.substring(0, homeRate.indexOf("%")));

						}
					}
				}


				List<Node> awayHTResults = statsDocument.getElementsByAttributeValue("class", "stat-correctscore").get(2).childNode(3).childNodes();
				double awayHTNilRate = 0;
				for(Node awayNode : awayHTResults) {
					if(awayNode.hasAttr("class")) {
						if(((Element) awayNode).getElementsByTag("td").get(0).childNode(0).toString().equals("0-0")) {
							String awayRate = ((Element) awayNode).getElementsByTag("td").get(1).childNode(0).toString();
							awayHTNilRate = Double.parseDouble(awayRate.substring(0, awayRate.indexOf("%")));

						}
					}
				}

				matchOutcomeMap.put("homeHTNilRate", Utils.beautifyDoubleValue(homeHTNilRate));
				matchOutcomeMap.put("awayHTNilRate", Utils.beautifyDoubleValue(awayHTNilRate));

				String homePosition = "";
				String awayPosition = "";

				// the two highlighted rows of the league table are the teams of this match
				Elements leagueTableRows =  statsDocument.getElementsByAttributeValueContaining("class", "results competition-rounds").get(0).getElementsByAttributeValueContaining("style", "background-color");

				// Each of the first two highlighted rows is compared with both names. A name that
				// matches neither row leaves its position empty.
				if(leagueTableRows.get(0).childNode(3).childNode(1).childNode(0).toString().trim().equals(homeTeam)){
					homePosition = leagueTableRows.get(0).childNode(1).childNode(0).toString().trim();
				}
				if(leagueTableRows.get(0).childNode(3).childNode(1).childNode(0).toString().trim().equals(awayTeam)){
					awayPosition = leagueTableRows.get(0).childNode(1).childNode(0).toString().trim();
				}
				if(leagueTableRows.get(1).childNode(3).childNode(1).childNode(0).toString().trim().equals(homeTeam)){
					homePosition = leagueTableRows.get(1).childNode(1).childNode(0).toString().trim();
				}
				if(leagueTableRows.get(1).childNode(3).childNode(1).childNode(0).toString().trim().equals(awayTeam)){
					awayPosition = leagueTableRows.get(1).childNode(1).childNode(0).toString().trim();
				}

				matchOutcomeMap.put("home Position", homePosition);
				matchOutcomeMap.put("away Position", awayPosition);

				Elements lastHomeMatches = statsDocument.getElementsByAttributeValue("class", "stat-last10 stat-half-padding").get(2).getElementsByAttributeValue("target", "_self");
				Elements lastAwayMatches = statsDocument.getElementsByAttributeValue("class", "stat-last10 stat-half-padding").get(3).getElementsByAttributeValue("target", "_self");

				// These are declared outside the guard, so rows with fewer than 9 recent links
				// report zeros.
				int totalHomeLastMatchesGoals = 0;
				int numOversInLastHomeMatches = 0;
				int totalAwayLastMatchesGoals = 0;
				int numOversInLastAwayMatches = 0;

				if(lastHomeMatches.size() >= 9 && lastAwayMatches.size() >= 9) {


					boolean has0ScoreAnywhere = false;

					// every third link holds a score, so this reads the last 3 matches
					for(int i = 1; i < 8; i+=3) {
						String homeGoals = lastHomeMatches.get(i).childNode(0).toString().trim().split("-")[0];
						String awayGoals = lastHomeMatches.get(i).childNode(0).toString().trim().split("-")[1];

						totalHomeLastMatchesGoals = totalHomeLastMatchesGoals + Integer.parseInt(homeGoals) + Integer.parseInt(awayGoals);

						if((Integer.parseInt(homeGoals) + Integer.parseInt(awayGoals)) >= 3) {
							numOversInLastHomeMatches++;
						}

						if(Integer.parseInt(homeGoals) == 0 || Integer.parseInt(awayGoals) == 0) {
							has0ScoreAnywhere = true;

						}
					}



					int numMatchesAwayHasScored = 0;
					// The away side's most recent total is read the same way as in the over/under
					// review.
					int numGoalsPreviousAwayMatch = Integer.parseInt(lastAwayMatches.get(1).childNode(0).toString().trim().split("-")[0]) + Integer.parseInt(lastAwayMatches.get(1).childNode(0).toString().trim().split("-")[1]);
					boolean noAwayGoalsInAnyMatch = false;

					for(int i = 1; i < 8; i+=3) {
						String homeGoals = lastAwayMatches.get(i).childNode(0).toString().trim().split("-")[0];
						String awayGoals = lastAwayMatches.get(i).childNode(0).toString().trim().split("-")[1];

						totalAwayLastMatchesGoals = totalAwayLastMatchesGoals + Integer.parseInt(homeGoals) + Integer.parseInt(awayGoals);

						if((Integer.parseInt(homeGoals) + Integer.parseInt(awayGoals)) >= 3) {
							numOversInLastAwayMatches++;
						}

						if(Integer.parseInt(awayGoals) > 0) {
							numMatchesAwayHasScored++;
						}

						if(Integer.parseInt(awayGoals) == 0) {
							noAwayGoalsInAnyMatch = true;
						}
					}

				}



				matchOutcomeMap.put("total Home Last 3 Matches Goals", totalHomeLastMatchesGoals);
				matchOutcomeMap.put("num Overs In Last 3 Home Matches", numOversInLastHomeMatches);

				matchOutcomeMap.put("total Away Last 3 Matches Goals", totalAwayLastMatchesGoals);
				matchOutcomeMap.put("num Overs In Last 3 Away Matches", numOversInLastAwayMatches);

				String homeScoredGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).getElementsContainingText("Média de golos marcados ").get(1).childNode(1).childNode(3).childNode(0).toString().trim();				
				String homeConcededGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).getElementsContainingText("Média de golos marcados ").get(1).childNode(3).childNode(3).childNode(0).toString().trim();				
				String awayScoredGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).getElementsContainingText("Média de golos marcados ").get(1).childNode(1).childNode(5).childNode(0).toString().trim();				
				String awayConcededGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).getElementsContainingText("Média de golos marcados ").get(1).childNode(3).childNode(5).childNode(0).toString().trim();				
				double awayGoalsScoredValue = Double.parseDouble(awayScoredGoals.replaceAll("-", "0"));
				double awayGoalsConcededValue = Double.parseDouble(awayConcededGoals.replaceAll("-", "0"));
				double homeGoalsScoredValue = Double.parseDouble(homeScoredGoals.replaceAll("-", "0"));
				double homeGoalsConcededValue = Double.parseDouble(homeConcededGoals.replaceAll("-", "0"));

				double homeGoalsAvg = homeGoalsScoredValue + homeGoalsConcededValue;
				double awayGoalsAvg = awayGoalsScoredValue + awayGoalsConcededValue;

				String homeJogosSemSofrer = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(7).childNode(3).childNode(0).toString();				
				String homeJogosSemMarcar = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(9).childNode(3).childNode(0).toString();				
				String homeJogosOver = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(11).childNode(3).childNode(0).toString();				
				String homeJogosUnder = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(13).childNode(3).childNode(0).toString();				

				String awayJogosSemSofrer = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(7).childNode(3).childNode(0).toString();				
				String awayJogosSemMarcar = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(9).childNode(3).childNode(0).toString();				
				String awayJogosOver = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(11).childNode(3).childNode(0).toString();				
				String awayJogosUnder = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(13).childNode(3).childNode(0).toString();				

				matchOutcomeMap.put("média golos marcados home team", homeGoalsScoredValue);
				matchOutcomeMap.put("média golos sofridos home team", homeGoalsConcededValue);

				matchOutcomeMap.put("média golos marcados away team", awayGoalsScoredValue);
				matchOutcomeMap.put("média golos sofridos away team", awayGoalsConcededValue);

				matchOutcomeMap.put("média golos marcados + sofridos home team", Utils.beautifyDoubleValue(homeGoalsAvg));
				matchOutcomeMap.put("média golos marcados + sofridos away team", Utils.beautifyDoubleValue(awayGoalsAvg));

				matchOutcomeMap.put("jogos sem sofrer home team", homeJogosSemSofrer.replaceAll("-", "0"));
				matchOutcomeMap.put("jogos sem marcar home team", homeJogosSemMarcar.replaceAll("-", "0"));
				matchOutcomeMap.put("percentagem jogos over home team", homeJogosOver.replaceAll("-", "0"));
				matchOutcomeMap.put("percentagem jogos under home team", homeJogosUnder.replaceAll("-", "0"));

				matchOutcomeMap.put("jogos sem sofrer away team", awayJogosSemSofrer.replaceAll("-", "0"));
				matchOutcomeMap.put("jogos sem marcar away team", awayJogosSemMarcar.replaceAll("-", "0"));
				matchOutcomeMap.put("percentagem jogos over away team", awayJogosOver.replaceAll("-", "0"));
				matchOutcomeMap.put("percentagem jogos under away team", awayJogosUnder.replaceAll("-", "0"));

				matchOutcomeMap.put("h2h rate", h2hOverRate);

				// The home and away recent-results tables sit at fixed child paths under
				// ultimos_resultados. Their children with a class attribute are the match rows.
				List<Node> homeLastResults = statsDocument.getElementsByAttributeValue("id", "ultimos_resultados").get(0).childNode(1).childNode(1).childNode(2).childNode(1).childNode(3).childNode(3).childNodes().stream().filter(n -> n.hasAttr("class")).collect(Collectors.toList());
				List<Node> awayLastResults = statsDocument.getElementsByAttributeValue("id", "ultimos_resultados").get(0).childNode(1).childNode(1).childNode(2).childNode(3).childNode(3).childNode(3).childNodes().stream().filter(n -> n.hasAttr("class")).collect(Collectors.toList());

				List<String> homeLast5Form = new ArrayList<>();
				List<String> awayLast5Form = new ArrayList<>();

				// Reads the first five rows. A class containing win, draw or lose adds W, D or L,
				// and any other class adds nothing, so a form list can hold fewer than five
				// entries. Fewer than five rows throws and drops the match.
				for(int i = 0; i < 5; i++) {

					String homeResult = homeLastResults.get(i).childNode(7).attr("class");
					String awayResult = awayLastResults.get(i).childNode(7).attr("class");

					if(homeResult.contains("win")) {
						homeLast5Form.add("W");
					}else if(homeResult.contains("draw")) {
						homeLast5Form.add("D");
					}else if(homeResult.contains("lose")) {
						homeLast5Form.add("L");
					}

					if(awayResult.contains("win")) {
						awayLast5Form.add("W");
					}else if(awayResult.contains("draw")) {
						awayLast5Form.add("D");

					}else if(awayResult.contains("lose")) {
						awayLast5Form.add("L");
					}
				}

				// Form lists are stored as their toString text, such as "[W, D, L, W, W]".
				matchOutcomeMap.put("home form", homeLast5Form.toString());
				matchOutcomeMap.put("away form", awayLast5Form.toString());

				// When an odds_MO table exists, children 3 and 7 of its first row give the two
				// sides' odds. Without the table both keys are absent.
				Elements oddsTable = statsDocument.getElementsByAttributeValueContaining("class", "odds_MO");

				if(oddsTable.size() > 0) {
					String v1Odd = oddsTable.get(0).childNode(3).childNode(1).childNode(3).childNode(1).childNode(0).toString().trim();
					String v2Odd = oddsTable.get(0).childNode(3).childNode(1).childNode(7).childNode(1).childNode(0).toString().trim();
					matchOutcomeMap.put("v1 odd", v1Odd);
					matchOutcomeMap.put("v2 odd", v2Odd);
				}

				returnMapList.add(matchOutcomeMap);				

			} catch(Exception e) {

				// A failing row is logged together with the fields gathered so far and is left out
				// of the result.
				log.error(e.toString());
				log.error(matchOutcomeMap.toString());

			}
		}

		return returnMapList;
	}


	/**
	 * Scans the live-scores listing with the caller's WebDriver for in-play matches in allowed
	 * leagues that are at half-time or between minutes 40 and 60. Returns "Home Vs Away" for those
	 * still 0-0 at half-time whose statistics meet the over thresholds.
	 */
	@SneakyThrows
	public List<String> getLiveHTNilFromAcademia(WebDriver driver) {

		List<String> allowedLeagues = Arrays.asList("psl",
				"1st-division",
				"superliga",
				"bundesliga",
				"2-bundesliga",
				"3-liga",
				"ligue-1",
				"girabola",
				"pro-league",
				"primera-division",
				"primera-nacional",
				"premier-league",
				"a-league",
				"1-liga",
				"premyer-liqa",
				"first-division-b",
				"1-division",
				"premier-liga",
				"serie-a",
				"serie-b",
				"serie-c",
				"a-pfg",
				"b-pfg",
				"canadian-championship",
				"stars-league",
				"primera-b",
				"primera-a",
				"1-hnl",
				"2-hnl",
				"arabian-gulf-league",
				"liga-pro",
				"premiership",
				"championship",
				"super-liga",
				"2-liga",
				"1-snl",
				"2-snl",
				"segunda-division",
				"segunda-b",
				"mls",
				"meistriliiga",
				"esiliiga-a",
				"veikkausliiga",
				"ligue-2",
				"national",
				"super-league",
				"football-league",
				"liga-nacional",
				"nb-i",
				"i-league",
				"liga-1",
				"persion-gulf-pro-league",
				"iraqi-league",
				"urvalsdeild",
				"ligat-haal",
				"liga-leumit",
				"j1-league",
				"j2-league",
				"virsliga",
				"a-lyga",
				"national-division",
				"liga-mx",
				"mocambola",
				"divizia-nationala",
				"npfl",
				"eliteserien",
				"national-league",
				"eredivisie",
				"eerste-divisie",
				"lpf",
				"division-profesional",
				"ekstraklasa",
				"i-liga",
				"liga-portugal-bwin",
				"segunda-liga",
				"czech-liga",
				"k-league-1",
				"k-league-2",
				"premier-division",
				"liga-i",
				"liga-ii",
				"csl",
				"super-liga",
				"allsvenskan",
				"superettan",
				"challenge-league",
				"thai-league-1",
				"vleague-1",
				"campeonato-nacional");


		// This method always loads the same live-scores page on the caller's driver and never
		// quits it.
		driver.get("https://www.academiadasapostas.com/stats/livescores/");

		WebElement moreMatchesBtn = driver.findElement(By.id("fh_main_tab"));		
		List<WebElement> footer = moreMatchesBtn.findElements(By.className("footer"));		

		boolean moreToLoad = footer.size() > 0;

		// keep clicking the footer until every match is loaded
		while(moreToLoad) {
			footer.get(0).click();
			footer.clear();

			Thread.sleep(4000);
			moreMatchesBtn = driver.findElement(By.id("fh_main_tab"));		
			footer = moreMatchesBtn.findElements(By.className("footer"));	

			moreToLoad = footer.size() > 0;
		}

		Document document = Jsoup.parse(driver.getPageSource());

		// Each live match is found through its status cell, whose class equals "status
		// gameinlive". The cell's parent is the match row.
		Elements allLiveMatches = document.getElementsByAttributeValue("class", "status gameinlive");
		List<String> returnMapList = new ArrayList<>();

		int count = 1;

		for ( Element liveMatchChild : allLiveMatches) {

			log.info("status: " + count++ + "/" + allLiveMatches.size());

			Element match = liveMatchChild.parent(); 						
			String matchStatsURL = match.getElementsByAttributeValue("class", "stats").get(0).childNode(1).attr("href");
			String homeTeam = match.childNode(9).childNode(1).childNode(0).toString();
			String awayTeam = match.childNode(13).childNode(1).childNode(0).toString();

			String matchLeague = matchStatsURL.split("/")[6];

			// The game_running text is either "Intervalo" or a minute number. Any other text fails
			// the parse below, is logged, and leaves the match as a non-candidate.
			String matchLiveStatus = match.getElementsByAttributeValueContaining("class", "game_running").get(0).childNode(0).toString().trim();
			boolean isPreCandidateMatch = false;

			// candidates are matches at half-time or between minutes 40 and 60
			if(matchLiveStatus.equals("Intervalo")) {
				isPreCandidateMatch = true;
			} else {
				try {
					int matchCurrentTime = Integer.parseInt(matchLiveStatus);

					// Minutes 40 and 60 are both included.
					if(matchCurrentTime <= 60 && matchCurrentTime >= 40) {
						isPreCandidateMatch = true;
					}

				} catch (Exception e) {
					log.error(e.toString());
				}

			}

			// A listed league and a candidate status are both required before any page is fetched.
			if(!allowedLeagues.contains(matchLeague)  || !isPreCandidateMatch){
				continue;
			}			

			Document statsDocument = null;
			try {
				statsDocument = Jsoup.connect(matchStatsURL).get();
			} catch (IOException e1) {
				log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
				log.error(e1.toString());
			}

			Document liveDocument = null;
			try {
				liveDocument = Jsoup.connect(matchStatsURL + "/live").get();
			} catch (IOException e1) {
				log.error("erro ao tentar conectar com Jsoup -> {}", e1.getMessage());
				log.error(e1.toString());
			}

			try {						
				// A row whose fs_A or fs_B cell is not numeric throws here and is skipped by the
				// catch.
				int homeScore = Integer.parseInt(match.getElementsByAttributeValue("class", "fs_A").get(0).childNode(0).toString().trim());
				int awayScore = Integer.parseInt(match.getElementsByAttributeValue("class", "fs_B").get(0).childNode(0).toString().trim());


				List<Element> h2hMatches = statsDocument.getElementById("show_h2h").getElementsByTag("tr").stream().filter(e -> 
				e.attributes().get("class").equals("even") || e.attributes().get("class").equals("odd")
						).collect(Collectors.toList());

				double numOverH2Hmatches = 0;

				for(Element h2hMatch : h2hMatches) {

					String[] h2hMatchResult = {};
					if(h2hMatch.getElementsByAttributeValueContaining("class", "stat").size() > 0) {
						h2hMatchResult = h2hMatch.getElementsByAttributeValueContaining("class", "stat").get(0).childNode(1).childNode(0).toString().split("-");

					} 

					if(h2hMatchResult.length == 2) {

						if(Integer.parseInt(h2hMatchResult[0]) + Integer.parseInt(h2hMatchResult[1]) >= 3) {
							numOverH2Hmatches++;
						}
					}
				}

				// The rate is computed as in getAllStatsFromAcademia, with blank head-to-head rows
				// counted only in the denominator.
				double h2hOverRate = Utils.beautifyDoubleValue(((100 * numOverH2Hmatches) / h2hMatches.size()));

				String homeScoredGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).getElementsContainingText("Média de golos marcados ").get(1).childNode(1).childNode(3).childNode(0).toString().trim();				
				String homeConcededGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).getElementsContainingText("Média de golos marcados ").get(1).childNode(3).childNode(3).childNode(0).toString().trim();				
				String awayScoredGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).getElementsContainingText("Média de golos marcados ").get(1).childNode(1).childNode(5).childNode(0).toString().trim();				
				String awayConcededGoals = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).getElementsContainingText("Média de golos marcados ").get(1).childNode(3).childNode(5).childNode(0).toString().trim();				
				double awayGoalsScoredValue = Double.parseDouble(awayScoredGoals.replaceAll("-", "0"));
				double awayGoalsConcededValue = Double.parseDouble(awayConcededGoals.replaceAll("-", "0"));
				double homeGoalsScoredValue = Double.parseDouble(homeScoredGoals.replaceAll("-", "0"));
				double homeGoalsConcededValue = Double.parseDouble(homeConcededGoals.replaceAll("-", "0"));

				double homeGoalsAvg = homeGoalsScoredValue + homeGoalsConcededValue;
				double awayGoalsAvg = awayGoalsScoredValue + awayGoalsConcededValue;

				String homeJogosSemSofrer = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(7).childNode(3).childNode(0).toString();				
				String homeJogosSemMarcar = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(9).childNode(3).childNode(0).toString();				
				String homeJogosOver = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(11).childNode(3).childNode(0).toString();				
				String homeJogosUnder = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(2).childNode(3).childNode(13).childNode(3).childNode(0).toString();				

				String awayJogosSemSofrer = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(7).childNode(3).childNode(0).toString();				
				String awayJogosSemMarcar = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(9).childNode(3).childNode(0).toString();				
				String awayJogosOver = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(11).childNode(3).childNode(0).toString();				
				String awayJogosUnder = statsDocument.getElementsByAttributeValue("class", "stat-seqs stat-half-padding").get(3).childNode(3).childNode(13).childNode(3).childNode(0).toString();				


				// Only the two over rates are parsed into numbers; the other rate cells are read
				// as text.
				double homeOverRate = Double.parseDouble(homeJogosOver.replaceAll("-", "0").replaceAll("%", ""));
				double awayOverRate = Double.parseDouble(awayJogosOver.replaceAll("-", "0").replaceAll("%", ""));



				// The half-time score comes from the live page, so "0-0" totals 0.
				String halfTimeGoals = liveDocument.getElementsByAttributeValueContaining("class", "ht-score").get(0).childNode(0).toString();
				int halfTimeTotalGoals = Integer.parseInt(halfTimeGoals.split("-")[0]) + Integer.parseInt(halfTimeGoals.split("-")[1]);

				// A candidate needs no half-time goals, an over rate of 70 or more on either side,
				// a mean goal total of at least 3 and a head-to-head over rate of at least 65.
				if(halfTimeTotalGoals == 0) {
					if(homeOverRate >= 70 || awayOverRate >= 70) {
						if((homeGoalsAvg + awayGoalsAvg)/2 >= 3) {
							if(h2hOverRate >= 65) {						
								returnMapList.add(String.format("%s Vs %s", homeTeam, awayTeam));

							}
						}
					}


				}

			} catch(Exception e) {

				log.error(e.toString());

			}
		}


		return returnMapList;
	}




/**
 * Opens an odds page in headless Chrome and switches it to the over/under view through the page's
 * own script, then scrolls until the height stops growing. Reads the average odds row for the 2.5
 * line. Returns the over odd when overUnder is above 2.5, otherwise the under odd.
 */
@SneakyThrows
private double getOverUnder25Odd(String url, Double overUnder) {


		// Each call starts and quits its own browser, so callers that loop over matches pay one
		// browser start per lookup.
		WebDriverManager.chromedriver().setup();

		final ChromeOptions options = new ChromeOptions();
		options.addArguments("--no-sandbox");
		options.setAcceptInsecureCerts(true);
		options.setHeadless(true);


		ChromeDriver driver = new ChromeDriver(options);

		driver.manage().window().setPosition(new Point(-4000, 0));
		// The page is loaded before the script runs. The script receives split("/")[5] of the
		// relative url, which for a path starting with "/" is its fifth segment.
		driver.get("http://www.betexplorer.com" + url);

		((JavascriptExecutor) driver).executeScript("match_change_bettype(1, '" + url.split("/")[5] + "', 'ou', 'soccer'); return false;");

		JavascriptExecutor js = (JavascriptExecutor) driver;

		// scroll until the page height stops growing
		try {
			// Each pass waits one second before measuring again, and one unchanged measurement
			// ends the loop.
			long lastHeight = ((Number) js.executeScript("return document.body.scrollHeight")).longValue();

			while (true) {
				((JavascriptExecutor) driver).executeScript("window.scrollTo(0, document.body.scrollHeight);");

				Thread.sleep(1000);

				long newHeight = ((Number) js.executeScript("return document.body.scrollHeight")).longValue();
				if (newHeight == lastHeight) {
					break;
				}
				lastHeight = newHeight;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		Document document = Jsoup.parse(driver.getPageSource());

		driver.close();

		driver.quit();

		// Keeps the parameter cells whose text is exactly "2.5". The last one is taken, and two
		// parents up, its next sibling element is read as the average row.
		List<Element> over25Bookers =  document.getElementsByAttributeValueContaining("class", "table-main__doubleparameter").stream().filter(t -> t.childNode(0).toString().equals("2.5")).collect(Collectors.toList());
		Element avgOddsRow = over25Bookers.get(over25Bookers.size() - 1).parent().parent().nextElementSibling();


		// The caller's predictions are at least 3.5 or at most 1.5, so 3.6 reads child 2 and 1.2
		// reads child 3.
		if(overUnder > 2.5) {
			return Double.parseDouble(avgOddsRow.childNode(1).childNode(2).childNode(0).toString().trim());
		}else {
			return Double.parseDouble(avgOddsRow.childNode(1).childNode(3).childNode(0).toString().trim());
		}
	}

/**
 * Loads a fixtures page in headless Chrome and scrolls it fully. Returns the matches where the
 * home side is placed 5th or higher and the two positions differ by 7 or more, each with both
 * names and the home-win odd.
 */
public List<Map<String,String>> getHomeSuperFavoritesMatches(String url) {

	WebDriverManager.chromedriver().setup();

	final ChromeOptions options = new ChromeOptions();
	options.addArguments("--no-sandbox");
	options.setAcceptInsecureCerts(true);
	options.setHeadless(true);


	ChromeDriver driver = new ChromeDriver(options);

	driver.manage().window().setPosition(new Point(-4000, 0));
	driver.get(url);

	JavascriptExecutor js = (JavascriptExecutor) driver;

	// scroll until the page height stops growing
	try {
		// Same scroll-until-stable loop as the odds lookup, with a two-second pause per pass.
		long lastHeight = ((Number) js.executeScript("return document.body.scrollHeight")).longValue();

		while (true) {
			((JavascriptExecutor) driver).executeScript("window.scrollTo(0, document.body.scrollHeight);");

			Thread.sleep(2000);

			long newHeight = ((Number) js.executeScript("return document.body.scrollHeight")).longValue();
			if (newHeight == lastHeight) {
				break;
			}
			lastHeight = newHeight;
		}
	} catch (InterruptedException e) {
		e.printStackTrace();
	}

	Document document = Jsoup.parse(driver.getPageSource());

	driver.close();
	driver.quit();

	// Every element whose id contains "game_" is a match. Its names come from the home and away
	// parts of its game_hover_info element.
	Elements allMatches = document.getElementsByAttributeValueContaining("id", "game_");
	List<Map<String,String>> returnMapList = new ArrayList<>();

	for ( Element match : allMatches) {

		HashMap<String, String> matchOutcomeMap = new LinkedHashMap<>();

		Element homeElement = match.getElementsByAttributeValueContaining("class", "game_hover_info").get(0).getElementsByAttributeValueContaining("class", "home").get(0);
		Element awayElement = match.getElementsByAttributeValueContaining("class", "game_hover_info").get(0).getElementsByAttributeValueContaining("class", "away").get(0);

		// The home name is the last child of its cell and the away name the first, so the position
		// is read from child 0 of the home cell and child 1 of the away cell.
		String homeTeam = (homeElement.childNode(homeElement.childNodeSize() - 1).toString().trim());
		String awayTeam = (awayElement.childNode(0).toString().trim());

		// A home cell with a single child carries no position, so the match is skipped.
		if(homeElement.childNodeSize() > 1) {
			try {
				// Positions are bracketed numbers, so "[3]" gives 3.
				int homeTeamPosition = Integer.parseInt(homeElement.childNode(0).childNode(0).toString().replaceAll("\\[", "").replaceAll("\\]", "").trim());
				int awayTeamPosition = Integer.parseInt(awayElement.childNode(1).childNode(0).toString().replaceAll("\\[", "").replaceAll("\\]", "").trim());

				// Home 2 and away 12 differ by 10 and qualify; home 3 and away 9 differ by 6 and
				// do not. A home team placed 6th never qualifies.
				if(homeTeamPosition <= 5 && Math.abs(homeTeamPosition - awayTeamPosition) >= 7) {

					// Child 1 of the first godds cell is read as the home-win odd.
					String homeWinOdd = match.getElementsByAttributeValueContaining("class", "godds").get(0).childNode(1).childNode(0).toString().trim();

					matchOutcomeMap.put("homeTeam", homeTeam);
					matchOutcomeMap.put("awayTeam", awayTeam);	
					matchOutcomeMap.put("homeWinOdd", homeWinOdd);
					returnMapList.add(matchOutcomeMap);

				}

			} catch(Exception e) {
				// A row that cannot be parsed is logged with its text and skipped.
				log.info(match.text());
				log.error(e.toString());
			}
		}
	}

	return returnMapList;
}

/**
 * Loads a fixtures page in headless Chrome and scrolls it fully. For each league block whose name
 * mentions no cup, returns the matches whose two league positions differ by at most 2, with the
 * league name attached.
 */
@SneakyThrows
public List<Map<String,String>> getBTTSMatches(String url) {

	WebDriverManager.chromedriver().setup();

	final ChromeOptions options = new ChromeOptions();
	options.addArguments("--no-sandbox");
	options.setAcceptInsecureCerts(true);
	options.setHeadless(true);


	ChromeDriver driver = new ChromeDriver(options);

	driver.manage().window().setPosition(new Point(-4000, 0));
	driver.get(url);

	JavascriptExecutor js = (JavascriptExecutor) driver;

	// scroll until the page height stops growing
	try {
		long lastHeight = ((Number) js.executeScript("return document.body.scrollHeight")).longValue();

		while (true) {
			((JavascriptExecutor) driver).executeScript("window.scrollTo(0, document.body.scrollHeight);");

			Thread.sleep(2000);

			long newHeight = ((Number) js.executeScript("return document.body.scrollHeight")).longValue();
			if (newHeight == lastHeight) {
				break;
			}
			lastHeight = newHeight;
		}
	} catch (InterruptedException e) {
		e.printStackTrace();
	}

	Document document = Jsoup.parse(driver.getPageSource());

	driver.close();
	driver.quit();

	List<Map<String,String>> returnMapList = new ArrayList<>();


	// Elements whose class contains "league" are treated as league blocks. Each block's name sits
	// at a fixed child path.
	Elements allLeagues = document.getElementsByAttributeValueContaining("class", "league");

	for ( Element league : allLeagues) {

		String leagueName = league.childNode(1).childNode(1).childNode(1).childNode(1).childNode(3).childNode(0).toString();

		// Names containing "Cup" or "Copa" skip the whole block. The check is case-sensitive.
		if(leagueName.contains("Cup") || leagueName.contains("Copa")) {
			continue;
		}

		Elements allMatches = league.getElementsByAttributeValueContaining("id", "game_");

			for ( Element match : allMatches) {

				HashMap<String, String> matchOutcomeMap = new LinkedHashMap<>();

				Element homeElement = match.getElementsByAttributeValueContaining("class", "game_hover_info").get(0).getElementsByAttributeValueContaining("class", "home").get(0);
				Element awayElement = match.getElementsByAttributeValueContaining("class", "game_hover_info").get(0).getElementsByAttributeValueContaining("class", "away").get(0);

				String homeTeam = (homeElement.childNode(homeElement.childNodeSize() - 1).toString().trim());
				String awayTeam = (awayElement.childNode(0).toString().trim());

				// Same position parsing as the super-favourites scan, so a home cell with one
				// child is skipped.
				if(homeElement.childNodeSize() > 1) {
					try {
						int homeTeamPosition = Integer.parseInt(homeElement.childNode(0).childNode(0).toString().replaceAll("\\[", "").replaceAll("\\]", "").trim());
						int awayTeamPosition = Integer.parseInt(awayElement.childNode(1).childNode(0).toString().replaceAll("\\[", "").replaceAll("\\]", "").trim());

						// Positions 4 and 6 differ by 2 and qualify; 4 and 7 do not.
						if(Math.abs(homeTeamPosition - awayTeamPosition) <=2) {
							matchOutcomeMap.put("homeTeam", homeTeam);
							matchOutcomeMap.put("awayTeam", awayTeam);	
							matchOutcomeMap.put("leagueName", leagueName);	

							returnMapList.add(matchOutcomeMap);
						}

					} catch(Exception e) {
						log.info(match.text());
						log.error(e.toString());
					}
				}
			}						
		}
	
	return returnMapList;
}

}
