/*
 * Runs nightly: it fetches scored team analyses as a JSON array over HTTP, then checks every team
 * that is not admin, has no "_" in its name and has strategy id 2, 3 or 5 against the rules for
 * its id. Each rule finds the team's entry by name, reads the number inside the parentheses of its
 * score string, and uses that number with the "ACCEPTABLE" or "EXCEL" label to choose how many
 * recent matches ScrappingService fetches. If none of those matches was a hit for the strategy,
 * the team's admin flag is set, the team is saved and its name is collected. All collected names
 * are then sent in one Telegram message. run is static and takes its repository and array as
 * arguments, so it can be called without the schedule.
 */
package com.api.BetStrat.tasks;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.exception.NoNextMatchException;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.ScrappingService;
import com.api.BetStrat.util.TelegramBotNotifications;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ActivateTeamsTask {

	private final static Logger log = LoggerFactory.getLogger(ActivateTeamsTask.class);
	private final static Logger LOGGER = LoggerFactory.getLogger(ActivateTeamsTask.class);
	/**
	 * One HTTP client serves the bean for its lifetime and is reused by each fetch.
	 */
	private final CloseableHttpClient httpClient = HttpClients.createDefault();

	/**
	 * The six cron fields are second 0, minute 0, hour 3, every day, in Lisbon time.
	 */
	@Scheduled(cron = "0 0 3 * * *", zone = "Europe/Lisbon")
	public void execCronn() {

		// The analyses are fetched before any team is checked, so an HTTP or parse failure throws
		// before anything is saved.
		JSONArray analysedTeams = getAnalysedTeams();
		run(teamRepository, analysedTeams);

	}

	/**
	 * Field injection feeds execCronn only; run is static and receives the repository as a
	 * parameter.
	 */
	@Autowired
	private TeamRepository teamRepository;

	@SneakyThrows
	public static void run(TeamRepository teamRepository, JSONArray analysedTeamsList) throws NoNextMatchException {

		LOGGER.info("ActivateTeamsTask() at " + Instant.now().toString());
		// Admin teams are skipped, so a team enabled by an earlier run is not checked again while
		// its flag stays set.
		List<Team> teams = teamRepository.findAll().stream()
				.filter(t -> (t.getStrategyId().getId() == 2L || t.getStrategyId().getId() == 3L
						|| t.getStrategyId().getId() == 5L) && !t.isAdmin() && !t.getName().contains("_"))
				.collect(Collectors.toList());

		List<String> teamsToEnable = new ArrayList<String>();

		// Each team is handled by at most one rule, chosen by its strategy id; the three ids match
		// the filter above.
		for (Team team : teams) {

			LOGGER.info("Analysing last N matches for " + team.getName());

			if (team.getStrategyId().getId() == 2L) {
				teamsToEnable.addAll(euroHandicapActivationRules(team, teamRepository, analysedTeamsList));
			} else if (team.getStrategyId().getId() == 3L) {
				teamsToEnable.addAll(drawsHunterActivationRules(team, teamRepository, analysedTeamsList));
			} else if (team.getStrategyId().getId() == 5L) {
				teamsToEnable.addAll(goalsFestActivationRules(team, teamRepository, analysedTeamsList));
			}

		}

		// Names are joined one per line after "- "; with no names the message is still sent and
		// ends in a bare "- ".
		String telegramMessage = String.format("⚽ 👍 teams to ENABLE : \r\n\r\n- %s",
				StringUtils.join(teamsToEnable, "\r\n- "));
		
		Thread.sleep(1000L);
		TelegramBotNotifications.sendToTelegram(telegramMessage);

	}

	/**
	 * Enables a team of strategy 2 when its recent results contain neither "+1" nor "+2".
	 */
	@SneakyThrows
	private static List<String> euroHandicapActivationRules(Team team, TeamRepository teamRepository,
			JSONArray analysedTeamsList) {

		String marginWinsScore = null;
		ScrappingService scrappingService = new ScrappingService();
		List<String> teamsToEnable = new ArrayList<String>();

		// Linear search by exact name; the first entry that matches wins. If no entry matches, the
		// score stays null and nothing is enabled. getString throws a JSONException when a key is
		// missing.
		for (int j = 0; j < analysedTeamsList.length(); j++) {
			JSONObject analysedTeamObj = (JSONObject) analysedTeamsList.get(j);
			if (analysedTeamObj.getString("name").equals(team.getName())) {
				marginWinsScore = analysedTeamObj.getString("marginWinsScore");
				break;
			}
		}

		// The points are the text between the first "(" and the first ")", so a score containing
		// "(72)" gives 72; a ")" must come after the "(" or substring throws.
		if (marginWinsScore != null && marginWinsScore.contains("(")) {
			double marginWinsScorePoints = Double.parseDouble(
					marginWinsScore.substring(marginWinsScore.indexOf('(') + 1, marginWinsScore.indexOf(')')));

			// ACCEPTABLE with 70 or more points needs 3 recent matches; if that test fails, an
			// EXCEL label at any score needs only 2. ACCEPTABLE below 70 without EXCEL enables
			// nothing.
			if (marginWinsScorePoints >= 70 && marginWinsScore.contains("ACCEPTABLE")) {

				List<Match> lastNMatches = scrappingService.getLastNMatchesOrchestrator(team, 3);

				// If the scraper returns null or fewer matches than asked for, the team is left as
				// it is and the rule returns early.
				if (lastNMatches == null || lastNMatches.size() < 3) {
					LOGGER.info(team.getName()
							+ " hasn't played 3 matches yet or one of the last two matches were postponned/cancelled");
					return teamsToEnable;
				}
				List<String> lastMatchesResultsList = lastNMatches.stream().map(Match::getFTresult)
						.collect(Collectors.toList());

				// The results are compared as whole strings, so only entries equal to "+1" or "+2"
				// count as hits.
				if (!lastMatchesResultsList.contains("+1") && !lastMatchesResultsList.contains("+2")) {

					LOGGER.info("Enabling " + team.getName() + " after " + lastMatchesResultsList.size()
							+ " matches bad sequence...");
					teamsToEnable.add(team.getName());
					// Setting the admin flag and saving it marks the team as enabled and keeps it
					// out of the next run's filter.
					team.setAdmin(true);
					teamRepository.save(team);
				}
			} else if (marginWinsScore.contains("EXCEL")) {

				List<Match> lastNMatches = scrappingService.getLastNMatchesOrchestrator(team, 2);

				if (lastNMatches == null || lastNMatches.size() < 2) {
					LOGGER.info(team.getName()
							+ " hasn't played 2 matches yet or one of the last two matches were postponned/cancelled");
					return teamsToEnable;
				}

				List<String> lastMatchesResultsList = lastNMatches.stream().map(Match::getFTresult)
						.collect(Collectors.toList());

				if (!lastMatchesResultsList.contains("+1") && !lastMatchesResultsList.contains("+2")) {

					LOGGER.info("Enabling " + team.getName() + " after " + lastMatchesResultsList.size()
							+ " matches bad sequence...");
					teamsToEnable.add(team.getName());
					team.setAdmin(true);
					teamRepository.save(team);
				}
			}

		}

		return teamsToEnable;

	}

	/**
	 * Same flow as the strategy 2 rule with the drawsHunterScore key: enables a strategy 3 team
	 * when none of its last 3 (ACCEPTABLE, 70 or more) or 2 (EXCEL) results equals "X".
	 */
	@SneakyThrows
	private static List<String> drawsHunterActivationRules(Team team, TeamRepository teamRepository,
			JSONArray analysedTeamsList) {

		ScrappingService scrappingService = new ScrappingService();
		List<String> teamsToEnable = new ArrayList<String>();

		String drawsHunterScore = null;

		for (int j = 0; j < analysedTeamsList.length(); j++) {
			JSONObject analysedTeamObj = (JSONObject) analysedTeamsList.get(j);
			if (analysedTeamObj.getString("name").equals(team.getName())) {
				drawsHunterScore = analysedTeamObj.getString("drawsHunterScore");
				break;
			}
		}

		if (drawsHunterScore != null && drawsHunterScore.contains("(")) {
			double drawsHunterScorePoints = Double.parseDouble(
					drawsHunterScore.substring(drawsHunterScore.indexOf('(') + 1, drawsHunterScore.indexOf(')')));

			if (drawsHunterScorePoints >= 70 && drawsHunterScore.contains("ACCEPTABLE")) {

				List<Match> lastNMatches = scrappingService.getLastNMatchesOrchestrator(team, 3);
				if (lastNMatches == null || lastNMatches.size() < 3) {
					LOGGER.info(team.getName()
							+ " hasn't played 3 matches yet or one of the last two matches were postponned/cancelled");
					return teamsToEnable;
				}

				List<String> lastMatchesResultsList = lastNMatches.stream().map(Match::getFTresult)
						.collect(Collectors.toList());

				// Only results equal to "X" count as hits; any other value counts as a miss.
				if (!lastMatchesResultsList.contains("X")) {

					LOGGER.info("Enabling " + team.getName() + " after " + lastMatchesResultsList.size()
							+ " matches bad sequence...");
					teamsToEnable.add(team.getName());
					team.setAdmin(true);
					teamRepository.save(team);

				}
			} else if (drawsHunterScore.contains("EXCEL")) {

				List<Match> lastNMatches = scrappingService.getLastNMatchesOrchestrator(team, 2);
				if (lastNMatches == null || lastNMatches.size() < 2) {
					LOGGER.info(team.getName()
							+ " hasn't played 2 matches yet or one of the last two matches were postponned/cancelled");
					return teamsToEnable;
				}

				List<String> lastMatchesResultsList = lastNMatches.stream().map(Match::getFTresult)
						.collect(Collectors.toList());

				if (!lastMatchesResultsList.contains("X")) {

					LOGGER.info("Enabling " + team.getName() + " after " + lastMatchesResultsList.size()
							+ " matches bad sequence...");
					teamsToEnable.add(team.getName());
					team.setAdmin(true);
					teamRepository.save(team);
				}
			}

		}

		return teamsToEnable;

	}

	/**
	 * Same flow with the goalsFestScore key, a higher bar of 80 points and longer windows: 4
	 * matches for ACCEPTABLE and 3 for EXCEL.
	 */
	@SneakyThrows
	private static List<String> goalsFestActivationRules(Team team, TeamRepository teamRepository,
			JSONArray analysedTeamsList) {

		ScrappingService scrappingService = new ScrappingService();
		List<String> teamsToEnable = new ArrayList<String>();

		String goalsFestScore = null;

		for (int j = 0; j < analysedTeamsList.length(); j++) {
			JSONObject analysedTeamObj = (JSONObject) analysedTeamsList.get(j);
			if (analysedTeamObj.getString("name").equals(team.getName())) {
				goalsFestScore = analysedTeamObj.getString("goalsFestScore");
				break;
			}
		}

		if (goalsFestScore != null && goalsFestScore.contains("(")) {
			double goalsFestScorePoints = Double.parseDouble(
					goalsFestScore.substring(goalsFestScore.indexOf('(') + 1, goalsFestScore.indexOf(')')));

			if (goalsFestScorePoints >= 80 && goalsFestScore.contains("ACCEPTABLE")) {

				List<Match> lastNMatches = scrappingService.getLastNMatchesOrchestrator(team, 4);

				if (lastNMatches == null || lastNMatches.size() < 4) {
					LOGGER.info(team.getName()
							+ " hasn't played 4 matches yet or one of the last two matches were postponned/cancelled");
					return teamsToEnable;
				}

				List<String> lastMatchesResultsList = lastNMatches.stream().map(Match::getFTresult)
						.collect(Collectors.toList());

				// a goals fest: both teams score and more than 2 goals in total
				Predicate<String> homeGoalsCondition = m -> (Integer.parseInt(m.split(":")[0])) > 0;
				// These predicates read each result as "home:away" integers; a value in another
				// form throws NumberFormatException and ends the whole run.
				Predicate<String> awayGoalsCondition = m -> (Integer.parseInt(m.split(":")[1])) > 0;
				Predicate<String> totalGoalsCondition = m -> (Integer.parseInt(m.split(":")[0]) + Integer.parseInt(m.split(":")[1])) > 2;
				// A result is a hit only if all three tests pass: "2:1" is a hit, while "1:1" (2
				// goals) and "3:0" (no away goal) are not.
				Predicate<String> goalsFestConditions = totalGoalsCondition.and(homeGoalsCondition)
						.and(awayGoalsCondition);

				// The team is enabled only when none of the fetched results is a hit, e.g. "1:0",
				// "0:0", "1:1" and "4:0".
				if (!lastMatchesResultsList.stream().anyMatch(goalsFestConditions)) {

					LOGGER.info("Enabling " + team.getName() + " after " + lastMatchesResultsList.size()
							+ " matches bad sequence...");
					teamsToEnable.add(team.getName());
					team.setAdmin(true);
					teamRepository.save(team);

				}
			} else if (goalsFestScore.contains("EXCEL")) {

				List<Match> lastNMatches = scrappingService.getLastNMatchesOrchestrator(team, 3);
				if (lastNMatches == null || lastNMatches.size() < 3) {
					LOGGER.info(team.getName()
							+ " hasn't played 3 matches yet or one of the last two matches were postponned/cancelled");
					return teamsToEnable;
				}

				List<String> lastMatchesResultsList = lastNMatches.stream().map(Match::getFTresult)
						.collect(Collectors.toList());

				Predicate<String> homeGoalsCondition = m -> (Integer.parseInt(m.split(":")[0])) > 0;
				Predicate<String> awayGoalsCondition = m -> (Integer.parseInt(m.split(":")[1])) > 0;
				Predicate<String> totalGoalsCondition = m -> (Integer.parseInt(m.split(":")[0]) + Integer.parseInt(m.split(":")[1])) > 2;
				Predicate<String> goalsFestConditions = totalGoalsCondition.and(homeGoalsCondition)
						.and(awayGoalsCondition);

				if (!lastMatchesResultsList.stream().anyMatch(goalsFestConditions)) {

					LOGGER.info("Enabling " + team.getName() + " after " + lastMatchesResultsList.size()
							+ " matches bad sequence...");
					teamsToEnable.add(team.getName());
					team.setAdmin(true);
					teamRepository.save(team);
				}
			}

		}

		return teamsToEnable;

	}

	/**
	 * Sends one GET to the data service and parses the body as a JSON array; it returns null when
	 * the response has no body.
	 */
	private JSONArray getAnalysedTeams() {
		// Get all teams with score from betstrat-data-app
		
		HttpGet request = new HttpGet("http://betstrat-data-app:8090//api/bhd/teams");

		JSONArray historicAnalysedTeamsObj = null;

		// Try-with-resources closes each response, while the shared client stays open for the next
		// run.
		try (CloseableHttpResponse response = httpClient.execute(request)) {

			HttpEntity entity = response.getEntity();

			// The status line is only logged; the body is parsed whatever the status code.
			LOGGER.info("Response from HistoricData API: " + response.getStatusLine().toString());

			if (entity != null) {
				// parse the body as a JSON array
				String result = EntityUtils.toString(entity);
				historicAnalysedTeamsObj = new JSONArray(result);
			}

		} catch (IOException e) {
			// Read and parse failures are both rethrown as InternalServerErrorException carrying
			// the original message.
			throw new InternalServerErrorException("Error getting the analysed teams: " + e.getMessage());
		} catch(JSONException e) {
			throw new InternalServerErrorException("Error getting the analysed teams: " + e.getMessage());
		}

		return historicAnalysedTeamsObj;
	}

}
