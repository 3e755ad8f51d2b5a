package com.example.hopperplus.paper.item;

import com.example.hopperplus.paper.HopperPlusPaper;
import com.example.hopperplus.paper.hopper.HopperType;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Factory class for creating custom hopper items and tools.
 */
public class HopperItems {
    
    // PDC keys for hopper type and tool markers
    public static NamespacedKey HOPPER_TYPE_KEY;
    /**
     * Marks a tool item; the stored string decides which tool it is, so the warp linker and
     * configurator share one key.
     */
    public static NamespacedKey TOOL_TYPE_KEY;
    /**
     * Holds the warp linker's selection state as an enum name, written onto the tool item itself.
     */
    public static NamespacedKey WARP_LINKER_STATE_KEY;
    /**
     * Holds the first selected hopper as "world:x:y:z" while the linker waits for its second
     * click.
     */
    public static NamespacedKey WARP_LINKER_FIRST_LOC_KEY;
    
    /**
     * Must run before any other method here; until then the keys are null and every PDC lookup or
     * write fails.
     */
    public static void register(HopperPlusPaper plugin) {
        HOPPER_TYPE_KEY = HopperPlusPaper.key("hopper_type");
        TOOL_TYPE_KEY = HopperPlusPaper.key("tool_type");
        WARP_LINKER_STATE_KEY = HopperPlusPaper.key("warp_linker_state");
        WARP_LINKER_FIRST_LOC_KEY = HopperPlusPaper.key("warp_linker_first");
    }
    
    /**
     * Creates a custom hopper item of the specified type.
     */
    public static ItemStack createHopperItem(HopperType type) {
        // Defaults to a stack of one, the size dropped when a custom hopper is broken.
        return createHopperItem(type, 1);
    }
    
    /**
     * Creates a custom hopper item of the specified type and amount.
     */
    public static ItemStack createHopperItem(HopperType type, int amount) {
        // The base material stays HOPPER so placing it yields a vanilla hopper block; only the PDC
        // tag makes it custom.
        ItemStack item = new ItemStack(Material.HOPPER, amount);
        ItemMeta meta = item.getItemMeta();
        
        // Set display name
        meta.displayName(type.getDisplayComponent());
        
        // Set lore
        meta.lore(type.getLoreComponents());
        
        // Mark as our custom hopper
        meta.getPersistentDataContainer().set(HOPPER_TYPE_KEY, PersistentDataType.STRING, type.getId());
        
        // Set custom model data for resource pack
        meta.setCustomModelData(getCustomModelData(type));
        
        // Meta is a copy, so changes take effect only once it is set back on the item.
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Creates a warp hopper linking tool.
     */
    public static ItemStack createWarpLinker() {
        return createWarpLinker(1);
    }
    
    /**
     * Creates warp linker(s).
     */
    public static ItemStack createWarpLinker(int amount) {
        // A blaze rod base; identity comes from the TOOL_TYPE_KEY tag, not the material.
        ItemStack item = new ItemStack(Material.BLAZE_ROD, amount);
        ItemMeta meta = item.getItemMeta();
        
        meta.displayName(Component.text("Warp Linker")
            .color(NamedTextColor.LIGHT_PURPLE)
            .decoration(TextDecoration.ITALIC, false));
        
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("Links two Warp Hoppers together")
            .color(NamedTextColor.GRAY)
            .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.empty());
        lore.add(Component.text("Right-click first hopper (sender)")
            .color(NamedTextColor.DARK_GRAY)
            .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("Right-click second hopper (receiver)")
            .color(NamedTextColor.DARK_GRAY)
            .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("Shift+right-click to clear link")
            .color(NamedTextColor.DARK_GRAY)
            .decoration(TextDecoration.ITALIC, false));
        
        meta.lore(lore);
        meta.getPersistentDataContainer().set(TOOL_TYPE_KEY, PersistentDataType.STRING, "warp_linker");
        // Tool model data starts at 100, clear of the 1 to 7 range used by hopper types.
        meta.setCustomModelData(100);
        
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Creates a hopper configuration tool.
     */
    public static ItemStack createHopperConfigurator() {
        return createHopperConfigurator(1);
    }
    
    /**
     * Creates hopper configurator(s).
     */
    public static ItemStack createHopperConfigurator(int amount) {
        // A plain stick base; only the TOOL_TYPE_KEY tag separates it from an ordinary stick.
        ItemStack item = new ItemStack(Material.STICK, amount);
        ItemMeta meta = item.getItemMeta();
        
        meta.displayName(Component.text("Hopper Configurator")
            .color(NamedTextColor.GOLD)
            .decoration(TextDecoration.ITALIC, false));
        
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("Configure Copper Hopper filters")
            .color(NamedTextColor.GRAY)
            .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.empty());
        lore.add(Component.text("Right-click a Copper Hopper to open")
            .color(NamedTextColor.DARK_GRAY)
            .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("the filter configuration menu")
            .color(NamedTextColor.DARK_GRAY)
            .decoration(TextDecoration.ITALIC, false));
        
        meta.lore(lore);
        meta.getPersistentDataContainer().set(TOOL_TYPE_KEY, PersistentDataType.STRING, "hopper_configurator");
        // Model data 101 follows the warp linker's 100 in the tool range.
        meta.setCustomModelData(101);
        
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Gets the HopperType from an ItemStack, or null if it's not a custom hopper.
     */
    public static HopperType getHopperType(ItemStack item) {
        // Items without meta can't carry the tag, so null or plain stacks count as vanilla.
        if (item == null || !item.hasItemMeta()) return null;
        
        ItemMeta meta = item.getItemMeta();
        String typeId = meta.getPersistentDataContainer().get(HOPPER_TYPE_KEY, PersistentDataType.STRING);
        
        // A stored id is resolved through HopperType.fromId; any result it gives for an unknown id
        // passes straight through.
        return typeId != null ? HopperType.fromId(typeId) : null;
    }
    
    /**
     * Gets the tool type from an ItemStack, or null if it's not a tool.
     */
    public static String getToolType(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        
        ItemMeta meta = item.getItemMeta();
        // Returns the raw stored string, so callers compare against the same literals written by
        // the create methods.
        return meta.getPersistentDataContainer().get(TOOL_TYPE_KEY, PersistentDataType.STRING);
    }
    
    /**
     * Checks if an item is a Warp Linker.
     */
    public static boolean isWarpLinker(ItemStack item) {
        // Comparing from the literal side keeps this false when the item has no tool tag.
        return "warp_linker".equals(getToolType(item));
    }
    
    /**
     * Checks if an item is a Hopper Configurator.
     */
    public static boolean isHopperConfigurator(ItemStack item) {
        return "hopper_configurator".equals(getToolType(item));
    }
    
    /**
     * Checks if an item is a custom hopper (not vanilla).
     */
    public static boolean isCustomHopperItem(ItemStack item) {
        // True only when the stored id resolved to a HopperType.
        return getHopperType(item) != null;
    }
    
    /**
     * Gets custom model data for resource pack textures.
     */
    private static int getCustomModelData(HopperType type) {
        // The switch has no default, so adding a HopperType constant without a case here stops
        // compilation; the numbers must match the resource pack.
        return switch (type) {
            case COPPER -> 1;
            case GOLDEN -> 2;
            case DIAMOND -> 3;
            case EMERALD -> 4;
            case NETHERITE -> 5;
            case VOID -> 6;
            case WARP -> 7;
        };
    }
}
