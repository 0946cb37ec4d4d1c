/*
 * Computes Elo rating changes for one-on-one fights from the two ratings, the configured K factor
 * and the configured bounds on a change. Both sides of a duel come out with equal magnitude and
 * opposite signs.
 */
package org.brisaTor.aceCombat.stats;

import org.brisaTor.aceCombat.config.ConfigManager;

public final class EloCalculator {

    private final ConfigManager configManager;

    public EloCalculator(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public int calculateChange(int playerElo, int opponentElo, boolean playerWon) {
        if (!configManager.isEloEnabled()) return 0;

        // Standard logistic expectation: equal ratings give 0.5, and a 400-point deficit gives
        // about 0.09.
        double expectedScore = 1.0 / (1.0 + Math.pow(10.0, (opponentElo - playerElo) / 400.0));
        double actualScore = playerWon ? 1.0 : 0.0;

        // Example with K 32 at equal ratings: 32 × (1 − 0.5) = 16 for a win and −16 for a loss.
        double rawChange = configManager.getKFactor() * (actualScore - expectedScore);
        int change = (int) Math.round(Math.abs(rawChange));

        // The bounds clamp the magnitude, not the signed value.
        change = Math.max(configManager.getMinEloChange(), Math.min(configManager.getMaxEloChange(), change));

        return playerWon ? change : -change;
    }

    public int[] calculateDuelChanges(int winnerElo, int loserElo) {
        int winnerChange = calculateChange(winnerElo, loserElo, true);
        int loserChange = calculateChange(loserElo, winnerElo, false);
        return new int[]{winnerChange, loserChange};
    }

}
