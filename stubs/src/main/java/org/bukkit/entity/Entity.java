// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    protected final Server server;
    private final UUID uuid;
    private Location location;
    private boolean valid = true;

    public Entity(Server server, UUID uuid, Location location) {
        this.server = server;
        this.uuid = uuid;
        this.location = location;
    }

    public UUID getUniqueId() { return uuid; }

    public Location getLocation() { return location.clone(); }

    public void setLocation(Location location) { this.location = location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public boolean isValid() { return valid; }

    public void remove() { valid = false; }

    /**
     * Ignores the vector, while Bukkit sets the entity's motion.
     */
    public void setVelocity(Vector velocity) { }
}
