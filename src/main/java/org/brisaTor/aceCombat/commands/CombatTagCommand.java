/*
 * Tells a player whether they are tagged and, if so, how many seconds CombatManager reports as
 * left. Console senders are refused because the lookup is by player UUID.
 */
package org.brisaTor.aceCombat.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.brisaTor.aceCombat.AceCombat;

public class CombatTagCommand implements CommandExecutor {

	private final AceCombat plugin;

	public CombatTagCommand(AceCombat plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
		if (!(sender instanceof Player player)) {
			sender.sendMessage("§cOnly players can use this command.");
			return true;
		}

		// isInCombat is asked first, so the seconds are only read for a tag that exists.
		if (plugin.getCombatManager().isInCombat(player.getUniqueId())) {
			sender.sendMessage("§cYou are in combat for another §e"
					+ plugin.getCombatManager().getRemainingSeconds(player.getUniqueId()) + "§c seconds.");
		} else {
			sender.sendMessage("§aYou are not in combat.");
		}
		return true;
	}
}
