/*
 * Shows a 27-slot chest screen where one player edits a hopper's five filter templates by placing
 * real items, and copies those slots into the HopperData. openFilterGui builds the screen,
 * registers the instance as its own event listener and records it in a static per-player map,
 * dropping any earlier screen's listener first. The click and drag handlers let items move only in
 * the five filter slots and re-read them on the next tick, while the clear button gives the slots'
 * items back and wipes both the screen and the data. Closing the screen syncs once more, gives
 * back each stack but the template's one item, then removes the map entry and unregisters the
 * listener.
 */
package com.example.hopperplus.paper.gui;

import com.example.hopperplus.paper.HopperPlusPaper;
import com.example.hopperplus.paper.hopper.HopperData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI for editing copper hopper filters using actual items
 */
public class FilterGui implements Listener {
    
    /**
     * Three rows of nine, so raw slots 0 to 26 are this top inventory and any raw slot at 27 or
     * above belongs to the player's own inventory.
     */
    private static final int GUI_SIZE = 27;
    /**
     * The middle five slots of the centre row; index i here is filter slot i in HopperData, which
     * holds exactly five, so the two lengths must stay equal.
     */
    private static final int[] FILTER_SLOTS = {11, 12, 13, 14, 15};
    private static final int CLEAR_BUTTON_SLOT = 22;
    
    private final HopperPlusPaper plugin;
    private final Player player;
    private final HopperData hopperData;
    private final Inventory inventory;
    
    /**
     * One open screen per player UUID, shared by every instance; entries are added in
     * openFilterGui and removed on close or when a new screen replaces them.
     */
    private static final Map<UUID, FilterGui> openGuis = new HashMap<>();
    
    private FilterGui(HopperPlusPaper plugin, Player player, HopperData hopperData) {
        this.plugin = plugin;
        this.player = player;
        this.hopperData = hopperData;
        // No holder is given, so the handlers tell this screen apart by comparing the Inventory
        // reference itself.
        this.inventory = Bukkit.createInventory(null, GUI_SIZE, 
            Component.text("Copper Hopper Filter")
                .color(NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false));
        
        setupGui();
    }
    
    /**
     * The earlier screen's listener is unregistered before the new one is registered, so only one
     * instance reacts to this player's events; registration happens before openInventory so the
     * listener is in place for the first events.
     */
    public static void openFilterGui(HopperPlusPaper plugin, Player player, HopperData hopperData) {
        // Close any existing GUIs first
        FilterGui existingGui = openGuis.remove(player.getUniqueId());
        if (existingGui != null) {
            HandlerList.unregisterAll(existingGui);
        }
        
        // Create new GUI
        FilterGui gui = new FilterGui(plugin, player, hopperData);
        openGuis.put(player.getUniqueId(), gui);
        plugin.getServer().getPluginManager().registerEvents(gui, plugin);
        
        player.openInventory(gui.inventory);
    }
    
    /**
     * Order matters: panes fill every slot first, then the five filter slots are overwritten with
     * clones of the stored templates or emptied, then the button and the info item take slots 22
     * and 4.
     */
    private void setupGui() {
        // Fill with glass panes
        ItemStack filler = createFiller();
        for (int i = 0; i < GUI_SIZE; i++) {
            inventory.setItem(i, filler);
        }
        
        // Set up filter item slots with actual items
        ItemStack[] filterItems = hopperData.getFilterItems();
        for (int i = 0; i < FILTER_SLOTS.length; i++) {
            // Null and air entries both show as an empty slot; stored items are cloned so edits
            // made on the screen never reach the HopperData array directly.
            if (filterItems[i] != null && !filterItems[i].getType().isAir()) {
                inventory.setItem(FILTER_SLOTS[i], filterItems[i].clone());
            } else {
                inventory.setItem(FILTER_SLOTS[i], null);
            }
        }
        
        // Set up clear button
        inventory.setItem(CLEAR_BUTTON_SLOT, createClearButton());
        
        // Set up info item
        inventory.setItem(4, createInfoItem());
    }
    
    private ItemStack createFiller() {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        meta.displayName(Component.empty());
        filler.setItemMeta(meta);
        return filler;
    }
    
