/* Stand-in for the Paper API (no Paper server here, see README): a player's 36 slots; the first is held. */
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private static final int HELD_SLOT = 0;

    public PlayerInventory() {
        super(null, 36);
    }

    /**
     * The held stack itself, or air when the hand is empty.
     */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(HELD_SLOT);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(HELD_SLOT, item);
    }
}
