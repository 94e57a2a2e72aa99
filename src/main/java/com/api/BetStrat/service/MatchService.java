/*
 * Stores betting matches for teams that belong to a strategy, works out each match's stake when it
 * is inserted, and settles the result later, adding the match balance to the team and strategy
 * totals. Inserting finds the team in the strategy whose name matches the home or away side. It
 * then raises the played counters on the team and its strategy, updates the team's odd average,
 * and passes the stake calculation to the strategy class picked by the strategy id. The update
 * methods all follow one flow: reject unknown or already settled matches, set the result, get the
 * balance from the strategy class, add it to team and strategy, recompute the success rate, and
 * save. Deleting undoes the counters and, for settled matches, the balances.
 */
package com.api.BetStrat.service;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.BadRequestException;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.exception.NotFoundException;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.strategies.DrawsHunterStrategyImpl;
import com.api.BetStrat.strategies.EuroHandicapStrategyImpl;
import com.api.BetStrat.strategies.GoalLinesStrategyImpl;
import com.api.BetStrat.strategies.GoalsFestStrategyImpl;
import com.api.BetStrat.strategies.OnlyDrawsStrategyImpl;
import com.api.BetStrat.util.ScrappingUtil;
import com.api.BetStrat.util.TelegramBotNotifications;
import com.api.BetStrat.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A Spring singleton; its three repositories are field-injected and are passed on to every
 * strategy class it gets through getInstance.
 */
@Service
public class MatchService {

	private static final Logger LOGGER = LoggerFactory.getLogger(MatchService.class);

	@Autowired
	private MatchRepository matchRepository;
	
	@Autowired
	private TeamRepository teamRepository;
	
	@Autowired
	private StrategyRepository strategyRepository;
	
	/**
	 * Delegates straight to ScrappingUtil; no repository is read or written.
	 */
	public List<Match> listHFnilMatches(){
		return ScrappingUtil.getNilMatches();
	}
	
	/**
	 * SneakyThrows lets the checked ParseException from formatter.parse escape without a throws
	 * clause.
	 */
	@SneakyThrows
	public List<Match> getAllMatches(int strategyId){

		LOGGER.info("getAllMatches() called for strategy no. " + strategyId );
		List<Match> returnList = new ArrayList<>();
		// A Strategy with only its id set acts as the lookup key for getTeamsByStrategy; its other
		// fields keep their defaults.
		Strategy strat = new Strategy();
		strat.setId(strategyId);
		final List<Team> teamsByStrategy = this.teamRepository.getTeamsByStrategy(strat);
		for (Team team : teamsByStrategy) {
			// getMatchesByTeam looks each team up again by id, so it throws NotFoundException only
			// if that team no longer exists.
			for (Match m : this.getMatchesByTeam(team.getId())) {
				// The date is turned into text and parsed back as yyyy-MM-dd in UTC. This only
				// works when that text starts with the pattern; parse reads the leading part and
				// ignores the rest, so the result is midnight UTC of that day.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				m.setDate(formatter.parse(String.valueOf(m.getDate())));
				// Matches are added team by team, so the list is grouped by team in the order the
				// repository returns them.
				returnList.add(m);
			}
		}
		
		return returnList;
	}
	
	/**
	 * Throws NotFoundException for an unknown id; a known team with no matches gets an empty list.
	 */
	public List<Match> getMatchesByTeam(Long teamId) {
		
		LOGGER.info("getMatchesByTeam() called for team no. " + teamId );

		Optional<Team> team = this.teamRepository.findById(teamId);
		if(!team.isPresent()) {
			throw new NotFoundException("Team not found with ID: " + teamId);
		}
		return this.matchRepository.getMatchesByTeam(team.get());
	}
	
