/*
 * Carries a team's name, league, page URL and current run without draws.
 */
package com.api.BetStrat.DTO;

import com.api.BetStrat.entity.League;

import lombok.Data;

@Data
public class TeamDTO {

	private String name;
	private int noDrawsCurrentSequence;
	private League teamLeague;
	private String url;

}
