/*
 * Drives MatchService through inserting, settling and deleting bets, checking stakes, team and
 * strategy counters, balances and the messages StandIn records. insertMatch needs exactly one
 * enabled team of the given strategy among the two names, so most teams are saved as admin.
 * Goal-lines bets use their own insert and settle calls and are not tied to team names. Some
 * setups save matches through the repository, to seed past losses without touching the counters.
 */
package com.api.BetStrat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.BadRequestException;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.service.MatchService;

import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import stubs.StandIn;

class MatchServiceTest extends BetStratTest {

	@Autowired
	private MatchService matchService;

	/**
	 * Rereads the row each time so that assertions see the totals the service has just saved.
	 */
	private Strategy strategy(long id) {
		return strategyRepository.getStrategyById(id);
	}

	@Test
	void insertsBetsWithTheStakeOfTheirStrategy() {
		team("Sporting", "team/sporting.php", 1, true);
		Match fibonacci = match("Sporting", "Braga", "2026-11-01", 3.0);
		// Sequence level 4 makes strategy 1 stake 3.0; in settles, levels 1 and 2 both give 1.0.
		fibonacci.setSeqLevel(4);
		assertEquals(3.0, matchService.insertMatch(fibonacci, strategy(1)).getStake());

		// a lost bet's loss is recovered by the next stake
		String[] losses = { "", "", "0", "2 - 1", "", "1:0" };
		// Steps through 2, 3 and 5: from 3 it jumps by 2, skipping goal-lines strategy 4, and it
		// stops at 6. losses is indexed by strategy id, so its entries 0, 1 and 4 are unused, and
		// each entry loses that strategy's bet in its own result format.
		for (int id = 2; id <= 5; id += id == 3 ? 2 : 1) {
			Team team = team("Team" + id, "team/t" + id + ".php", id, true);
			Match first = matchService.insertMatch(match("Team" + id, "Rival", "2026-11-01", 2.0), strategy(id));
			// There are no past losses yet: 1.0 / (2.0 - 1) = 1.0.
			assertEquals(1.0, first.getStake());
			if (id == 2) {
				matchService.updateEuroHandicapMatchFTResult(first.getId(), losses[id]);
			} else if (id == 3) {
				matchService.updateDrawsHunterMatchFTResult(first.getId(), losses[id]);
			} else {
				matchService.updateGoalsFestMatchFTResult(first.getId(), losses[id]);
			}
			// The team plays away here and is still found; the loss of -1.0 gives (1.0 + 1.0) /
			// (1.5 - 1) = 4.0.
			Match second = matchService.insertMatch(match("Rival", "Team" + id, "2026-11-08", 1.5), strategy(id));
			assertEquals(4.0, second.getStake());
			Team saved = teamRepository.findById(team.getId()).get();
			// The mean of the two odds, 2.0 and 1.5.
			assertEquals(1.75, saved.getOddAvg());
			assertEquals(2, saved.getNumMatchesPlayed());
			assertEquals(2, strategy(id).getNumMatchesPlayed());
			assertEquals(2, matchService.getMatchesByTeam(team.getId()).size());
		}
		// Only strategy 5's two bets come back, although six bets exist by now.
		assertEquals(2, matchService.getAllMatches(5).size());
		assertTrue(StandIn.MESSAGES.isEmpty());
	}

	@Test
	void startsOverFromTheInitialStakeOnceTheLossesPass20() {
		// For strategies 2 and 5, three lost bets of -7.5 sum past -20, so the new stake falls
		// back to 1.0 / (2.0 - 1) = 1.0 instead of 23.5.
		for (long id : new long[] { 2, 5 }) {
			Team team = team("Team" + id, "team/t" + id + ".php", id, true);
			for (String date : List.of("2026-10-18", "2026-10-25", "2026-11-01")) {
				Match lost = match("Team" + id, "Rival", date, 2.0);
				lost.setTeamId(team);
				// Each result is in its strategy's own format, so the bets count as settled and
				// lost.
				lost.setFTresult(id == 2 ? "-1" : "0:0");
				lost.setBalance(-7.5);
				matchRepository.save(lost);
			}
			assertEquals(1.0, matchService.insertMatch(match("Rival", "Team" + id, "2026-11-08", 2.0), strategy(id)).getStake());
		}
	}