    private ItemStack createClearButton() {
        ItemStack button = new ItemStack(Material.BARRIER);
        ItemMeta meta = button.getItemMeta();
        meta.displayName(Component.text("Clear Filter")
            .color(NamedTextColor.RED)
            .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
            Component.text("Click to clear all filter slots")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false)
        ));
        button.setItemMeta(meta);
        return button;
    }
    
    private ItemStack createInfoItem() {
        ItemStack info = new ItemStack(Material.PAPER);
        ItemMeta meta = info.getItemMeta();
        meta.displayName(Component.text("Filter Information")
            .color(NamedTextColor.YELLOW)
            .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
            Component.text("Place item templates in the slots below.")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false),
            Component.text("Controls what items can enter this hopper.")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false),
            Component.text("Matching items will still be output normally.")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false),
            Component.empty(),
            Component.text("Empty filter = accept all items")
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false)
        ));
        info.setItemMeta(meta);
        return info;
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Every open screen is a separate listener and sees every click on the server, so both
        // checks narrow events down to this inventory and its owner.
        if (event.getInventory() != inventory) return;
        if (!(event.getWhoClicked() instanceof Player player) || !player.equals(this.player)) return;
        
        int slot = event.getRawSlot();
        
        // Ignore clicks outside the top inventory
        if (slot < 0 || slot >= GUI_SIZE) return;
        
        // Check if it's a filter slot
        boolean isFilterSlot = false;
        int filterIndex = -1;
        for (int i = 0; i < FILTER_SLOTS.length; i++) {
            if (FILTER_SLOTS[i] == slot) {
                isFilterSlot = true;
                filterIndex = i;
                break;
            }
        }
        
        // Filter slot clicks are not cancelled, so the normal place, take or swap happens, and the
        // slot is read one tick later, after that change lands. Example: dropping 16 stone in slot
        // 13 stores a one-item stone template at index 2, while the 16 stone stay on the screen.
        if (isFilterSlot) {
            // Allow placing items in filter slots
            final int finalFilterIndex = filterIndex;
            
            // Schedule update after the click is processed
            Bukkit.getScheduler().runTask(plugin, () -> {
                ItemStack filterItem = inventory.getItem(FILTER_SLOTS[finalFilterIndex]);
                if (filterItem != null && !filterItem.getType().isAir()) {
                    // Set exactly 1 item
                    ItemStack template = filterItem.clone();
                    template.setAmount(1);
                    hopperData.setFilterItem(finalFilterIndex, template);
                } else {
                    hopperData.setFilterItem(finalFilterIndex, null);
                }
                plugin.getDataManager().markDirty();
            });
            
            // Allow the click to proceed
            return;
        }
        
        // Handle clear button
        if (slot == CLEAR_BUTTON_SLOT) {
            // Cancelled so the barrier cannot be taken; the slots' items go back to the player, and
            // data and screen slots are cleared together, so the next read-back also finds them
            // empty.
            event.setCancelled(true);
            // Clear all filter slots
            for (int i = 0; i < FILTER_SLOTS.length; i++) {
                ItemStack item = inventory.getItem(FILTER_SLOTS[i]);
                if (item != null && !item.getType().isAir()) {
                    player.getInventory().addItem(item);
                }
                hopperData.setFilterItem(i, null);
                inventory.setItem(FILTER_SLOTS[i], null);
            }
            plugin.getDataManager().markDirty();
            player.sendMessage(Component.text("Filter cleared!").color(NamedTextColor.YELLOW));
            return;
        }
        
        // Prevent all other actions
        event.setCancelled(true);
    }
    
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getInventory() != inventory) return;
        
        // Check if any slots being dragged are outside the filter slots
        for (int slot : event.getRawSlots()) {
            if (slot >= 0 && slot < GUI_SIZE) {
                boolean isFilterSlot = false;
                for (int filterSlot : FILTER_SLOTS) {
                    if (filterSlot == slot) {
                        isFilterSlot = true;
                        break;
                    }
                }
                if (!isFilterSlot) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
        
        // Allow dragging only in filter slots and update data
        Bukkit.getScheduler().runTask(plugin, this::updateFiltersFromInventory);
    }
    
    /**
     * Rebuilds all five templates from the screen: each non-empty slot becomes a one-item clone
     * and each empty slot clears its entry.
     */
    private void updateFiltersFromInventory() {
        for (int i = 0; i < FILTER_SLOTS.length; i++) {
            ItemStack filterItem = inventory.getItem(FILTER_SLOTS[i]);
            if (filterItem != null && !filterItem.getType().isAir()) {
                // Always store only 1 item as the template
                ItemStack template = filterItem.clone();
                template.setAmount(1);
                hopperData.setFilterItem(i, template);
            } else {
                hopperData.setFilterItem(i, null);
            }
        }
        plugin.getDataManager().markDirty();
    }
    
    /**
     * Runs the full read-back one last time so the stored filter matches what was left on screen,
     * gives back what each slot holds beyond its one-item template, then drops this instance from
     * the map and the listener list, after which it receives no more events.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getInventory() != inventory) return;
        if (!(event.getPlayer() instanceof Player player) || !player.equals(this.player)) return;
        
        // Save any final changes
        updateFiltersFromInventory();
        
        for (int i = 0; i < FILTER_SLOTS.length; i++) {
            ItemStack item = inventory.getItem(FILTER_SLOTS[i]);
            if (item != null && !item.getType().isAir()) {
                if (item.getAmount() > 1) {
                    item.setAmount(item.getAmount() - 1);
                    player.getInventory().addItem(item);
                }
            }
        }
        
        // Clean up
        openGuis.remove(player.getUniqueId());
        HandlerList.unregisterAll(this);
    }
}
