// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

/** A fake player: everything it is shown is printed as one line, prefixed with its name. */
public class Player extends Entity implements OfflinePlayer, CommandSender, InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final EntityEquipment equipment = new EntityEquipment(inventory);
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();
    /** Blocks this client shows in place of the world's, from sendBlockChange. */
    private final Map<Location, Material> clientBlocks = new HashMap<>();
    private final Map<Material, Integer> blocksSet = new TreeMap<>();
    private int blocksRestored;
    private boolean online, played, op, dead;
    private double health = 20;
    private Player lastDamager;
    private Inventory openInventory;
    private String actionBar = "";

    public Player(Server server, String name) {
        super(server, Server.offlineUuid(name), server.getSpawn());
        this.name = name;
    }

    /** Prints one line of what this player sees. */
    public void show(String text) { server.print("[" + name + "] " + text); }

    @Override public String getName() { return name; }
    @Override public boolean hasPlayedBefore() { return played; }
    @Override public boolean isOnline() { return online; }
    public void setOnline(boolean online) {
        this.online = online;
        played |= online;
    }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isDead() { return dead; }
    public double getHealth() { return health; }
    public Player getKiller() { return lastDamager; }
    @Override public PlayerInventory getInventory() { return inventory; }
    public EntityEquipment getEquipment() { return equipment; }
    public Inventory getOpenInventory() { return openInventory; }
    public Map<Location, Material> getClientBlocks() { return clientBlocks; }
    public void updateInventory() { }
    /** Player data lives in memory for the whole run, so there is nothing to write. */
    public void saveData() { }

    @Override
    public void sendMessage(String message) { show(message); }

    @Override
    public boolean hasPermission(String permission) { return server.getPluginManager().hasPermission(this, permission); }

    public void sendActionBar(Component message) {
        String text = Server.plain(message);
        if (!text.equals(actionBar)) show("action bar: " + text);
        actionBar = text;
    }

    public void showTitle(Title title) {
        show("title: " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle()));
    }

    /**
     * Prints the effect but gives the player none, where Bukkit applies it, and the answer is true
     * every time.
     */
    public boolean addPotionEffect(PotionEffect effect) {
        show("effect " + effect.getType().getName() + " level " + (effect.getAmplifier() + 1) + " for " + effect.getDuration() + " ticks");
        return true;
    }

    /**
     * Prints the vector and moves nothing, where Bukkit sets the player's motion.
     */
    @Override
    public void setVelocity(Vector velocity) { show("velocity " + velocity); }

    public boolean teleport(Location to) { return teleport(to, TeleportCause.PLUGIN); }

    public boolean teleport(Location to, TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            show("teleport to " + to + " cancelled");
            return false;
        }
        setLocation(to);
        show("teleported to " + to);
        return true;
    }

    public void sendBlockChange(Location location, BlockData data) {
        Material real = location.getWorld().getType(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        if (data.getMaterial() == real) {
            if (clientBlocks.remove(location) != null) blocksRestored++;
        } else {
            clientBlocks.put(location.clone(), data.getMaterial());
            blocksSet.merge(data.getMaterial(), 1, Integer::sum);
        }
    }

    /** Prints the block changes sent since the last call as one line. */
    public void flushBlockChanges() {
        if (blocksSet.isEmpty() && blocksRestored == 0) return;
        List<String> parts = new ArrayList<>();
        blocksSet.forEach((m, n) -> parts.add(n + " set to " + m));
        if (blocksRestored > 0) parts.add(blocksRestored + " restored");
        show("client blocks: " + String.join(", ", parts) + " (" + clientBlocks.size() + " shown)");
        blocksSet.clear();
        blocksRestored = 0;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        show("opened \"" + Server.plain(inventory.getTitle()) + "\"");
        showItems(Arrays.asList(inventory.getContents()), "slot");
    }

    /** Prints the items, a run of identical neighbours on one line. */
    public void showItems(List<ItemStack> items, String label) {
        for (int i = 0; i < items.size(); ) {
            int j = i;
            while (j + 1 < items.size() && Objects.equals(items.get(j + 1), items.get(i))) j++;
            if (items.get(i) != null) show("  " + label + " " + (i == j ? i : i + "-" + j) + ": " + items.get(i));
            i = j + 1;
        }
    }

    public boolean hasMetadata(String key) { return metadata.containsKey(key); }

    public void setMetadata(String key, FixedMetadataValue value) { metadata.put(key, value); }

    /**
     * Removes the key whatever plugin is passed, while Bukkit removes only that plugin's value for
     * the key.
     */
    public void removeMetadata(String key, JavaPlugin owner) { metadata.remove(key); }

    public void damage(double amount) { damage(amount, null); }

    /** Damage from a player (or none); the player dies at zero health. */
    public void damage(double amount, Player source) {
        // No damage event is called here, while on a server this damage passes through
        // EntityDamageEvent, which plugins can cancel.
        if (dead) return;
        if (source != null) lastDamager = source;
        setHealth(Math.max(0, health - amount));
        if (!dead) show("health " + health);
    }

    public void setHealth(double health) {
        // Any value is taken here, negative ones included, while Bukkit throws
        // IllegalArgumentException for health below zero or above the maximum.
        if (dead) return;
        this.health = health;
        if (health <= 0) die();
    }

    private void die() {
        dead = true;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) if (item != null) drops.add(item);
        for (ItemStack item : inventory.getArmorContents()) if (item != null) drops.add(item);
        if (inventory.getItemInOffHand() != null) drops.add(inventory.getItemInOffHand());
        String message = lastDamager != null ? name + " was slain by " + lastDamager.getName() : name + " died";
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, Component.text(message));
        server.getPluginManager().callEvent(event);
        String shown = event.deathMessage() == null ? "" : Server.plain(event.deathMessage());
        if (!shown.isEmpty()) server.broadcast(Component.text(shown));
        for (ItemStack drop : event.getDrops()) getWorld().dropItemNaturally(getLocation(), drop);
        inventory.clear();
        lastDamager = null;
        show("died");
    }

    public void respawn() {
        dead = false;
        health = 20;
        setLocation(server.getSpawn());
        server.getPluginManager().callEvent(new PlayerRespawnEvent(this));
        show("respawned at " + getLocation());
    }
}
