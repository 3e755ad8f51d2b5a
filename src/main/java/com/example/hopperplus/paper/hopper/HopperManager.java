/*
 * Keeps the in-memory index of enhanced hoppers, keyed by the world:x:y:z string and loaded from
 * HopperDataManager at startup. Registering, unregistering, linking and unlinking each update the
 * HopperData objects, refresh displays through the optional VisualEffectsTask and write the change
 * to storage. Warp links are stored twice, as a WarpLink on the sender and as a bare ID on the
 * receiver, so every change here touches both sides. Link IDs come from a counter that the
 * constructor sets above every ID already stored.
 */
package com.example.hopperplus.paper.hopper;

import com.example.hopperplus.paper.HopperPlusPaper;
import com.example.hopperplus.paper.data.HopperDataManager;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * Manages all enhanced hoppers
 */
public class HopperManager {
    
    private final HopperPlusPaper plugin;
    private final HopperDataManager dataManager;
    /**
     * A concurrent map, so iterating over its values while entries are added or removed does not
     * throw; all lookups go through HopperData.getLocationKey.
     */
    private final Map<String, HopperData> hoppers;
    /**
     * Null until setVisualEffectsTask is called, and every display update is skipped while it is.
     */
    private VisualEffectsTask visualEffectsTask;
    
    /**
     * Next ID handed out by linkWarpHoppers; it only ever increases.
     */
    private int nextLinkId = 1;
    
    public HopperManager(HopperPlusPaper plugin, HopperDataManager dataManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.hoppers = new ConcurrentHashMap<>();
        
        // Load all hoppers from data manager
        hoppers.putAll(dataManager.getHoppers());
        
        // Rebuild incoming link lists from outgoing links
        for (HopperData hopper : hoppers.values()) {
            if (hopper.getType().canWarp()) {
                // Find all hoppers that link to this one
                for (HopperData otherHopper : hoppers.values()) {
                    if (otherHopper.getType().canWarp()) {
                        for (HopperData.WarpLink link : otherHopper.getOutgoingLinks()) {
                            if (link.getTargetLocation().equals(hopper.getLocation())) {
                                hopper.addIncomingLinkId(link.getLinkId());
                            }
                        }
                    }
                }
            }
        }
        
        // Find highest link ID
        for (HopperData hopper : hoppers.values()) {
            if (hopper.getType().canWarp()) {
                for (HopperData.WarpLink link : hopper.getOutgoingLinks()) {
                    if (link.getLinkId() >= nextLinkId) {
                        nextLinkId = link.getLinkId() + 1;
                    }
                }
                for (int linkId : hopper.getIncomingLinkIds()) {
                    if (linkId >= nextLinkId) {
                        nextLinkId = linkId + 1;
                    }
                }
            }
        }
    }
    
    public void setVisualEffectsTask(VisualEffectsTask task) {
        this.visualEffectsTask = task;
    }
    
    /**
     * put replaces any hopper already stored at the same block key; the new data starts with no
     * filter, no links and no cooldown, and it is saved at once.
     */
    public void registerHopper(Location location, HopperType type) {
        String key = HopperData.getLocationKey(location);
        HopperData hopperData = new HopperData(location, type);
        hoppers.put(key, hopperData);
        
        // Save immediately
        dataManager.saveHopper(hopperData);
        
        // Create visual effects for this hopper
        if (visualEffectsTask != null) {
            visualEffectsTask.createDisplayEntity(hopperData);
        }
        
        plugin.getLogger().info("Registered " + type.getDisplayName() + " at " + key);
    }
    
    public void unregisterHopper(Location location) {
        String key = HopperData.getLocationKey(location);
        // Removing from the map first means getHopperAt no longer finds this hopper while its
        // links are taken apart; a missing key makes the whole call do nothing.
        HopperData hopperData = hoppers.remove(key);
        
        if (hopperData != null) {
            // Remove visual effects
            if (visualEffectsTask != null) {
                visualEffectsTask.removeDisplayEntity(key);
            }
            
            // Handle links for warp hoppers
            if (hopperData.getType().canWarp() && hopperData.isLinked()) {
                // Remove incoming links from receivers
                for (HopperData.WarpLink link : hopperData.getOutgoingLinks()) {
                    HopperData receiver = getHopperAt(link.getTargetLocation());
                    if (receiver != null) {
                        receiver.removeIncomingLinkId(link.getLinkId());
                        // Update visual
                        if (visualEffectsTask != null) {
                            visualEffectsTask.createDisplayEntity(receiver);
                        }
                        dataManager.saveHopper(receiver);
                    }
                }
                
                // Remove outgoing links from other hoppers
                for (int linkId : hopperData.getIncomingLinkIds()) {
                    for (HopperData otherHopper : hoppers.values()) {
                        if (otherHopper.getType().canWarp()) {
                            int linkCount = otherHopper.getOutgoingLinks().size();
                            otherHopper.removeOutgoingLink(hopperData.getLocation());
                            // Update visual
                            if (visualEffectsTask != null) {
                                visualEffectsTask.createDisplayEntity(otherHopper);
                            }
                            // Only a hopper that lost a link is written, so breaking one hopper
                            // does not rewrite every warp hopper once per incoming link.
                            if (otherHopper.getOutgoingLinks().size() != linkCount) {
                                dataManager.saveHopper(otherHopper);
                            }
                        }
                    }
                }
            }
            
            // Remove from database immediately
            dataManager.getDatabaseManager().deleteHopper(key);
            dataManager.getDatabaseManager().commit();
            
            plugin.getLogger().info("Unregistered hopper at " + key);
        }
    }
    
