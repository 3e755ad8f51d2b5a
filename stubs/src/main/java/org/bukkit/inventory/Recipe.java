/* Stand-in for the Paper API (no Paper server here, see README): a recipe and what it makes. */
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
