/*
 * Carries a match's date, both team names and its bet type; Lombok generates the accessors.
 */
package com.api.BetStrat.DTO;

import java.util.Date;

import lombok.Data;

@Data
public class MatchDTO {

	private Date date;
	private String homeTeam;
	private String awayTeam;
	private String betType;

}
