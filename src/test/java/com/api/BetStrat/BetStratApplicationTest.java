/*
 * Checks the started context: five Strategy rows exist, and execCronn of ActivateTeamsTask is
 * registered as a cron task firing at 03:00 every day.
 */
package com.api.BetStrat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;

class BetStratApplicationTest extends BetStratTest {

	@Autowired
	private ScheduledTaskHolder scheduledTasks;

	@Test
	void startsWithTheStrategiesSeededAndTheNightlyTaskScheduled() {
		assertEquals(5, strategyRepository.count());
		// BetStratTest resets initial_stake to 1 before each test, so this reads the reset value.
		assertEquals(1.0, strategyRepository.getStrategyById(3).getInitialStake());
		// The task is found by its toString, which names the scheduled bean method.
		assertTrue(scheduledTasks.getScheduledTasks().stream().map(t -> t.getTask())
				.anyMatch(t -> t instanceof CronTask && ((CronTask) t).getExpression().equals("0 0 3 * * *")
						&& t.toString().contains("ActivateTeamsTask.execCronn")));
	}

}
