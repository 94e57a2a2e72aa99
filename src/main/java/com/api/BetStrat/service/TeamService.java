/*
 * Manages teams within strategies: it creates them after checking their URL and rejecting
 * duplicate names per strategy, updates the admin flag and initial stake, archives teams by
 * renaming them, and looks them up. Archived status lives only in the name, since any name
 * containing an underscore is treated as archived and blocked from admin and stake updates. Every
 * public method runs inside the class-level transaction.
 */
package com.api.BetStrat.service;

import com.api.BetStrat.DTO.TeamResponseDTO;
import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.ForbiddenException;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.exception.NotFoundException;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.util.ValidateURL;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TeamService {

	private static final Logger LOGGER = LoggerFactory.getLogger(TeamService.class);
	
	@Autowired
	private TeamRepository teamRepository;
	
	@Autowired
	private StrategyRepository strategyRepository;
	
	
	public Team insertTeam(Team team, long strategyId) {
		Strategy strategy = this.strategyRepository.getStrategyById(strategyId);

		
		// New teams always start with admin disabled, whatever the input carried.
		team.setAdmin(false);
		team.setStrategyId(strategy);

		Team teamByName = this.teamRepository.getTeamByNameAndStrat(team.getName(), strategy);
		
		try {
			// An IOException from the URL check is rethrown as an internal server error before
			// anything is saved.
			ValidateURL.isValidURL(team.getUrl());
		} catch (IOException e) {
			throw new InternalServerErrorException("invalid URL");
		}
		
        // A stake of exactly zero is read as "not given" and replaced by the strategy's stake, so
        // 0 becomes the strategy's value while 5.0 is kept.
        if (0 == team.getInitialStake()) {
            team.setInitialStake(strategy.getInitialStake());
        }

		if (null == teamByName) {
			// The strategy's team count rises only when no team name contains the new name
			// followed by an underscore, so adding "Alpha" while "Alpha_S1" exists leaves the
			// count unchanged.
			List<Team> possibleArchivedTeams = this.teamRepository.findAll().stream().filter(t -> t.getName().contains(team.getName()+"_")).collect(Collectors.toList());
			if(possibleArchivedTeams.size() == 0) {
				strategy.setNumTeams(strategy.getNumTeams()+1);
			}
			return this.teamRepository.save(team);
		} else {
			throw new InternalServerErrorException("team '" + team.getName() + "' already exists");
		}
	}
	
	public Team updateTeamAdmin(Long id, boolean admin) {
		Team team = this.teamRepository.findById(id).orElseThrow(() -> new NotFoundException("No team found with id: "+ id));
		// Any underscore in the name counts as archived, including one the team was created with.
		if(team.getName().contains("_")) {
			throw new ForbiddenException("Can't update admin of archived teams!");
		}
		team.setAdmin(admin);
		this.teamRepository.save(team);
		return team;
	}
	
	public Team updateTeamInitialStake(Long id, double newStake) {
		Team team = this.teamRepository.findById(id).orElseThrow(() -> new NotFoundException("No team found with id: "+ id));
		if(team.getName().contains("_")) {
			throw new ForbiddenException("Can't update stake of archived teams!");
		}
		team.setInitialStake(newStake);
		this.teamRepository.save(team);
		return team;
	}
	
	// Archives a team by appending its season to its name
	public Team archiveTeam(Long id) {
		Team team = this.teamRepository.findById(id).orElseThrow(() -> new NotFoundException("No team found with id: "+ id));
		
		// Only teams with admin turned off can be archived.
		if(team.isAdmin()) {
			throw new ForbiddenException("Team must be admin disable!");
		}

		String teamName = team.getName();
		// A team named "Alpha" in season "S1" becomes "Alpha_S1", which the underscore checks then
		// treat as archived.
		team.setName(teamName + "_" + team.getSeason());
		this.teamRepository.save(team);
		return team;
	}
	
	public Team getTeamById(Long id) {
		Team team = this.teamRepository.findById(id).orElseThrow(() -> new NotFoundException("No match found with team_id: "+ id));
		return team;
	}
	
	public List<Team> getAllTeams(int strategyId){
		
		TeamResponseDTO teamsResponse = new TeamResponseDTO();
		List<Team> allTeams = new ArrayList<>();
		// The strategy carries only the id, which is enough for the repository to match teams by
		// strategy.
		Strategy strat = new Strategy();
		strat.setId(strategyId);
		return this.teamRepository.getTeamsByStrategy(strat);
	}
}
