/*
 * Runs ActivateTeamsTask.execCronn against the StandIn pages and checks which disabled teams it
 * sets to admin, and the single message that lists them. Each team gets a strategy and a page
 * whose recent games hold no win, a win or too few games. The expected set depends on those pages
 * and on the scores answer together, so several teams on no-win pages stay disabled. The second
 * test swaps the scores answer for an HTML page and expects the task to abort before it changes or
 * reports any team.
 */
package com.api.BetStrat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.tasks.ActivateTeamsTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import stubs.StandIn;

class ActivateTeamsTaskTest extends BetStratTest {

	@Autowired
	private ActivateTeamsTask activateTeamsTask;

	@Test
	void enablesTheTeamsOnABadRunAndTellsTelegram() {
		// scores from the data app stand-in; last games from zerozero, fcstats and the scrapper service stand-ins
		String nowin = "team_matches/nowin", win = "team_matches/win", few = "team_matches/few";
		team("Vitoria", nowin, 2, false);
		team("Maritimo", "team/maritimo", 2, false);
		team("Nacional", win, 2, false);
		team("Gil", few, 2, false);
		// This team is on a no-win page yet absent from the expected list, so a winless page alone
		// does not enable a team.
		team("Leixoes", nowin, 2, false);
		// Already admin: it is filtered out of the final check and must not appear in the message.
		team("Live", nowin, 2, true);
		team("Tondela", nowin, 3, false);
		team("Feirense", nowin, 3, false);
		team("Penafiel", win, 3, false);
		team("Mafra", few, 3, false);
		team("Old_2025", nowin, 3, false);
		team("Farense", "gf/nowin", 5, false);
		team("Olhanense", "gf/nowin", 5, false);
		team("Portimonense", "gf/win", 5, false);
		team("Estrela", "gf/few", 5, false);
		// the scrapper service fails on a team it does not know: that team is left out, the others still go on
		team("Unlisted", "gf/unlisted", 5, false);
		team("Unscored", nowin, 3, false);

		// Called directly instead of waiting for its cron trigger.
		activateTeamsTask.execCronn();

		List<String> enabled = List.of("Vitoria", "Maritimo", "Tondela", "Feirense", "Farense", "Olhanense");
		// Only one message is sent: the header, then each enabled team after a line break and a
		// dash, in the order the teams were saved.
		assertEquals(List.of("\u26BD \uD83D\uDC4D teams to ENABLE : \r\n\r\n- " + String.join("\r\n- ", enabled)), StandIn.MESSAGES);
		// Compares names in the order findAll returns them, which must match the save order above.
		assertEquals(enabled, teamRepository.findAll().stream().filter(Team::isAdmin).map(Team::getName)
				.filter(name -> !name.equals("Live")).collect(Collectors.toList()));
	}

	@Test
	void stopsWhenTheDataAppAnswersNoScores() throws IOException {
		team("Vitoria", "team_matches/nowin", 2, false);
		Path scores = WEB.resolve("betstrat-data-app/api/bhd/teams");
		String teams = Files.readString(scores);
		// Any non-score body will do here; the task must fail on it rather than treat it as empty.
		Files.writeString(scores, "<html>Service Unavailable</html>");
		try {
			assertThrows(InternalServerErrorException.class, activateTeamsTask::execCronn);
		} finally {
			// Restored in finally because WEB is shared by every later test, and a failed
			// assertion would otherwise leave the page broken.
			Files.writeString(scores, teams);
		}
		assertTrue(StandIn.MESSAGES.isEmpty());
		// The only team saved stays disabled.
		assertFalse(teamRepository.findAll().get(0).isAdmin());
	}

}
