/*
 * JPA entity for a league: the page it is read from, its current round and its last update, keyed
 * by a database identity id.
 */
package com.api.BetStrat.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class League {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String url;
	private int actualRound;
	private Date lastUpdate;

}
