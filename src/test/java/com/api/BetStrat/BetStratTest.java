/*
 * Base for the integration tests: it runs the full Spring context on in-memory H2, with the
 * Telegram API setting pointed at the local machine. StandIn starts once per test class to serve
 * WEB. Each test then begins with no matches or teams and with zeroed strategy totals. The team
 * and match helpers build test rows, and only team saves its row.
 */
package com.api.BetStrat;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.StandIn;

// The real context on an in-memory database, every outside site answered by the stand-in.
@SpringBootTest(properties = { "spring.datasource.url=jdbc:h2:mem:betstrat", "telegram.api-url=http://localhost" })
public abstract class BetStratTest {

	@Autowired
	protected TeamRepository teamRepository;
	@Autowired
	protected MatchRepository matchRepository;
	@Autowired
	protected StrategyRepository strategyRepository;
	@Autowired
	private JdbcTemplate jdbcTemplate;

	// the build's copy of src/test/resources/web, so that a test may change a page for a while
	protected static final Path WEB = Paths.get("target/test-classes/web");

	@BeforeAll
	static void startStandIn() throws Exception {
		// Static and run before any test of each subclass, so StandIn is serving before the first
		// request.
		StandIn.start(WEB);
	}

	@BeforeEach
	void emptyDatabase() {
		// Matches are deleted first because they reference teams; strategy rows are kept and only
		// zeroed, since teams point at their fixed ids.
		jdbcTemplate.execute("DELETE FROM match; DELETE FROM team; UPDATE strategy SET num_teams = 0, num_matches_played = 0, "
				+ "num_overs = 0, num_unders = 0, balance = 0, success_rate = 0, initial_stake = 1");
		// Clears the recorded messages so each test sees only its own.
		StandIn.MESSAGES.clear();
	}

	protected Team team(String name, String url, long strategyId, boolean admin) {
		Team team = new Team();
		team.setName(name);
		team.setUrl(url);
		team.setSeason("2026");
		team.setInitialStake(1.0);
		team.setAdmin(admin);
		// getStrategyById gives null for an unknown id, which would leave the team without a
		// strategy.
		team.setStrategyId(strategyRepository.getStrategyById(strategyId));
		return teamRepository.save(team);
	}

	protected static Match match(String homeTeam, String awayTeam, String date, double odd) {
		Match match = new Match();
		match.setHomeTeam(homeTeam);
		match.setAwayTeam(awayTeam);
		// java.sql.Date.valueOf needs a yyyy-mm-dd string and throws IllegalArgumentException
		// otherwise.
		match.setDate(Date.valueOf(date));
		match.setOdd(odd);
		return match;
	}

}