	@Test
	void refusesBetsWithoutOneEnabledTeamOrTwice() {
		team("Sporting", "team/sporting.php", 3, true);
		team("Braga", "team/braga.php", 3, true);
		team("Porto", "team/porto.php", 3, false);
		// The only insert that succeeds; every later call must leave the match count at 1.
		matchService.insertMatch(match("Sporting", "Arouca", "2026-11-01", 3.0), strategy(3));

		assertThrows(BadRequestException.class, () -> matchService.insertMatch(match("Sporting", "Arouca", "2026-11-01", 3.0), strategy(3)));
		// Neither team is stored.
		assertThrows(BadRequestException.class, () -> matchService.insertMatch(match("Arouca", "Chaves", "2026-11-01", 3.0), strategy(3)));
		// Both named teams are enabled.
		assertThrows(InternalServerErrorException.class, () -> matchService.insertMatch(match("Sporting", "Braga", "2026-11-08", 3.0), strategy(3)));
		// The only stored team is disabled.
		assertThrows(BadRequestException.class, () -> matchService.insertMatch(match("Porto", "Chaves", "2026-11-08", 3.0), strategy(3)));
		// The enabled team belongs to strategy 3, not to the strategy 2 that is asked for.
		assertThrows(BadRequestException.class, () -> matchService.insertMatch(match("Sporting", "Chaves", "2026-11-08", 3.0), strategy(2)));
		assertEquals(1, matchRepository.count());
	}

	@Test
	void insertsAndDeletesGoalLinesBetsWithTheirOverUnderCounts() {
		// This team is neither enabled nor named in either match, yet both bets count on it.
		Team team = team("Lines", "lines", 4, false);
		Match over = match("Benfica", "Porto", "2026-11-01", 2.0);
		over.setBetType("OVER (3.1)");
		over = matchService.insert25GoalLinesMatch(over);
		Match under = match("Braga", "Chaves", "2026-11-01", 1.8);
		under.setBetType("UNDER (1.9)");
		under = matchService.insert25GoalLinesMatch(under);

		// Both bets target a profit of 1.0: 1.0 / (2.0 - 1) = 1.0, and 1.0 / (1.8 - 1) = 1.25.
		assertEquals(1.0, over.getStake());
		assertEquals(1.25, under.getStake());
		assertEquals(1, strategy(4).getNumOvers());
		assertEquals(1, strategy(4).getNumUnders());
		assertEquals(2, strategy(4).getNumMatchesPlayed());
		assertEquals(2, teamRepository.findById(team.getId()).get().getNumMatchesPlayed());

		// A 1 - 1 result wins the under bet: 1.25 * 1.8 - 1.25 = 1.0.
		assertEquals(1.0, matchService.updateGoalLinesMatchFTResult(under.getId(), "1 - 1").getBalance());
		// Deleting a settled bet undoes its count and its balance on both the strategy and the
		// team.
		assertTrue(matchService.deleteMatch(under.getId()));
		assertEquals(0, strategy(4).getNumUnders());
		assertEquals(1, strategy(4).getNumMatchesPlayed());
		assertEquals(0.0, strategy(4).getBalance());
		assertEquals(0.0, teamRepository.findById(team.getId()).get().getBalance());
		assertEquals(1, teamRepository.findById(team.getId()).get().getNumMatchesPlayed());
		// A second delete of the same id returns false rather than throwing.
		assertFalse(matchService.deleteMatch(under.getId()));
	}

