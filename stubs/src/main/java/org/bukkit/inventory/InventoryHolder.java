/* Stand-in for the Paper API (no Paper server here, see README): what owns an inventory. */
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
