/*
 * Handles /acecombat. The first argument, matched without regard to case, picks reload or stats,
 * and each of these needs its own permission. Anything else, including no argument, gets the usage
 * line. Tab completion offers the same two words.
 */
package org.brisaTor.aceCombat.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.brisaTor.aceCombat.AceCombat;
import org.brisaTor.aceCombat.stats.PlayerStats;

public class AceCombatCommand implements CommandExecutor, TabCompleter {

	private final AceCombat plugin;

	public AceCombatCommand(AceCombat plugin) {
		this.plugin = plugin;
	}

	/**
	 * Every branch returns true, so Bukkit never adds its own usage text on top of the plug-in's
	 * replies.
	 */
	@Override
	public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
		if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
			if (!sender.hasPermission("acecombat.reload")) {
				sender.sendMessage(plugin.getConfigManager().getNoPermissionMessage());
				return true;
			}
			// Reloads the config, the command whitelist, the combat task interval and the forcefield.
			plugin.reloadPluginConfig();
			sender.sendMessage(plugin.getConfigManager().getReloadSuccessMessage());
			return true;
		}

		if (args.length >= 1 && args[0].equalsIgnoreCase("stats")) {
			// The same checks as /stats, then the sender's own GUI.
			if (!sender.hasPermission("acecombat.stats")) {
				sender.sendMessage(plugin.getConfigManager().getNoPermissionMessage());
				return true;
			}
			if (!plugin.getConfigManager().isStatsEnabled()) {
				sender.sendMessage("§cStats are disabled in the configuration.");
				return true;
			}
			// The order of checks decides which refusal a sender sees. A console sender with the
			// permission is told that stats are disabled when they are off, rather than that only
			// players may open the GUI.
			if (!(sender instanceof Player player)) {
				sender.sendMessage("§cOnly players can open the stats GUI.");
				return true;
			}
			PlayerStats stats = plugin.getStatsManager().getStats(player.getUniqueId());
			// A null record means no stats are held for this player, so the GUI is not opened.
			if (stats == null) {
				sender.sendMessage("§cNo stats found for you.");
				return true;
			}
			StatsCommand.openStatsGUI(player, stats, plugin);
			return true;
		}

		sender.sendMessage(plugin.getConfigManager().getStatsCommandUsage());
		return true;
	}

	@Override
	public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
		List<String> completions = new ArrayList<>();
		// An empty first argument is a prefix of both words, so tab after the label lists reload
		// and stats for a sender who has the permission. Lowercasing the typed text makes the
		// match ignore case.
		if (args.length == 1) {
			// reload is offered only to senders who may use it.
			if (sender.hasPermission("acecombat.reload") && "reload".startsWith(args[0].toLowerCase())) {
				completions.add("reload");
			}
			if ("stats".startsWith(args[0].toLowerCase())) {
				completions.add("stats");
			}
		}
		return completions;
	}
}
