/* Stand-in for the Paper API (no Paper server here, see README): the entity kinds that get spawned. */
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND
}