	@Test
	void settlesEachStrategysBets() {
		settles(1, "1 - 1", "2 - 0", matchService::updateDrawFiboMatchFTResult);
		settles(2, "+2", "+3", matchService::updateEuroHandicapMatchFTResult);
		settles(3, "0 - 0", "0 - 1", matchService::updateDrawsHunterMatchFTResult);
		settles(5, "2:1", "3:0", matchService::updateGoalsFestMatchFTResult);
		// One message per won bet, in settling order; strategies 2, 3 and 5 add their own tag to
		// the header.
		assertEquals(List.of("\u26BD \uD83D\uDC4D team to DISABLE : \r\n\r\n- Won1", "\u26BD \uD83D\uDC4D team to DISABLE (MW) : \r\n\r\n- Won2",
				"\u26BD \uD83D\uDC4D team to DISABLE (DH) : \r\n\r\n- Won3", "\u26BD \uD83D\uDC4D team to DISABLE (GF) : \r\n\r\n- Won5"), StandIn.MESSAGES);

		Team lines = team("Lines", "lines", 4, false);
		Match over = match("Benfica", "Porto", "2026-11-01", 2.0);
		over.setBetType("OVER (3.1)");
		Long id = matchService.insert25GoalLinesMatch(over).getId();
		// A 2 - 0 result loses the over bet's whole stake of 1.0.
		assertEquals(-1.0, matchService.updateGoalLinesMatchFTResult(id, "2 - 0").getBalance());
		assertEquals(-1.0, teamRepository.findById(lines.getId()).get().getBalance());
		assertEquals(-1.0, strategy(4).getBalance());
		assertThrows(BadRequestException.class, () -> matchService.updateGoalLinesMatchFTResult(id, "2 - 1"));
		// Settling goal-lines bets sent no message, so the count stays at the four from above.
		assertEquals(4, StandIn.MESSAGES.size());
	}

	// a won bet and a lost one of the strategy: balances, success rate, the winner disabled and told to Telegram
	private void settles(long strategyId, String won, String lost, BiFunction<Long, String, Match> update) {
		Team winner = team("Won" + strategyId, "won", strategyId, true);
		Team loser = team("Lost" + strategyId, "lost", strategyId, true);
		Match wonMatch = match("Won" + strategyId, "Rival", "2026-11-01", 3.0);
		// Levels matter only to strategy 1, where both give 1.0; the other strategies stake 1.0 /
		// (3.0 - 1) = 0.5.
		wonMatch.setSeqLevel(1);
		Long wonId = matchService.insertMatch(wonMatch, strategy(strategyId)).getId();
		Match lostMatch = match("Rival", "Lost" + strategyId, "2026-11-01", 3.0);
		lostMatch.setSeqLevel(2);
		Long lostId = matchService.insertMatch(lostMatch, strategy(strategyId)).getId();
		double stake = strategyId == 1 ? 1.0 : 0.5;

		// A win at odd 3.0 pays stake * 3.0 - stake = stake * 2.
		assertEquals(stake * 2, update.apply(wonId, won).getBalance());
		assertEquals(-stake, update.apply(lostId, lost).getBalance());
		// A bet that is already settled cannot be settled again.
		assertThrows(BadRequestException.class, () -> update.apply(wonId, won));

		assertEquals(stake * 2, teamRepository.findById(winner.getId()).get().getBalance());
		// The winning team is disabled, while the losing one stays enabled.
		assertFalse(teamRepository.findById(winner.getId()).get().isAdmin());
		assertTrue(teamRepository.findById(loser.getId()).get().isAdmin());
		// The strategy's balance is 2 * stake - stake = stake, and one of its two teams in profit
		// gives 50.0.
		assertEquals(stake, strategy(strategyId).getBalance());
		assertEquals(50.0, strategy(strategyId).getSuccessRate());
		// Results are stored exactly as given, the won bet first.
		assertEquals(List.of(won, lost), matchRepository.findAll().stream().filter(m -> m.getTeamId().getStrategyId().getId() == strategyId)
				.map(Match::getFTresult).collect(Collectors.toList()));
	}

	@Test
	void listsTheLiveGamesStillNilAroundHalfTime() {
		// Read from the live page that StandIn serves.
		List<Match> nilMatches = matchService.listHFnilMatches();

		assertEquals(List.of("Benfica - Porto", "Braga - Chaves"), nilMatches.stream().map(m -> m.getHomeTeam() + " - " + m.getAwayTeam()).collect(Collectors.toList()));
	}

}
