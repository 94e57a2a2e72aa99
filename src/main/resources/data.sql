-- the five strategies the code names by id, seeded once
INSERT INTO strategy (id, num_teams, num_matches_played, num_overs, num_unders, balance, success_rate, initial_stake)
SELECT x, 0, 0, 0, 0, 0, 0, 1.0 FROM SYSTEM_RANGE(1, 5) WHERE x NOT IN (SELECT id FROM strategy);
