package com.api.BetStrat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.api.BetStrat.entity.Team;
import com.api.BetStrat.tasks.ActivateTeamsTask;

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
		team("Leixoes", nowin, 2, false);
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
		team("Unscored", nowin, 3, false);

		activateTeamsTask.execCronn();

		List<String> enabled = List.of("Vitoria", "Maritimo", "Tondela", "Feirense", "Farense", "Olhanense");
		assertEquals(List.of("\u26BD \uD83D\uDC4D teams to ENABLE : \r\n\r\n- " + String.join("\r\n- ", enabled)), StandIn.MESSAGES);
		assertEquals(enabled, teamRepository.findAll().stream().filter(Team::isAdmin).map(Team::getName)
				.filter(name -> !name.equals("Live")).collect(Collectors.toList()));
	}

}
