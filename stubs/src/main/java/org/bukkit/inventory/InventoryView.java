/* Stand-in for the Paper API (no Paper server here, see README): a screen a player has open. */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory topInventory;
    private final HumanEntity player;

    public InventoryView(Inventory topInventory, HumanEntity player) {
        this.topInventory = topInventory;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }

    public HumanEntity getPlayer() {
        return player;
    }
}
