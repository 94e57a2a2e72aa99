/*
 * Spring Data queries over bets: every bet of a team, and one bet found by its date and both team
 * names.
 */
package com.api.BetStrat.repository;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface MatchRepository extends JpaRepository<Match, Long> {

	@Query("select m from Match m where m.teamId = ?1")
	List<Match> getMatchesByTeam(Team team);

	/**
	 * Returns a single Match, so more than one matching row makes the query fail, and none gives
	 * null.
	 */
	@Query("select m from Match m where m.date = ?1 and m.homeTeam = ?2 and m.awayTeam = ?3")
	Match getMatchByDateAndTeams(Date date, String homeTeam, String awayTeam);

}
