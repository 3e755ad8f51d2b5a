/* Stand-in for the Paper API (no Paper server here, see README): an armor stand and its name tag. */
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

/**
 * Gravity, invulnerability, marker, size and persistence are only stored in this stub and change
 * nothing, while on Paper they change how the stand behaves in the world.
 */
public class ArmorStand extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean visible = true;
    private boolean gravity = true;
    private boolean invulnerable;
    private boolean marker;
    private boolean small;
    private boolean persistent = true;
    private Component customName;
    private boolean customNameVisible;

    public ArmorStand(Location location) {
        super(location);
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isMarker() {
        return marker;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public Component customName() {
        return customName;
    }

    public void customName(Component customName) {
        this.customName = customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }
}
