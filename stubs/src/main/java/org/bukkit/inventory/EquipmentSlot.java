/* Stand-in for the Paper API (no Paper server here, see README): the hand an action came from. */
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
