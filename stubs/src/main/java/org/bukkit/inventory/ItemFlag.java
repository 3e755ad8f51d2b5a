/* Stand-in for the Paper API (no Paper server here, see README): what an item's tooltip hides. */
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS
}
