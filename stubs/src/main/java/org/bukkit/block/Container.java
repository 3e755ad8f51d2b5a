/* Stand-in for the Paper API (no Paper server here, see README): a block state with an inventory. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Container extends BlockState implements InventoryHolder {
    private final Inventory inventory;

    public Container(Block block, int size) {
        super(block);
        this.inventory = new Inventory(this, size);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
