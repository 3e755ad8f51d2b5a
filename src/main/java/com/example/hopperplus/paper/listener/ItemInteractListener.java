/*
 * Turns right-clicks on hopper blocks into actions for the two custom tools. The warp linker pairs
 * two registered warp-capable hoppers, and the configurator opens a filter menu for a registered
 * hopper that supports filtering. The linker keeps its progress on the held item itself, as a
 * state name and a "world:x:y:z" location string in its persistent data. The first click stores
 * the sender; a later click reads it back, links it to the clicked receiver and clears both keys.
 * Sneak-clicking clears an existing link and any pending selection.
 */
package com.example.hopperplus.paper.listener;

import com.example.hopperplus.paper.HopperPlusPaper;
import com.example.hopperplus.paper.gui.FilterGui;
import com.example.hopperplus.paper.hopper.HopperData;
import com.example.hopperplus.paper.hopper.HopperManager;
import com.example.hopperplus.paper.item.HopperItems;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles special item interactions like Warp Linker and Hopper Configurator.
 */
public class ItemInteractListener implements Listener {
    
    private final HopperPlusPaper plugin;
    private final HopperManager hopperManager;
    
    // Track first selected hopper for Warp Linker
    private enum WarpLinkerState {
        /**
         * No pending selection; also the value assumed when the item carries no state key.
         */
        NONE,
        FIRST_SELECTED
    }
    
    public ItemInteractListener(HopperPlusPaper plugin, HopperManager hopperManager) {
        this.plugin = plugin;
        this.hopperManager = hopperManager;
    }
    
