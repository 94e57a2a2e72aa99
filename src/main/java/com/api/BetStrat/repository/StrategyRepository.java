/*
 * Spring Data repository for Strategy; the derived getStrategyById loads one row by id, or null if
 * there is none.
 */
package com.api.BetStrat.repository;

import com.api.BetStrat.entity.Strategy;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StrategyRepository extends JpaRepository<Strategy, Long> {

	Strategy getStrategyById(long id);

}
