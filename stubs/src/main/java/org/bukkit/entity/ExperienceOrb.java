// Stand-in for the Paper (Bukkit) API, not the real server: only the members AceCombat calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;

public class ExperienceOrb extends Entity {
    private int experience;

    public ExperienceOrb(Server server, Location location, int experience) {
        super(server, UUID.randomUUID(), location);
        this.experience = experience;
    }

    public int getExperience() { return experience; }

    public void setExperience(int experience) { this.experience = experience; }
}
