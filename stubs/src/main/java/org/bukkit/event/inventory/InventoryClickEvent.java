/* Stand-in for the Paper API (no Paper server here, see README): a click on a slot; raw slots count the top screen first. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
    }

    public int getRawSlot() {
        return rawSlot;
    }
}
