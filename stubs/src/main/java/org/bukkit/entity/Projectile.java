// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Server;

/** An arrow; the entity that shot it is its shooter. */
public class Projectile extends Entity {
    private final Entity shooter;

    public Projectile(Server server, Entity shooter) {
        super(server, UUID.randomUUID(), shooter.getLocation());
        this.shooter = shooter;
    }

    public Entity getShooter() { return shooter; }
}
