/* Stand-in for the Paper API (no Paper server here, see README): an item stack lying on the ground. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack itemStack;

    public Item(Location location, ItemStack itemStack) {
        super(location);
        setItemStack(itemStack);
    }

    public ItemStack getItemStack() {
        return itemStack.clone();
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack.clone();
    }
}
