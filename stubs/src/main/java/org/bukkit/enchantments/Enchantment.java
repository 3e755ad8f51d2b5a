/* Stand-in for the Paper API (no Paper server here, see README): an enchantment, known by name. */
package org.bukkit.enchantments;

public record Enchantment(String name) {
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");
}
