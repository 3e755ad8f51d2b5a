/* Stand-in for the Paper API (no Paper server here, see README): an entity in a world. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Location location;
    private boolean dead;

    protected Entity(Location location) {
        this.location = location.clone();
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        location.getWorld().removeEntity(this);
    }
}
