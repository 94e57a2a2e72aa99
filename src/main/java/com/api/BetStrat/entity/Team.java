/*
 * One team tracked under one strategy, with its betting state: initial stake, running balance,
 * average odd, matches played and current sequence level.
 */
package com.api.BetStrat.entity;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Entity
public class Team {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;
	private String url;
	private String season;
	private boolean admin;
	private double initialStake;
	private double balance;
	private double oddAvg;
	private int numMatchesPlayed;
	private int seqLevel;

	/**
	 * Merge cascade: saving the team also merges its strategy.
	 */
	@ManyToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "strategy_id")
	private Strategy strategyId;

}
