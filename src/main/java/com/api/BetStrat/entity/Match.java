/*
 * Persisted record of one bet on one match: its date, both team names, the full-time result, bet
 * type, season, odd, stake, the balance after it and its sequence level, linked to the team it was
 * placed for. Lombok generates the accessors, equals and hashCode.
 */
package com.api.BetStrat.entity;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.data.domain.Persistable;

import lombok.Data;

@Data
@Entity
public class Match implements Persistable<Long> {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Stored as a date only, so getMatchByDateAndTeams compares days, not times.
	 */
	@Temporal(TemporalType.DATE)
	private Date date;

	private String homeTeam;
	private String awayTeam;

	/**
	 * Its form depends on the strategy: the draw and goal-line checks parse it as "H - A", the
	 * handicap check compares it with "+1" or "+2".
	 */
	private String FTresult;

	private String betType;
	private String season;
	private double odd;
	private double stake;
	private double balance;
	private int seqLevel;

	@ManyToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "team_id")
	private Team teamId;

	// always merged, never persisted: saving a match carries its team's and strategy's counters with it
	@Override
	public boolean isNew() {
		return false;
	}

}
