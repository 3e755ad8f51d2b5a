/*
 * Stand-in for the Paper API (no Paper server here, see README): a row of item slots. getItem
 * hands out the stack in the slot itself, so changing its amount changes the inventory.
 */
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private static final int MAX_STACK_SIZE = 64;

    private final InventoryHolder holder;
    private final ItemStack[] contents;

    public Inventory(InventoryHolder holder, int size) {
        this.holder = holder;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int index) {
        return contents[index];
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    /**
     * Fills similar stacks up to 64 first, then empty slots; returns, by argument index, what did
     * not fit.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int left = items[n].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < contents.length && left > 0; i++) {
                    boolean fits = pass == 0 ? contents[i] != null && contents[i].isSimilar(items[n]) : contents[i] == null;
                    if (fits) {
                        if (contents[i] == null) {
                            contents[i] = items[n].clone();
                            contents[i].setAmount(0);
                        }
                        int moved = Math.min(left, MAX_STACK_SIZE - contents[i].getAmount());
                        contents[i].setAmount(contents[i].getAmount() + moved);
                        left -= moved;
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = items[n].clone();
                rest.setAmount(left);
                leftover.put(n, rest);
            }
        }
        return leftover;
    }
}
