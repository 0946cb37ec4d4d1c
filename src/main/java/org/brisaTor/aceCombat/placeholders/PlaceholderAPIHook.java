/*
 * Supplies PlaceholderAPI values under the acecombat identifier, reading player stats and combat
 * state from the plugin's managers. onRequest lowercases the request and tries three forms in
 * order: the player's own leaderboard rank, a leaderboard entry's name or value by position, then
 * the player's own stats and combat state. Unknown or malformed requests return null.
 * Player-specific requests without a player return an empty string.
 */
package org.brisaTor.aceCombat.placeholders;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.brisaTor.aceCombat.AceCombat;
import org.brisaTor.aceCombat.stats.PlayerStats;

public final class PlaceholderAPIHook extends PlaceholderExpansion {

	private final AceCombat plugin;

	public PlaceholderAPIHook(AceCombat plugin) {
		this.plugin = plugin;
	}

	@Override
	public @NotNull String getIdentifier() {
		return "acecombat";
	}

	@Override
	public @NotNull String getAuthor() {
		return "ExampleAuthor";
	}

	@Override
	public @NotNull String getVersion() {
		return plugin.getDescription().getVersion();
	}

	@Override
	public boolean persist() {
		// Keep the expansion registered even when PlaceholderAPI reloads
		return true;
	}

	@Override
	public boolean canRegister() {
		return true;
	}

	@Override
	public String onRequest(OfflinePlayer player, @NotNull String params) {
		String lowerParams = params.toLowerCase();

		// Player rank placeholders: %acecombat_top_kills_position%
		if (lowerParams.startsWith("top_") && lowerParams.endsWith("_position")) {
			if (player == null) return "";
			// Strips the 4-character top_ prefix and the 9-character _position suffix, so
			// top_best_killstreak_position yields best_killstreak.
			String stat = lowerParams.substring(4, lowerParams.length() - 9);
			int rank = plugin.getStatsManager().getPlayerRank(stat, player.getUniqueId());
			// A rank of zero or below counts as not ranked and is shown with the configured text.
			if (rank > 0) {
				return String.valueOf(rank);
			} else {
				return plugin.getConfigManager().getPlaceholderPositionNotRanked();
			}
		}

		if (lowerParams.startsWith("top_")) {
			// Pattern: top_{stat}_{position}_name or top_{stat}_{position}_value
			String remainder = lowerParams.substring(4); // Remove "top_"
			// Splitting from the right lets stat names contain underscores:
			// top_best_killstreak_3_name gives type name, position 3 and stat best_killstreak.
			int lastUnderscore = remainder.lastIndexOf('_');
			if (lastUnderscore < 0) return null;
			
			String type = remainder.substring(lastUnderscore + 1); // "name" or "value"
			remainder = remainder.substring(0, lastUnderscore); // Remove type
			
			// Extract position (segment after the stat name)
			int secondLast = remainder.lastIndexOf('_');
			if (secondLast < 0) return null;
			
			String positionStr = remainder.substring(secondLast + 1);
			String statName = remainder.substring(0, secondLast);
			
			int position;
			try {
				position = Integer.parseInt(positionStr);
			} catch (NumberFormatException e) {
				return null;
			}
			
			PlayerStats topPlayer = plugin.getStatsManager().getTopPlayer(statName, position);
			if (topPlayer == null) {
				// An empty leaderboard slot shows a dash for names and 0 for values.
				return type.equals("name") ? "—" : "0";
			}
			
			if (type.equals("name")) {
				return topPlayer.getPlayerName() != null ? topPlayer.getPlayerName() : "Unknown";
			} else if (type.equals("value")) {
				// Both spellings of best killstreak are accepted here, while stats without a case
				// show 0.
				return switch (statName) {
					case "kills" -> String.valueOf(topPlayer.getKills());
					case "deaths" -> String.valueOf(topPlayer.getDeaths());
					case "killstreak" -> String.valueOf(topPlayer.getKillstreak());
					case "bestkillstreak", "best_killstreak" -> String.valueOf(topPlayer.getBestKillstreak());
					case "elo" -> String.valueOf(topPlayer.getElo());
					case "kdr" -> String.valueOf(topPlayer.getKdr());
					case "playtime" -> plugin.getStatsManager().formatPlaytime(topPlayer.getPlaytime());
					default -> "0";
				};
			}
			// Any suffix other than name or value is unknown.
			return null;
		}

		// Player stats placeholders
		if (player == null) {
			return "";
		}

		return switch (lowerParams) {
			case "kills" -> String.valueOf(plugin.getStatsManager().getKills(player.getUniqueId()));
			case "deaths" -> String.valueOf(plugin.getStatsManager().getDeaths(player.getUniqueId()));
			case "killstreak" -> String.valueOf(plugin.getStatsManager().getKillstreak(player.getUniqueId()));
			case "best_killstreak", "bestkillstreak" -> String.valueOf(plugin.getStatsManager().getBestKillstreak(player.getUniqueId()));
			case "elo" -> String.valueOf(plugin.getStatsManager().getElo(player.getUniqueId()));
			case "kdr" -> String.valueOf(plugin.getStatsManager().getKdr(player.getUniqueId()));
			case "combat_time", "combattime" -> String.valueOf(plugin.getCombatManager().getRemainingSeconds(player.getUniqueId()));
			case "in_combat", "incombat" -> String.valueOf(plugin.getCombatManager().isInCombat(player.getUniqueId()));
			// Returns raw playtime as stored by the stats manager; playtime_formatted passes the
			// same number through its formatter.
			case "playtime" -> String.valueOf(plugin.getStatsManager().getPlaytime(player.getUniqueId()));
			case "playtime_formatted", "playtimeformatted" -> plugin.getStatsManager().formatPlaytime(plugin.getStatsManager().getPlaytime(player.getUniqueId()));
			default -> null;
		};
	}
}
