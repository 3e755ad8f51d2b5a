/*
 * Keeps the hopper manager's registry in step with custom hoppers that are placed and broken in
 * the world. It also stops vanilla item transfer for any hopper the registry knows. Placement
 * reads the hopper type tagged on the item in hand and registers the block's location. Breaking
 * looks the location up, unregisters it and drops a newly built tagged item in its place. The
 * pickup and move handlers share one lookup, which maps an inventory to registry data only when
 * its holder is a hopper block.
 */
package com.example.hopperplus.paper.listener;

import com.example.hopperplus.paper.HopperPlusPaper;
import com.example.hopperplus.paper.hopper.HopperData;
import com.example.hopperplus.paper.hopper.HopperManager;
import com.example.hopperplus.paper.hopper.HopperType;
import com.example.hopperplus.paper.item.HopperItems;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Listens for hopper placement and breaking to register/unregister custom hoppers.
 */
public class HopperEventListener implements Listener {
    
    private final HopperPlusPaper plugin;
    private final HopperManager hopperManager;
    
    public HopperEventListener(HopperPlusPaper plugin, HopperManager hopperManager) {
        this.plugin = plugin;
        this.hopperManager = hopperManager;
    }
    
    /**
     * Runs at HIGH priority and skips placements that are already cancelled, so a placement
     * blocked earlier never reaches the registry.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Block block = event.getBlockPlaced();
        
        // Only care about hoppers
        if (block.getType() != Material.HOPPER) return;
        
        ItemStack item = event.getItemInHand();
        // Null for an item without the hopper-type tag, so plain hoppers are placed as vanilla
        // ones and never registered.
        HopperType type = HopperItems.getHopperType(item);
        
        // Not a custom hopper
        if (type == null) return;
        
        Player player = event.getPlayer();
        // Only placement checks this permission; breaking a registered hopper needs none here.
        if (!player.hasPermission("hopperplus.use")) {
            event.setCancelled(true);
            player.sendMessage(Component.text("You don't have permission to place custom hoppers!")
                .color(NamedTextColor.RED));
            return;
        }
        
        // Register the custom hopper
        hopperManager.registerHopper(block.getLocation(), type);
        
        player.sendMessage(Component.text("Placed ")
            .color(NamedTextColor.GRAY)
            .append(type.getDisplayComponent()));
    }
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        
        // Only care about hoppers
        if (block.getType() != Material.HOPPER) return;
        
        Location loc = block.getLocation();
        // The registry, not the block itself, decides whether this hopper is custom.
        HopperData data = hopperManager.getHopperAt(loc);
        
        // Not a custom hopper
        if (data == null) return;
        
        Player player = event.getPlayer();
        // Read before unregistering so the type is still at hand for the drop and the message.
        HopperType type = data.getType();
        
        // Unregister the custom hopper
        hopperManager.unregisterHopper(loc);
        
        // Prevent vanilla drop and drop custom item instead
        event.setDropItems(false);
        
        // Vanilla drops are already off, so in creative nothing drops at all; otherwise one item
        // of the same type replaces the block, e.g. breaking a registered DIAMOND hopper in
        // survival drops a single tagged DIAMOND hopper item.
        if (player.getGameMode() != GameMode.CREATIVE) {
            ItemStack drop = HopperItems.createHopperItem(type);
            block.getWorld().dropItemNaturally(loc, drop);
        }
        
        player.sendMessage(Component.text("Removed ")
            .color(NamedTextColor.GRAY)
            .append(type.getDisplayComponent()));
    }
    
    // Prevent vanilla hopper from picking up items
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryPickupItem(InventoryPickupItemEvent event) {
        // Cancelling here stops a registered hopper from taking in item entities through vanilla
        // logic.
        HopperData data = getCustomHopperData(event.getInventory());
        if (data == null) return;
        
        // Cancel vanilla pickup
        event.setCancelled(true);
    }
    
    // Prevent vanilla hopper from moving items
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        HopperData sourceData = getCustomHopperData(event.getSource());
        // Both ends are checked, so a chest feeding into a registered hopper and a registered
        // hopper feeding out to any inventory are blocked alike.
        HopperData destData = getCustomHopperData(event.getDestination());
        
        // If either source or destination is a custom hopper, cancel vanilla behavior
        if (sourceData != null || destData != null) {
            event.setCancelled(true);
        }
    }
    
    private HopperData getCustomHopperData(Inventory inventory) {
        // Only hopper blocks match; any other holder, including entities such as hopper minecarts,
        // yields null and leaves vanilla behaviour alone.
        if (inventory.getHolder() instanceof Hopper hopper) {
            return hopperManager.getHopperAt(hopper.getLocation());
        }
        return null;
    }
}
