/* Stand-in for the Paper API (no Paper server here, see README): a vanilla hopper is about to move an item. */
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final Inventory source;
    private final Inventory destination;

    public InventoryMoveItemEvent(Inventory source, Inventory destination) {
        this.source = source;
        this.destination = destination;
    }

    public Inventory getSource() {
        return source;
    }

    public Inventory getDestination() {
        return destination;
    }
}
