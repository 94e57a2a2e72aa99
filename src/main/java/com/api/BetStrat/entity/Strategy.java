/*
 * JPA entity with one strategy's running totals; its id is never generated, so each row must be
 * given one.
 */
package com.api.BetStrat.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class Strategy {

	@Id
	private long id;

	private int numTeams;
	private int numMatchesPlayed;
	private int numOvers;
	private int numUnders;
	private double balance;
	private double successRate;
	private double initialStake;

}
