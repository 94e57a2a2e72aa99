/*
 * Exercises TeamService against the Spring context and the strategyRepository inherited from
 * BetStratTest. The first test checks that inserting a team records it once against strategy 2 and
 * that rejected inserts leave the strategy's team count unchanged. The second test walks one team
 * through its guarded states: archiving is refused until updateTeamAdmin sets it false, and after
 * archiving, edits are refused while earlier values persist.
 */
package com.api.BetStrat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.ForbiddenException;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.service.TeamService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class TeamServiceTest extends BetStratTest {

	@Autowired
	private TeamService teamService;

	/**
	 * Every team built here has season "2026", which is why the archived name is expected to be
	 * "Benfica_2026".
	 */
	private static Team newTeam(String name, String url) {
		Team team = new Team();
		team.setName(name);
		team.setUrl(url);
		team.setSeason("2026");
		return team;
	}

	@Test
	void insertsACheckedTeamWithTheStrategysStakeOnce() {
		Team team = teamService.insertTeam(newTeam("Benfica", "team/benfica.php"), 2);

		assertEquals(1.0, team.getInitialStake());
		assertFalse(team.isAdmin());
		assertEquals(1, strategyRepository.getStrategyById(2).getNumTeams());
		assertEquals(1, teamService.getAllTeams(2).size());
		// Both a repeat of the same team and an insert with a different URL must throw, and the
		// next assertion confirms neither bumped the count.
		assertThrows(InternalServerErrorException.class, () -> teamService.insertTeam(newTeam("Benfica", "team/benfica.php"), 2));
		assertThrows(InternalServerErrorException.class, () -> teamService.insertTeam(newTeam("Porto", "team/none.php"), 2));
		assertEquals(1, strategyRepository.getStrategyById(2).getNumTeams());
	}

	@Test
	void archivedAndEnabledTeamsAreGuarded() {
		Long id = team("Benfica", "team/benfica.php", 3, true).getId();

		assertThrows(ForbiddenException.class, () -> teamService.archiveTeam(id));
		assertEquals(2.5, teamService.updateTeamInitialStake(id, 2.5).getInitialStake());
		assertFalse(teamService.updateTeamAdmin(id, false).isAdmin());
		assertEquals("Benfica_2026", teamService.archiveTeam(id).getName());
		// Once archived, both updates are forbidden, so the stake stays at the 2.5 set before
		// archiving.
		assertThrows(ForbiddenException.class, () -> teamService.updateTeamAdmin(id, true));
		assertThrows(ForbiddenException.class, () -> teamService.updateTeamInitialStake(id, 1.0));
		assertEquals("Benfica_2026", teamService.getTeamById(id).getName());
		assertEquals(2.5, teamService.getTeamById(id).getInitialStake());
		// the team comes back for a new season: not counted again
		teamService.insertTeam(newTeam("Benfica", "team/benfica.php"), 3);
		assertEquals(0, strategyRepository.getStrategyById(3).getNumTeams());
	}

}
