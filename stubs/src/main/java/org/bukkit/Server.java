// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: one flat world, the players seen in this run, and everything printed. */
public class Server {
    private final PrintStream out;
    private final List<String> printed = new ArrayList<>();
    private final World world = new World("world", this);
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** Everyone who joined during this run, online or not, in the order they came. */
    private final List<Player> players = new CopyOnWriteArrayList<>();

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Prints a line without colour codes and keeps it for getPrinted. */
    public synchronized void print(String line) {
        String text = line.replaceAll("\u00a7.", "");
        out.println(text);
        printed.add(text);
    }

    public synchronized List<String> getPrinted() { return new ArrayList<>(printed); }

    /** The text of a component and its children. */
    public static String plain(Component component) {
        StringBuilder sb = new StringBuilder();
        if (component instanceof TextComponent text) sb.append(text.content());
        component.children().forEach(child -> sb.append(plain(child)));
        return sb.toString();
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public World getWorld() { return world; }

    public Location getSpawn() { return new Location(world, 0.5, 64, 0.5); }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    /**
     * Always 20 here; Bukkit reports the limit from the server's settings.
     */
    public int getMaxPlayers() { return 20; }

    /** The player of that name seen in this run, or a new one. */
    public Player getOrCreatePlayer(String name) {
        OfflinePlayer known = getOfflinePlayerIfCached(name);
        if (known instanceof Player player) return player;
        Player player = new Player(this, name);
        players.add(player);
        return player;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID uuid) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        OfflinePlayer known = players.stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
        return known != null ? known : new Unknown(null, uuid);
    }

    /** By name, with the offline-mode UUID for a name never seen. */
    public OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer known = getOfflinePlayerIfCached(name);
        return known != null ? known : new Unknown(name, offlineUuid(name));
    }

    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer[] getOfflinePlayers() { return players.toArray(new OfflinePlayer[0]); }

    /**
     * Only printed here; Paper also sends the message to every online player.
     */
    public void broadcast(Component message) { print("[broadcast] " + plain(message)); }

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        return new BossBar(title, color, style);
    }

    private record Unknown(String getName, UUID getUniqueId) implements OfflinePlayer {
        @Override public boolean hasPlayedBefore() { return false; }
        @Override public boolean isOnline() { return false; }
    }
}
