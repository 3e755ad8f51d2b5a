/*
 * Holds the per-block state of one enhanced hopper: its location and type, a transfer cooldown
 * counter, five filter templates and its warp links. Outgoing links carry their own target and ID,
 * while incoming links keep only IDs, so HopperManager keeps the two sides matched. Locations are
 * cloned on the way in and out, and getLocationKey turns a location into the string key used to
 * index hoppers.
 */
package com.example.hopperplus.paper.hopper;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Represents data for a single enhanced hopper
 */
public class HopperData {
    
    /**
     * Represents a warp link to another hopper
     */
    public static class WarpLink {
        /**
         * Cloned in the constructor and in the getter, so no caller can move a stored target.
         */
        private final Location targetLocation;
        private final int linkId;
        
        public WarpLink(Location targetLocation, int linkId) {
            this.targetLocation = targetLocation.clone();
            this.linkId = linkId;
        }
        
        public Location getTargetLocation() {
            return targetLocation.clone();
        }
        
        public int getLinkId() {
            return linkId;
        }
    }
    
    private final Location location;
    private final HopperType type;
    private int cooldown;
    /**
     * Five entries to match the filter screen, where null or air means an empty slot;
     * getFilterItems hands out this array itself, not a copy.
     */
    private ItemStack[] filterItems; // For copper hopper - 5 filter slots
    private final List<WarpLink> outgoingLinks; // For warp hoppers - multiple targets
    /**
     * Only IDs are kept here; the sending side is found by scanning other hoppers' outgoing links.
     */
    private final List<Integer> incomingLinkIds; // IDs of links pointing to this hopper
    
    public HopperData(Location location, HopperType type) {
        this.location = location.clone();
        this.type = type;
        this.cooldown = 0;
        this.filterItems = new ItemStack[5]; // 5 filter slots
        this.outgoingLinks = new ArrayList<>();
        this.incomingLinkIds = new ArrayList<>();
    }
    
    public Location getLocation() {
        return location.clone();
    }
    
    public HopperType getType() {
        return type;
    }
    
    public int getCooldown() {
        return cooldown;
    }
    
    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }
    
    /**
     * Stops at zero, so calling it every cycle never drives the counter negative.
     */
    public void decrementCooldown() {
        if (cooldown > 0) {
            cooldown--;
        }
    }
    
    public boolean isOnCooldown() {
        return cooldown > 0;
    }
    
    public void resetCooldown() {
        // Starts a new wait of the type's transfer cooldown; isOnCooldown stays true until
        // decrementCooldown has brought the counter back to zero.
        this.cooldown = type.getTransferCooldown();
    }
    
    public ItemStack[] getFilterItems() {
        return filterItems;
    }
    
    public void setFilterItems(ItemStack[] items) {
        this.filterItems = items;
    }
    
    public void setFilterItem(int slot, ItemStack item) {
        // Indexes outside 0 to 4 are ignored without error, and non-null items are cloned so later
        // edits to the caller's stack don't change the filter.
        if (slot >= 0 && slot < 5) {
            filterItems[slot] = item != null ? item.clone() : null;
        }
    }
    
    /**
     * Non-filtering types, and filters holding no real item, pass everything. Otherwise isSimilar
     * compares type and meta but not amount, so a one-item oak log template accepts a stack of 32
     * plain oak logs but not a renamed one.
     */
    public boolean matchesFilter(ItemStack item) {
        if (!type.canFilter()) {
            return true; // Non-filtering hoppers accept everything
        }
        
        // Check if filter is empty
        boolean hasFilter = false;
        for (ItemStack filterItem : filterItems) {
            if (filterItem != null && !filterItem.getType().isAir()) {
                hasFilter = true;
                break;
            }
        }
        
        if (!hasFilter) {
            return true; // Empty filter accepts everything
        }
        
        // Check if item matches any filter
        for (ItemStack filterItem : filterItems) {
            if (filterItem != null && !filterItem.getType().isAir()) {
                // Compare item types and metadata (but not amount)
                // isSimilar compares all aspects except amount
                if (filterItem.isSimilar(item)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public List<WarpLink> getOutgoingLinks() {
        return new ArrayList<>(outgoingLinks);
    }
    
    public List<Integer> getIncomingLinkIds() {
        return new ArrayList<>(incomingLinkIds);
    }
    
    /**
     * Removing first keeps at most one link per target, so linking the same target again replaces
     * its ID.
     */
    public void addOutgoingLink(Location target, int linkId) {
        // Remove existing link to same target
        removeOutgoingLink(target);
        outgoingLinks.add(new WarpLink(target, linkId));
    }
    
    public void removeOutgoingLink(Location target) {
        outgoingLinks.removeIf(link -> link.getTargetLocation().equals(target));
    }
    
    public void removeOutgoingLink(int linkId) {
        outgoingLinks.removeIf(link -> link.getLinkId() == linkId);
    }
    
    public void addIncomingLinkId(int linkId) {
        // Duplicate IDs are ignored, so repeated rebuilds of the incoming list do not double
        // entries.
        if (!incomingLinkIds.contains(linkId)) {
            incomingLinkIds.add(linkId);
        }
    }
    
    public void removeIncomingLinkId(int linkId) {
        incomingLinkIds.removeIf(id -> id == linkId);
    }
    
    public boolean hasOutgoingLinks() {
        return !outgoingLinks.isEmpty();
    }
    
    public boolean hasIncomingLinks() {
        return !incomingLinkIds.isEmpty();
    }
    
    public boolean isLinked() {
        return hasOutgoingLinks() || hasIncomingLinks();
    }
    
    public void clearAllLinks() {
        outgoingLinks.clear();
        incomingLinkIds.clear();
    }
    
    // Legacy methods for backward compatibility (return first outgoing link)
    @Deprecated
    public Location getLinkedLocation() {
        // Callers that expect a single link see only the first outgoing one.
        return outgoingLinks.isEmpty() ? null : outgoingLinks.get(0).getTargetLocation();
    }
    
    @Deprecated
    public boolean isSender() {
        return hasOutgoingLinks();
    }
    
    @Deprecated
    public int getLinkId() {
        // Prefers the first outgoing ID, then the first incoming one, and returns -1 when the
        // hopper has no links at all.
        if (!outgoingLinks.isEmpty()) {
            return outgoingLinks.get(0).getLinkId();
        }
        if (!incomingLinkIds.isEmpty()) {
            return incomingLinkIds.get(0);
        }
        return -1;
    }
    
    public String getLocationKey() {
        return getLocationKey(location);
    }
    
    public static String getLocationKey(Location loc) {
        // Block coordinates are floored, so -2.5 becomes -3, and every location in the same block
        // gives the same key, such as world:10:64:-3; the location must have a world.
        return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
    }
}
