/* Stand-in for the Paper API (no Paper server here, see README): the block and item kinds in use. */
package org.bukkit;

public enum Material {
    AIR,
    HOPPER,
    CHEST,
    COBBLESTONE,
    STONE,
    DIRT,
    COPPER_INGOT,
    GOLD_INGOT,
    DIAMOND,
    EMERALD,
    NETHERITE_INGOT,
    NETHERITE_UPGRADE_SMITHING_TEMPLATE,
    ENDER_PEARL,
    ENDER_EYE,
    ENDER_CHEST,
    OBSIDIAN,
    CRYING_OBSIDIAN,
    BLAZE_ROD,
    STICK,
    REDSTONE,
    PAPER,
    BARRIER,
    GRAY_STAINED_GLASS_PANE,
    COPPER_BLOCK,
    GOLD_BLOCK,
    DIAMOND_BLOCK,
    EMERALD_BLOCK,
    NETHERITE_BLOCK,
    END_CRYSTAL;

    public boolean isAir() {
        return this == AIR;
    }
}