	public Match insertMatch(Match newMatch, Strategy strategy) {
		
		LOGGER.info("insertMatch() called: " + newMatch.toString() );

		// Keeps the strategy's teams whose name exactly equals the home or the away name
		// (case-sensitive), so the match has to involve a tracked team.
		List<Team> teams = this.teamRepository.getTeamsByStrategy(strategy).stream().filter(t -> t.getName().equals(newMatch.getHomeTeam()) || t.getName().equals(newMatch.getAwayTeam())).collect(Collectors.toList());
		
		// No tracked side means the match cannot be linked to any team.
		if(0 == teams.size()) {
			throw new BadRequestException("Home or Away team is not present in database");
		}
		// If both sides are tracked the owner would be unclear, so the insert is refused until one
		// team name is changed.
		if(2 == teams.size()) {
			throw new InternalServerErrorException("Both teams are in DB! Change team name and re-insert match");
		}
		// Duplicate check on date plus both names; it runs before any counter is changed, so a
		// rejected insert leaves the totals as they were.
		if(null != this.matchRepository.getMatchByDateAndTeams(newMatch.getDate(), newMatch.getHomeTeam(), newMatch.getAwayTeam())) {
			throw new BadRequestException("Match already exists in DB");
		}
		
		Team t = teams.get(0);
		
		// A team has admin set to false after a settled match gave a positive balance; such a team
		// takes no new matches.
		if (!t.isAdmin()) {
			throw new BadRequestException("Team is not admin enabled");
		}
		
		// The match takes its owning team and the team's current season.
		newMatch.setTeamId(t);
		newMatch.setSeason(t.getSeason());
		// These in-memory changes to the team (played count, seqLevel) are written when
		// computeOddAverage saves the team.
		t.setNumMatchesPlayed(t.getNumMatchesPlayed() + 1);
		t.getStrategyId().setNumMatchesPlayed(t.getStrategyId().getNumMatchesPlayed()+1);
		t.setSeqLevel(newMatch.getSeqLevel());
		// Must run before newMatch is saved, because the average is the stored odds plus newOdd;
		// saving first would count the new odd twice.
		this.computeOddAverage(t, newMatch.getOdd());

		// Compute stake
		
		if(2 == t.getStrategyId().getId()) {
			// The strategy id picks the stake calculator: 2 EuroHandicap, 1 OnlyDraws, 3
			// DrawsHunter, 5 GoalsFest. Any other id leaves the stake as it came in; goal-line
			// matches go through insert25GoalLinesMatch instead.
			EuroHandicapStrategyImpl euroHandicapStrategyImpl = EuroHandicapStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this);
			double stake = euroHandicapStrategyImpl.computeStake(t, newMatch);
			newMatch.setStake(stake);
		}else if(1 == t.getStrategyId().getId()){
			OnlyDrawsStrategyImpl onlyDrawsStrategy = OnlyDrawsStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this);
			double stake = onlyDrawsStrategy.computeStake(t, newMatch);
			newMatch.setStake(stake);
		}else if(3 == t.getStrategyId().getId()) {
			DrawsHunterStrategyImpl drawsHunterStrategy = DrawsHunterStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this);
			double stake = drawsHunterStrategy.computeStake(t, newMatch);
			newMatch.setStake(stake);
		}else if(5 == t.getStrategyId().getId()) {
			GoalsFestStrategyImpl goalsFestStrategy = GoalsFestStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this);
			double stake = goalsFestStrategy.computeStake(t, newMatch);
			newMatch.setStake(stake);
		}
		
		// Returns the entity as persisted by the repository.
		return this.matchRepository.save(newMatch);
	}
	
	/**
	 * Unlike insertMatch, there is no name, duplicate or admin check and no odd average; every
	 * such match is attached to the first team of strategy 4.
	 */
	public Match insert25GoalLinesMatch(Match newMatch) {
		
		LOGGER.info("insert25GoalLinesMatch() called: " + newMatch.toString() );

		Strategy strat = new Strategy();
		strat.setId(4L);
		// get(0) throws IndexOutOfBoundsException if strategy 4 has no team.
		Team goalLineTeam = this.teamRepository.getTeamsByStrategy(strat).get(0);
		newMatch.setTeamId(goalLineTeam);
		goalLineTeam.setNumMatchesPlayed(goalLineTeam.getNumMatchesPlayed()+1);
		goalLineTeam.getStrategyId().setNumMatchesPlayed(goalLineTeam.getStrategyId().getNumMatchesPlayed()+1);
		
		// The stake calculator gets the team after its played counters have been raised.
		GoalLinesStrategyImpl goalLinesStrategy = GoalLinesStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this);
		double stake = goalLinesStrategy.computeStake(goalLineTeam, newMatch);
		newMatch.setStake(stake);
		
		// betType must be non-null here. OVER is tested first, so a value containing both words
		// counts as an over, and a value containing neither changes neither tally.
		if(newMatch.getBetType().contains("OVER")) {
			goalLineTeam.getStrategyId().setNumOvers(goalLineTeam.getStrategyId().getNumOvers()+1);
		}else if(newMatch.getBetType().contains("UNDER")) {
			goalLineTeam.getStrategyId().setNumUnders(goalLineTeam.getStrategyId().getNumUnders()+1);
		}
		
		return this.matchRepository.save(newMatch);
	}

	/**
	 * Example: stored odds 2.0 and 3.0 with newOdd 4.0 give 9.0 / 3 = 3.0; with no stored matches
	 * the average is newOdd itself. The value is passed through Utils.beautifyDoubleValue and the
	 * team is saved.
	 */
	private void computeOddAverage(Team team, double newOdd) {
		List<Match> matchesByTeam = this.matchRepository.getMatchesByTeam(team);
		double allOdds = matchesByTeam.stream().map(m -> m.getOdd()).mapToDouble(Double::doubleValue).sum() + newOdd;
		double oddAverage = allOdds / (double)(matchesByTeam.size() + 1);
		team.setOddAvg(Utils.beautifyDoubleValue(oddAverage));
		this.teamRepository.save(team);
	}
	
	/**
	 * SneakyThrows covers the InterruptedException from Thread.sleep in the notification step.
	 */
	@SneakyThrows
	public Match updateDrawFiboMatchFTResult(Long id, String ftResult) {
		
		LOGGER.info("updateDrawFiboMatchFTResult() called for match no. " + id + " and FTResult " + ftResult );

		// The existence check turns a missing id into BadRequestException, so the later
		// Optional.get cannot fail on a missing row.
		boolean exists = this.matchRepository.existsById(id);
		
		if(!exists) {
			throw new BadRequestException("Was not possible to update match: ID - " + id);
		}
		
		Match matchOld = this.matchRepository.findById(id).get();
		
		// A match can be settled only once; a second settlement would add its balance to team and
		// strategy again.
		if(matchOld.getFTresult() != null) {
			throw new BadRequestException("Match were updated already");
		}
		
		// The result has to be on the match before computeMatchBalance runs, since the balance
		// comes from the match passed in.
		matchOld.setFTresult(ftResult);
		
		double balance = OnlyDrawsStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this).computeMatchBalance(matchOld);
		
		matchOld.setBalance(balance);
		
		Team team = matchOld.getTeamId();
		
		team.setBalance(matchOld.getTeamId().getBalance() + balance);
		
		// A positive balance switches admin off, which blocks further insertMatch calls for this
		// team. After a one-second pause on the calling thread, the team name is posted to
		// Telegram.
		if (balance > 0) { // =team deve ser disabled
			team.setAdmin(false);
			String telegramMessage = String.format(
                    "\u26BD \uD83D\uDC4D team to DISABLE : \r\n\r\n" +
                    "- %s",
                    team.getName()
            );

            // Retardar execução
            Thread.sleep(1000);

            // Enviar para Telegram
            TelegramBotNotifications.sendToTelegram(telegramMessage);
		}
		
		// Saved after the possible admin change, so the flag and the new balance are written
		// together.
		this.teamRepository.save(team);
		
		// The strategy balance is raised by the same amount as the team balance.
		double stratBalance = matchOld.getTeamId().getStrategyId().getBalance();
		Strategy strategy = matchOld.getTeamId().getStrategyId();
		strategy.setBalance(stratBalance+balance);
		
		OnlyDrawsStrategyImpl onlyDrawsStrategyImpl = OnlyDrawsStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this);
		// The success rate is recomputed by the OnlyDraws class with no arguments, so it comes
		// from its own data rather than this match alone.
		strategy.setSuccessRate(onlyDrawsStrategyImpl.strategySuccessRate());
		
		this.strategyRepository.save(strategy);
		 
		matchOld.setFTresult(ftResult);
		
		return this.matchRepository.save(matchOld);
	}
	
	/**
	 * Same settlement flow with the GoalLines calculator, but no admin switch-off or notification,
	 * so the team can keep taking matches.
	 */
	public Match updateGoalLinesMatchFTResult(Long id, String ftResult) {

		LOGGER.info("updateGoalLinesMatchFTResult() called for match no. " + id + " and FTResult " + ftResult );

		boolean exists = this.matchRepository.existsById(id);
		
		if(!exists) {
			throw new BadRequestException("Was not possible to update match: ID - " + id);
		}
		
		Match matchOld = this.matchRepository.findById(id).get();
		
		if(matchOld.getFTresult() != null) {
			throw new BadRequestException("Match were updated already");
		}
		
		matchOld.setFTresult(ftResult);
		
		// The GoalLines class works out the balance from the match, its stake and the result just
		// set.
		double balance = GoalLinesStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this).computeMatchBalance(matchOld);
		
		matchOld.setBalance(balance);
		
		Team team = matchOld.getTeamId();
		
		team.setBalance(matchOld.getTeamId().getBalance() + balance);
		
		this.teamRepository.save(team);
		
		double stratBalance = matchOld.getTeamId().getStrategyId().getBalance();
		Strategy strategy = matchOld.getTeamId().getStrategyId();
		strategy.setBalance(stratBalance+balance);
		
		GoalLinesStrategyImpl goalLinesStrategyImpl = GoalLinesStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this);
		// The success rate comes from the GoalLines class's own strategySuccessRate.
		strategy.setSuccessRate(goalLinesStrategyImpl.strategySuccessRate());
		
		this.strategyRepository.save(strategy);
		 
		matchOld.setFTresult(ftResult);
		
		return this.matchRepository.save(matchOld);
	}
	
	@SneakyThrows
	public Match updateDrawsHunterMatchFTResult (Long id, String ftResult) {

		LOGGER.info("updateDrawsHunterMatchFTResult() called for match no. " + id + " and FTResult " + ftResult );

		boolean exists = this.matchRepository.existsById(id);
		
		if(!exists) {
			throw new BadRequestException("Was not possible to update match: ID - " + id);
		}
		
		Match matchOld = this.matchRepository.findById(id).get();
		
		if(matchOld.getFTresult() != null) {
			throw new BadRequestException("Match were updated already");
		}
		
		matchOld.setFTresult(ftResult);
		
		// The DrawsHunter class supplies the balance; the flow that follows matches the OnlyDraws
		// settlement, apart from the message tag.
		double balance = DrawsHunterStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this).computeMatchBalance(matchOld);
		
		matchOld.setBalance(balance);
		
		Team team = matchOld.getTeamId();
		
		team.setBalance(matchOld.getTeamId().getBalance() + balance);
		
		if (balance > 0) { // =team deve ser disabled
			team.setAdmin(false);
			String telegramMessage = String.format(
                    "\u26BD \uD83D\uDC4D team to DISABLE (DH) : \r\n\r\n" +
                    "- %s",
                    team.getName()
            );

            // Retardar execução
            Thread.sleep(1000);

            // Enviar para Telegram
            TelegramBotNotifications.sendToTelegram(telegramMessage);
		}
		
		this.teamRepository.save(team);
		
		double stratBalance = matchOld.getTeamId().getStrategyId().getBalance();
		Strategy strategy = matchOld.getTeamId().getStrategyId();
		strategy.setBalance(stratBalance+balance);
		
		DrawsHunterStrategyImpl drawsHunterStrategy = DrawsHunterStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this);
		// The DrawsHunter success rate replaces whatever value the strategy held before.
		strategy.setSuccessRate(drawsHunterStrategy.strategySuccessRate());
		
		this.strategyRepository.save(strategy);
		 
		matchOld.setFTresult(matchOld.getFTresult());
		
		return this.matchRepository.save(matchOld);
	}
	
	
	@SneakyThrows
	public Match updateEuroHandicapMatchFTResult(Long id, String goalDiference) {

		LOGGER.info("updateEuroHandicapMatchFTResult() called for match no. " + id + " and FTResult " + goalDiference );
		
		boolean exists = this.matchRepository.existsById(id);
		
		if(!exists) {
			throw new BadRequestException("Was not possible to update match: ID - " + id);
		}
		
		Match matchOld = this.matchRepository.findById(id).get();
		
		if(matchOld.getFTresult() != null) {
			throw new BadRequestException("Match were updated already");
		}
		
		matchOld.setFTresult(goalDiference);
		
		// The EuroHandicap class turns the stored goal difference into this match's balance.
		double balance = EuroHandicapStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this).computeMatchBalance(matchOld);
		
		matchOld.setBalance(balance);
		
		Team team = matchOld.getTeamId();
		
		team.setBalance(matchOld.getTeamId().getBalance() + balance);
		
		// Same switch-off rule as the other draw-style settlements, with its own tag in the
		// message.
		if (balance > 0) { // =team deve ser disabled
			team.setAdmin(false);
			String telegramMessage = String.format(
                    "\u26BD \uD83D\uDC4D team to DISABLE (MW) : \r\n\r\n" +
                    "- %s",
                    team.getName()
            );

            // Retardar execução
            Thread.sleep(1000);

            // Enviar para Telegram
            TelegramBotNotifications.sendToTelegram(telegramMessage);
		}
		
		this.teamRepository.save(team);
		
		double stratBalance = matchOld.getTeamId().getStrategyId().getBalance();
		Strategy strategy = matchOld.getTeamId().getStrategyId();
		strategy.setBalance(stratBalance+balance);
		
		EuroHandicapStrategyImpl euroHandicapStrategyImpl = EuroHandicapStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this);
		strategy.setSuccessRate(euroHandicapStrategyImpl.strategySuccessRate());
		
		this.strategyRepository.save(strategy);
		 
		matchOld.setFTresult(matchOld.getFTresult());
		
		return this.matchRepository.save(matchOld);
	}
	
	/**
	 * Same settlement flow, using the GoalsFest calculator for the balance and the success rate.
	 */
	@SneakyThrows
	public Match updateGoalsFestMatchFTResult(Long id, String ftResult) {
		
		LOGGER.info("updateGoalsFestMatchFTResult() called for match no. " + id + " and FTResult " + ftResult );
		
		boolean exists = this.matchRepository.existsById(id);
		
		if(!exists) {
			throw new BadRequestException("Was not possible to update match: ID - " + id);
		}
		
		Match matchOld = this.matchRepository.findById(id).get();
		
		if(matchOld.getFTresult() != null) {
			throw new BadRequestException("Match were updated already");
		}
		
		matchOld.setFTresult(ftResult);
		
		double balance = GoalsFestStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this).computeMatchBalance(matchOld);
		
		matchOld.setBalance(balance);
		
		Team team = matchOld.getTeamId();
		
		team.setBalance(matchOld.getTeamId().getBalance() + balance);
		
		// A positive GoalsFest balance also disables the team and sends a notification.
		if (balance > 0) { // =team deve ser disabled
			team.setAdmin(false);
			String telegramMessage = String.format(
                    "\u26BD \uD83D\uDC4D team to DISABLE (GF) : \r\n\r\n" +
                    "- %s",
                    team.getName()
            );

            // Retardar execução
            Thread.sleep(1000);

            // Enviar para Telegram
            TelegramBotNotifications.sendToTelegram(telegramMessage);
		}
		
		this.teamRepository.save(team);
		
		double stratBalance = matchOld.getTeamId().getStrategyId().getBalance();
		Strategy strategy = matchOld.getTeamId().getStrategyId();
		strategy.setBalance(stratBalance+balance);
		
		GoalsFestStrategyImpl goalsFestStrategy = GoalsFestStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, this);
		strategy.setSuccessRate(goalsFestStrategy.strategySuccessRate());
		
		this.strategyRepository.save(strategy);
		 
		matchOld.setFTresult(matchOld.getFTresult());
		
		return this.matchRepository.save(matchOld);
	}

	/**
	 * Returns false for an unknown id instead of throwing, and true once the row is deleted.
	 */
	public boolean deleteMatch(Long id) {
		
		LOGGER.info("deleteMatch() called for match no. " + id );

		Match match = this.matchRepository.findById(id).orElse(null);
		if(match == null) {
			return false;
		}

		// The team's played counter goes down by one and is saved at once.
		int teamNumMatchesPlayed = match.getTeamId().getNumMatchesPlayed();
		match.getTeamId().setNumMatchesPlayed(teamNumMatchesPlayed-1);
		this.teamRepository.save(match.getTeamId());
		
		int strategyNumMatchesPlayed = match.getTeamId().getStrategyId().getNumMatchesPlayed();
		match.getTeamId().getStrategyId().setNumMatchesPlayed(strategyNumMatchesPlayed - 1);
		
		// A null betType marks a match that is not a goal-line match. Any non-null value without
		// OVER lowers the unders tally, while at insert only a value containing UNDER raised it.
		if(match.getBetType() != null) {
			int numOvers = match.getTeamId().getStrategyId().getNumOvers();
			int numUnders = match.getTeamId().getStrategyId().getNumUnders();
			if(match.getBetType().contains("OVER")) {
				match.getTeamId().getStrategyId().setNumOvers(numOvers-1);
			}else {
				match.getTeamId().getStrategyId().setNumUnders(numUnders-1);
			}
		}
		
		this.strategyRepository.save(match.getTeamId().getStrategyId());
		
		// Only settled matches added a balance, so only they are subtracted. Example: a team
		// balance of 10.0 and a match balance of 2.5 leave 7.5.
		if(match.getFTresult() != null) {
			
			//Update team (na equipa) balance
			double teamBalance =  match.getTeamId().getBalance();
			match.getTeamId().setBalance(teamBalance-match.getBalance());
			
			//Update strat (na strat) balance
			double stratBalance = match.getTeamId().getStrategyId().getBalance();
			match.getTeamId().getStrategyId().setBalance(stratBalance - match.getBalance());
			this.teamRepository.save(match.getTeamId());
		}

		// The row is deleted last, after the counters and balances have been adjusted using its
		// data.
		this.matchRepository.deleteById(id);
		return true;
	}
}
