/*
 * Spring Data repository that gives League rows the inherited save, find, count and delete queries
 * by Long id.
 */
package com.api.BetStrat.repository;

import com.api.BetStrat.entity.League;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface LeagueRepository extends JpaRepository<League, Long> {

}