    /**
     * Not marked ignoreCancelled, so tool clicks are handled even when an earlier handler
     * cancelled the interaction.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // Only the main-hand event passes, so one click is not handled a second time for the off
        // hand.
        if (event.getHand() != EquipmentSlot.HAND) return;
        
        Block block = event.getClickedBlock();
        if (block == null || block.getType() != Material.HOPPER) return;
        
        Player player = event.getPlayer();
        // The item is read from the main hand, matching the hand filter above.
        ItemStack item = player.getInventory().getItemInMainHand();
        
        // Check if holding Warp Linker
        if (HopperItems.isWarpLinker(item)) {
            handleWarpLinker(event, player, block, item);
            return;
        }
        
        // Check if holding Hopper Configurator
        if (HopperItems.isHopperConfigurator(item)) {
            handleHopperConfigurator(event, player, block);
            return;
        }
    }
    
    private void handleWarpLinker(PlayerInteractEvent event, Player player, Block block, ItemStack item) {
        // Cancelled up front so the hopper's inventory does not open, even when the click is then
        // rejected.
        event.setCancelled(true);
        
        HopperData data = hopperManager.getHopperAt(block.getLocation());
        // The clicked hopper is checked on every click, so both the sender and the receiver must
        // be registered warp-capable hoppers.
        if (data == null || !data.getType().canWarp()) {
            player.sendMessage(Component.text("This is not a Warp Hopper!")
                .color(NamedTextColor.RED));
            return;
        }
        
        // Shift-click to unlink
        if (player.isSneaking()) {
            if (data.isLinked()) {
                hopperManager.unlinkWarpHopper(block.getLocation());
                player.sendMessage(Component.text("Cleared warp link!")
                    .color(NamedTextColor.YELLOW));
            } else {
                player.sendMessage(Component.text("This hopper is not linked!")
                    .color(NamedTextColor.RED));
            }
            // Sneaking also discards a half-finished selection, whether or not a link existed.
            clearWarpLinkerState(item);
            return;
        }
        
        // getItemMeta returns a copy, so edits to this container only reach the item through
        // setItemMeta.
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        
        String stateStr = pdc.get(HopperItems.WARP_LINKER_STATE_KEY, PersistentDataType.STRING);
        WarpLinkerState state = stateStr != null ? WarpLinkerState.valueOf(stateStr) : WarpLinkerState.NONE;
        
        if (state == WarpLinkerState.NONE) {
            // First click - select sender
            String locKey = serializeLocation(block.getLocation());
            pdc.set(HopperItems.WARP_LINKER_STATE_KEY, PersistentDataType.STRING, WarpLinkerState.FIRST_SELECTED.name());
            pdc.set(HopperItems.WARP_LINKER_FIRST_LOC_KEY, PersistentDataType.STRING, locKey);
            // Writes both keys back to the item; without it the next click would read NONE again.
            item.setItemMeta(meta);
            
            player.sendMessage(Component.text("Selected first hopper (sender). Right-click the receiving hopper.")
                .color(NamedTextColor.GREEN));
        } else if (state == WarpLinkerState.FIRST_SELECTED) {
            // Second click - link receiver
            String firstLocKey = pdc.get(HopperItems.WARP_LINKER_FIRST_LOC_KEY, PersistentDataType.STRING);
            // Null when the key is missing, when the string does not split into four parts, or
            // when the world is not loaded.
            Location firstLoc = deserializeLocation(firstLocKey);
            
            if (firstLoc == null) {
                player.sendMessage(Component.text("Error: Could not find first hopper!")
                    .color(NamedTextColor.RED));
                clearWarpLinkerState(item);
                return;
            }
            
            // Check not same hopper
            if (firstLoc.equals(block.getLocation())) {
                // Both locations come from block coordinates with zero yaw and pitch, so equals
                // matches exactly when the world and the block match.
                player.sendMessage(Component.text("Cannot link a hopper to itself!")
                    .color(NamedTextColor.RED));
                // State is kept, so the player can still pick a different receiver for the stored
                // sender.
                return;
            }
            
            // Verify first location is still a valid warp hopper
            HopperData firstData = hopperManager.getHopperAt(firstLoc);
            // The sender may have been broken or unregistered since the first click, so it is
            // checked again here.
            if (firstData == null || !firstData.getType().canWarp()) {
                player.sendMessage(Component.text("First hopper is no longer valid!")
                    .color(NamedTextColor.RED));
                clearWarpLinkerState(item);
                return;
            }
            
            // Create the link
            hopperManager.linkWarpHoppers(firstLoc, block.getLocation());
            // The argument order makes the stored first hopper the sender and the clicked one the
            // receiver, as the messages say.
            clearWarpLinkerState(item);
            
            player.sendMessage(Component.text("Successfully linked Warp Hoppers!")
                .color(NamedTextColor.GREEN));
        }
    }
    
    private void handleHopperConfigurator(PlayerInteractEvent event, Player player, Block block) {
        event.setCancelled(true);
        
        HopperData data = hopperManager.getHopperAt(block.getLocation());
        if (data == null) {
            player.sendMessage(Component.text("This is not a custom hopper!")
                .color(NamedTextColor.RED));
            return;
        }
        
        // Registered types that cannot filter are rejected before any menu opens.
        if (!data.getType().canFilter()) {
            player.sendMessage(Component.text("This hopper type does not support filtering!")
                .color(NamedTextColor.RED));
            return;
        }
        
        // Open filter GUI
        FilterGui.openFilterGui(plugin, player, data);
    }
    
    /**
     * Removing both keys returns the item to the NONE state used by the first-click branch.
     */
    private void clearWarpLinkerState(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.remove(HopperItems.WARP_LINKER_STATE_KEY);
        pdc.remove(HopperItems.WARP_LINKER_FIRST_LOC_KEY);
        item.setItemMeta(meta);
    }
    
    /**
     * Uses block coordinates, e.g. block 10, 64, -5 in world "world" becomes "world:10:64:-5".
     */
    private String serializeLocation(Location loc) {
        return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
    }
    
    private Location deserializeLocation(String serialized) {
        if (serialized == null) return null;
        String[] parts = serialized.split(":");
        if (parts.length != 4) return null;
        
        World world = plugin.getServer().getWorld(parts[0]);
        if (world == null) return null;
        
        // Coordinates are parsed back as integers and become block-aligned doubles, matching the
        // clicked block's location.
        return new Location(world, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }
}
