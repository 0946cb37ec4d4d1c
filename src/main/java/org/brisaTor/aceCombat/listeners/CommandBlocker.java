/*
 * Cancels commands from players who are in combat unless the command is on a configured whitelist,
 * and sends them the configured blocked message instead. The whitelist is lowercased, trimmed and
 * stripped of a leading slash when the listener is built and again on reloadWhitelist. Incoming
 * messages are normalized the same way before they are compared.
 */
package org.brisaTor.aceCombat.listeners;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.brisaTor.aceCombat.AceCombat;

public class CommandBlocker implements Listener {

    private final AceCombat plugin;
    /**
     * Replaced whole rather than mutated, so a reload swaps in a new list that event handling
     * reads through the volatile field.
     */
    private volatile List<String> whitelistedCommands;

    public CommandBlocker(AceCombat plugin) {
        this.plugin = plugin;
        this.whitelistedCommands = normalizeCommands(plugin.getConfigManager().getWhitelistedCommands());
    }

    public void reloadWhitelist() {
        this.whitelistedCommands = normalizeCommands(plugin.getConfigManager().getWhitelistedCommands());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if (!plugin.getConfigManager().isCommandBlockingEnabled()) {
            return;
        }
        Player player = event.getPlayer();
        if (!plugin.getCombatManager().isInCombat(player.getUniqueId())) {
            return;
        }
        if (plugin.getCombatManager().hasBypass(player.getUniqueId())) {
            return;
        }

        String command = event.getMessage().toLowerCase().trim();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }

        for (String whitelisted : whitelistedCommands) {
            // Matches the bare command or the command followed by arguments: with "spawn"
            // whitelisted, "/Spawn home" becomes "spawn home" and passes, while "spawnpoint" is
            // blocked.
            if (command.equals(whitelisted) || command.startsWith(whitelisted + " ")) {
                return;
            }
        }

        event.setCancelled(true);
        player.sendMessage(plugin.getConfigManager().getCommandBlockedMessage());
    }

    private List<String> normalizeCommands(List<String> commands) {
        return commands.stream()
                .map(String::toLowerCase)
                .map(String::trim)
                .map(cmd -> cmd.startsWith("/") ? cmd.substring(1) : cmd)
                .toList();
    }
}
