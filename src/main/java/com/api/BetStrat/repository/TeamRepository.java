/*
 * Spring Data queries finding teams under a strategy, matched on the strategy's id rather than the
 * whole entity.
 */
package com.api.BetStrat.repository;

import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface TeamRepository extends JpaRepository<Team, Long> {

	/**
	 * The SpEL ?#{[0].id} reads the id of the first argument, so a Strategy carrying just its id
	 * is enough.
	 */
	@Query("select t from Team t where t.strategyId.id = ?#{[0].id}")
	List<Team> getTeamsByStrategy(Strategy strategy);

	@Query("select t from Team t where t.name = ?1 and t.strategyId.id = ?#{[1].id}")
	Team getTeamByNameAndStrat(String name, Strategy strategy);

}
