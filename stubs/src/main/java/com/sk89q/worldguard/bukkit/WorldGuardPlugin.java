// Stand-in for the WorldGuard/WorldEdit API, not the real plug-in: only the members AceCombat calls.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** The WorldGuard plug-in: locks the flag registry when it enables, and runs the rg command. */
public class WorldGuardPlugin extends JavaPlugin implements CommandExecutor {
    private static WorldGuardPlugin instance;

    /**
     * Each new instance replaces the shared WorldGuard state with a fresh one, which the real
     * plug-in does not do.
     */
    public WorldGuardPlugin() {
        instance = this;
        WorldGuard.reset();
    }

    public static WorldGuardPlugin inst() { return instance; }

    public LocalPlayer wrapPlayer(Player player) { return new LocalPlayer(player); }

    @Override
    public void onEnable() {
        WorldGuard.getInstance().getFlagRegistry().lock();
    }

    /** rg define &lt;id&gt; &lt;x1&gt; &lt;y1&gt; &lt;z1&gt; &lt;x2&gt; &lt;y2&gt; &lt;z2&gt; and rg flag &lt;id&gt; &lt;flag&gt; &lt;value&gt;. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        RegionManager regions = WorldGuard.getInstance().getPlatform().getRegionContainer()
                .get(BukkitAdapter.adapt(Bukkit.getServer().getWorld()));
        try {
            // Corners come as six typed numbers, unlike WorldGuard's rg define, which takes the
            // box from the sender's WorldEdit selection.
            if (args.length == 8 && args[0].equalsIgnoreCase("define")) {
                int[] c = new int[6];
                for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(args[i + 2]);
                ProtectedRegion region = new ProtectedCuboidRegion(args[1],
                        BlockVector3.at(c[0], c[1], c[2]), BlockVector3.at(c[3], c[4], c[5]));
                regions.addRegion(region);
                sender.sendMessage("Region '" + args[1] + "' defined from " + region.getMinimumPoint() + " to " + region.getMaximumPoint() + ".");
                return true;
            }
            if (args.length == 4 && args[0].equalsIgnoreCase("flag")) {
                ProtectedRegion region = regions.getRegion(args[1]);
                Flag<?> flag = WorldGuard.getInstance().getFlagRegistry().get(args[2]);
                if (region == null || flag == null) {
                    sender.sendMessage("No region '" + args[1] + "' or no flag '" + args[2] + "'.");
                    return true;
                }
                setFlag(region, flag, args[3]);
                sender.sendMessage("Region flag " + flag.getName() + " set on '" + region.getId() + "' to " + args[3].toLowerCase() + ".");
                return true;
            }
        } catch (IllegalArgumentException e) {
            sender.sendMessage("Invalid value: " + e.getMessage());
            return true;
        }
        return false;
    }

    private static <V> void setFlag(ProtectedRegion region, Flag<V> flag, String value) {
        region.setFlag(flag, flag.parse(value));
    }
}
