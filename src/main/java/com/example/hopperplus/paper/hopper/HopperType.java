/*
 * Defines the fixed set of hopper tiers and what each carries: an id, a display name and colour, a
 * crafting material, a transfer cooldown, a pickup radius, three behaviour flags and lore lines.
 * The tick task reads the radius and flags to pick a hopper's processing path. The display task
 * builds name tags from getDisplayComponent. fromId maps a stored id back to a constant.
 */
package com.example.hopperplus.paper.hopper;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;

public enum HopperType {
    /**
     * Arguments follow the constructor order: id, display name, colour, crafting material,
     * transfer cooldown, pickup radius, canFilter, canWarp, isVoid, lore. COPPER is the only
     * constant with canFilter set.
     */
    COPPER(
        "copper_hopper",
        "Copper Hopper",
        NamedTextColor.GOLD,
        Material.COPPER_INGOT,
        8,
        1.0,
        true,
        false,
        false,
        List.of(
            "Can filter specific items",
            "Right-click with Hopper Configurator to set filter"
        )
    ),
    /**
     * A cooldown of 4 is half the usual 8, which is what the lore's "2x transfer speed" describes;
     * lore lines themselves change no behaviour.
     */
    GOLDEN(
        "golden_hopper",
        "Golden Hopper",
        NamedTextColor.YELLOW,
        Material.GOLD_INGOT,
        4,
        1.0,
        false,
        false,
        false,
        List.of("2x transfer speed")
    ),
    /**
     * Radius 2.0 makes the pickup box 4 blocks wide, from blockX - 1.5 to blockX + 2.5, e.g. 8.5
     * to 12.5 at x = 10.
     */
    DIAMOND(
        "diamond_hopper",
        "Diamond Hopper",
        NamedTextColor.AQUA,
        Material.DIAMOND,
        8,
        2.0,
        false,
        false,
        false,
        List.of("Extended pickup range (2 blocks)")
    ),
    EMERALD(
        "emerald_hopper",
        "Emerald Hopper",
        NamedTextColor.GREEN,
        Material.EMERALD,
        8,
        3.0,
        false,
        false,
        false,
        List.of("Large pickup range (3 blocks)")
    ),
    NETHERITE(
        "netherite_hopper",
        "Netherite Hopper",
        NamedTextColor.DARK_GRAY,
        Material.NETHERITE_INGOT,
        4,
        3.0,
        false,
        false,
        false,
        List.of(
            "2x transfer speed",
            "Large pickup range (3 blocks)"
        )
    ),
    /**
     * The only constant with isVoid set. It shares ENDER_PEARL with WARP, so craftingMaterial
     * alone does not identify a type.
     */
    VOID(
        "void_hopper",
        "Void Hopper",
        NamedTextColor.DARK_PURPLE,
        Material.ENDER_PEARL,
        4,
        2.0,
        false,
        false,
        true,
        List.of(
            "Destroys all items it collects",
            "Extended pickup range (2 blocks)"
        )
    ),
    /**
     * The only constant with canWarp set; without outgoing links the tick task processes it like a
     * plain hopper.
     */
    WARP(
        "warp_hopper",
        "Warp Hopper",
        NamedTextColor.LIGHT_PURPLE,
        Material.ENDER_PEARL,
        8,
        1.0,
        false,
        true,
        false,
        List.of(
            "Teleports items to linked hopper",
            "Use Warp Linker to connect two hoppers"
        )
    );

    private final String id;
    private final String displayName;
    private final NamedTextColor color;
    private final Material craftingMaterial;
    private final int transferCooldown;
    /**
     * Half-width of the pickup box around the block centre; the box also reaches radius + 1 blocks
     * above the top of the block.
     */
    private final double pickupRadius;
    private final boolean canFilter;
    private final boolean canWarp;
    private final boolean isVoid;
    private final List<String> lore;

    HopperType(String id, String displayName, NamedTextColor color, Material craftingMaterial,
               int transferCooldown, double pickupRadius, boolean canFilter, boolean canWarp,
               boolean isVoid, List<String> lore) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.craftingMaterial = craftingMaterial;
        this.transferCooldown = transferCooldown;
        this.pickupRadius = pickupRadius;
        this.canFilter = canFilter;
        this.canWarp = canWarp;
        this.isVoid = isVoid;
        this.lore = lore;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public NamedTextColor getColor() { return color; }
    public Material getCraftingMaterial() { return craftingMaterial; }
    public int getTransferCooldown() { return transferCooldown; }
    public double getPickupRadius() { return pickupRadius; }
    public boolean canFilter() { return canFilter; }
    public boolean canWarp() { return canWarp; }
    public boolean isVoid() { return isVoid; }
    public List<String> getLoreLines() { return lore; }

    /**
     * Italic is switched off explicitly because item names and lore render italic by default in
     * Minecraft.
     */
    public Component getDisplayComponent() {
        return Component.text(displayName)
            .color(color)
            .decoration(TextDecoration.ITALIC, false);
    }

    public List<Component> getLoreComponents() {
        // The <Component> type witness makes toList yield a List<Component> rather than a
        // List<TextComponent>. The list is unmodifiable and rebuilt on each call.
        return lore.stream()
            .<Component>map(line -> Component.text(line)
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false))
            .toList();
    }

    /**
     * Linear scan with a case-sensitive exact match. An unknown id, or null, returns null, so
     * callers must handle a missing type.
     */
    public static HopperType fromId(String id) {
        for (HopperType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