    public HopperData getHopperAt(Location location) {
        String key = HopperData.getLocationKey(location);
        return hoppers.get(key);
    }
    
    public boolean isCustomHopper(Location location) {
        return hoppers.containsKey(HopperData.getLocationKey(location));
    }
    
    public boolean isCustomHopper(Block block) {
        return isCustomHopper(block.getLocation());
    }
    
    public Collection<HopperData> getAllHoppers() {
        // A live view of the map's values, not a copy.
        return hoppers.values();
    }
    
    public Map<String, HopperData> getHopperMap() {
        // Returns the map itself, so entries put or removed through it skip the saving and display
        // updates done here.
        return hoppers;
    }
    
    /**
     * Does nothing when either location holds no hopper, when either type cannot warp, or when the
     * sender already links to this exact receiver location. Otherwise it takes the next ID,
     * records it on both sides, refreshes both displays and saves both hoppers.
     */
    public void linkWarpHoppers(Location sender, Location receiver) {
        HopperData senderData = getHopperAt(sender);
        HopperData receiverData = getHopperAt(receiver);
        
        if (senderData == null || receiverData == null) {
            return;
        }
        
        if (!senderData.getType().canWarp() || !receiverData.getType().canWarp()) {
            return;
        }
        
        // Check if link already exists
        for (HopperData.WarpLink link : senderData.getOutgoingLinks()) {
            // Location.equals compares exact coordinates, so a target stored at another point in
            // the same block does not count as the same link.
            if (link.getTargetLocation().equals(receiver)) {
                return; // Already linked
            }
        }
        
        int linkId = nextLinkId++;
        
        // Add the link as outgoing from sender
        senderData.addOutgoingLink(receiver, linkId);
        
        // Add as incoming to receiver
        receiverData.addIncomingLinkId(linkId);
        
        // Update visual effects for both hoppers
        if (visualEffectsTask != null) {
            visualEffectsTask.createDisplayEntity(senderData);
            visualEffectsTask.createDisplayEntity(receiverData);
        }
        
        // Save both hoppers
        dataManager.saveHopper(senderData);
        dataManager.saveHopper(receiverData);
    }
    
    public void unlinkWarpHopper(Location location) {
        // A null target means every link into and out of this hopper is removed.
        unlinkWarpHopper(location, null);
    }
    
    public void unlinkWarpHopper(Location location, Location targetLocation) {
        HopperData hopperData = getHopperAt(location);
        
        if (hopperData == null) {
            return;
        }
        
        // Only the outgoing link to this exact target is removed, along with its ID on the
        // receiver; links into this hopper are kept.
        if (targetLocation != null) {
            // Unlink specific outgoing link
            HopperData.WarpLink linkToRemove = null;
            for (HopperData.WarpLink link : hopperData.getOutgoingLinks()) {
                if (link.getTargetLocation().equals(targetLocation)) {
                    linkToRemove = link;
                    break;
                }
            }
            
            if (linkToRemove != null) {
                int linkId = linkToRemove.getLinkId();
                hopperData.removeOutgoingLink(targetLocation);
                
                // Remove from receiver's incoming links
                HopperData receiver = getHopperAt(targetLocation);
                if (receiver != null) {
                    receiver.removeIncomingLinkId(linkId);
                    // Update receiver visual
                    if (visualEffectsTask != null) {
                        visualEffectsTask.createDisplayEntity(receiver);
                    }
                    dataManager.saveHopper(receiver);
                }
            }
        } else {
            // Unlink all connections
            // Remove from all receivers' incoming links
            for (HopperData.WarpLink link : hopperData.getOutgoingLinks()) {
                HopperData receiver = getHopperAt(link.getTargetLocation());
                if (receiver != null) {
                    receiver.removeIncomingLinkId(link.getLinkId());
                    // Update receiver visual
                    if (visualEffectsTask != null) {
                        visualEffectsTask.createDisplayEntity(receiver);
                    }
                    dataManager.saveHopper(receiver);
                }
            }
            
            // Remove from all senders' outgoing links
            for (int linkId : hopperData.getIncomingLinkIds()) {
                for (HopperData otherHopper : hoppers.values()) {
                    if (otherHopper.getType().canWarp()) {
                        // Find and remove the specific link
                        for (HopperData.WarpLink link : otherHopper.getOutgoingLinks()) {
                            if (link.getLinkId() == linkId && link.getTargetLocation().equals(location)) {
                                otherHopper.removeOutgoingLink(linkId);
                                // Update sender visual
                                if (visualEffectsTask != null) {
                                    visualEffectsTask.createDisplayEntity(otherHopper);
                                }
                                dataManager.saveHopper(otherHopper);
                                break;
                            }
                        }
                    }
                }
            }
            
            // Clear all links from this hopper
            hopperData.clearAllLinks();
        }
        
        // Update this hopper's visual
        if (visualEffectsTask != null) {
            visualEffectsTask.createDisplayEntity(hopperData);
        }
        
        // Save the updated hopper
        dataManager.saveHopper(hopperData);
    }
    
    public int getHopperCount() {
        return hoppers.size();
    }
    
    public int getHopperCount(HopperType type) {
        // Streams over all values on each call, so every count is a full pass over the hoppers.
        return (int) hoppers.values().stream()
            .filter(h -> h.getType() == type)
            .count();
    }
}
