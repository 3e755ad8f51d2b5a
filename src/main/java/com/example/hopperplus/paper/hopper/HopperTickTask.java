/*
 * Runs the custom hopper logic for every hopper the HopperManager tracks, once per server tick.
 * Each tick skips hoppers in unloaded chunks and queues entries whose block is no longer a hopper
 * for unregistering. For the rest it steps the cooldown, then sends each unpowered hopper that is
 * off cooldown to one path by type. Void hoppers destroy items, and warp hoppers with outgoing
 * links send one item to a linked hopper. All others pick up items or pull from the container
 * above, then push one item into the block they face. Only a tick that did some work calls
 * resetCooldown.
 */
package com.example.hopperplus.paper.hopper;

import com.example.hopperplus.paper.HopperPlusPaper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BoundingBox;

public class HopperTickTask {
    private final HopperPlusPaper plugin;
    private final HopperManager hopperManager;
    /**
     * Handle of the repeating timer; it is null while stopped, which is what makes stop a no-op
     * when nothing is running.
     */
    private BukkitTask task;

    public HopperTickTask(HopperPlusPaper plugin, HopperManager hopperManager) {
        this.plugin = plugin;
        this.hopperManager = hopperManager;
    }

    /**
     * A delay and period of 1L schedule tickAllHoppers on every server tick, beginning one tick
     * after start.
     */
    public void start() {
        task = new BukkitRunnable() {
            @Override
            public void run() {
                tickAllHoppers();
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * Cancels the timer and clears the handle, so a second stop, or a stop before start, does
     * nothing.
     */
    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void tickAllHoppers() {
        // Removals are collected and applied after the loop, so the collection from getAllHoppers
        // is not modified while it is being iterated.
        List<HopperData> toRemove = new ArrayList<>();

        for (HopperData data : hopperManager.getAllHoppers()) {
            Location loc = data.getLocation();

            // Shifting block coordinates right by 4 gives chunk coordinates, e.g. x = 37 gives
            // chunk 2 and x = -1 gives chunk -1. Checking first keeps getBlock below from loading
            // the chunk.
            if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                continue;
            }

            Block block = loc.getBlock();
            // The block was broken or replaced, so its data is queued for unregistering. Because
            // of the chunk check above, a hopper in an unloaded chunk is never removed here.
            if (block.getType() != Material.HOPPER) {
                toRemove.add(data);
                continue;
            }

            // The cooldown is stepped before the powered check, so it keeps counting while
            // redstone locks the hopper, and work can resume as soon as power is removed.
            data.decrementCooldown();

            if (data.isOnCooldown()) {
                continue;
            }

            // The cast is still guarded after the material check, because the state snapshot is
            // what exposes the inventory and block data.
            BlockState state = block.getState();
            if (!(state instanceof Hopper hopper)) {
                continue;
            }

            // A hopper powered directly or indirectly does no pickup, transfer, void or warp work,
            // like a redstone-locked vanilla hopper.
            boolean powered = block.isBlockPowered() || block.isBlockIndirectlyPowered();
            if (powered) {
                continue;
            }

            boolean didWork = processHopper(data, hopper);
            if (didWork) {
                data.resetCooldown();
            }
        }

        for (HopperData data : toRemove) {
            hopperManager.unregisterHopper(data.getLocation());
        }
    }

    /**
     * Void takes precedence over warp, and a warp hopper with no outgoing link, such as a receiver,
     * acts like a plain hopper;
     * the picked-up and transferred results are both computed before being combined, so both steps
     * always run.
     */
    private boolean processHopper(HopperData data, Hopper hopper) {
        HopperType type = data.getType();

        if (type.isVoid()) {
            return processVoidHopper(data, hopper);
        }

        if (type.canWarp() && data.hasOutgoingLinks()) {
            return processWarpHopper(data, hopper);
        }

        boolean pickedUp = pickupItems(data, hopper);
        boolean transferred = transferItems(data, hopper);

        return pickedUp || transferred;
    }

    /**
     * Picks up from at most one item entity per call: the first entity that matches the filter and
     * of which at least one item fits. Only when no entity gives anything does it fall back to
     * pulling one item from a container directly above. Returns true when either happened.
     */
    private boolean pickupItems(HopperData data, Hopper hopper) {
        Location hopperLoc = data.getLocation();
        double radius = data.getType().getPickupRadius();

        // Box is centred on the block's middle horizontally and starts at the floor of the hopper's
        // bowl, 11/16 up; with radius 1.0 at block (10, 64, 10) it spans x 9.5 to 11.5,
        // y 64.6875 to 67, z 9.5 to 11.5.
        BoundingBox box = new BoundingBox(
                hopperLoc.getBlockX() - radius + 0.5,
                hopperLoc.getBlockY() + 0.6875,
                hopperLoc.getBlockZ() - radius + 0.5,
                hopperLoc.getBlockX() + radius + 0.5,
                hopperLoc.getBlockY() + 2 + radius,
                hopperLoc.getBlockZ() + radius + 0.5
        );

        Collection<Entity> entities = hopperLoc.getWorld().getNearbyEntities(box,
                e -> e instanceof Item);

        Inventory inventory = hopper.getInventory();

        for (Entity entity : entities) {
            if (!(entity instanceof Item itemEntity)) continue;
            if (itemEntity.isDead()) continue;

            ItemStack item = itemEntity.getItemStack();

            if (!data.matchesFilter(item)) continue;

            // The clone is what gets added, so item keeps the entity's full amount for the
            // comparison below. E.g. a stack of 10 with room for 4 leaves remaining at 6, and 6 <
            // 10 counts as a pickup.
            ItemStack remaining = addToInventory(inventory, item.clone());

            if (remaining == null || remaining.getAmount() < item.getAmount()) {
                // If everything fitted, the entity is removed; otherwise it keeps only the
                // leftover, e.g. 6 of the 10.
                if (remaining == null || remaining.getAmount() == 0) {
                    itemEntity.remove();
                } else {
                    itemEntity.setItemStack(remaining);
                }

                return true;
            }
        }

        // Reached only when no entity contributed, so a hopper never both takes a dropped item and
        // pulls from a container in the same call.
        Block above = hopperLoc.getBlock().getRelative(BlockFace.UP);
        if (above.getState() instanceof Container container) {
            return pullFromContainer(data, hopper, container);
        }

        return false;
    }

    /**
     * Moves one item from the first source slot, in slot order, whose stack passes the filter and
     * fits into the hopper. Slots whose item does not fit are passed over and the scan continues.
     */
    private boolean pullFromContainer(HopperData data, Hopper hopper, Container source) {
        Inventory sourceInv = source.getInventory();
        Inventory hopperInv = hopper.getInventory();

        for (int i = 0; i < sourceInv.getSize(); i++) {
            ItemStack item = sourceInv.getItem(i);
            if (item == null || item.getType().isAir()) continue;

            if (!data.matchesFilter(item)) continue;

            ItemStack toTransfer = item.clone();
            // The source stack is reduced only after the single item was fully added, so a failed
            // add removes nothing from the source.
            toTransfer.setAmount(1);

            ItemStack remaining = addToInventory(hopperInv, toTransfer);

            if (remaining == null || remaining.getAmount() == 0) {
                item.setAmount(item.getAmount() - 1);
                // The emptied slot is set to null explicitly rather than left holding a
                // zero-amount stack.
                if (item.getAmount() <= 0) {
                    sourceInv.setItem(i, null);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Pushes one item into the container the hopper's spout faces, taking it from the first hopper
     * slot whose item fits; the facing comes from the block data. Returns false if that block is
     * not a container or if no slot's item fits. No filter is applied on output.
     */
    private boolean transferItems(HopperData data, Hopper hopper) {
        org.bukkit.block.data.type.Hopper blockData =
                (org.bukkit.block.data.type.Hopper) hopper.getBlockData();
        BlockFace facing = blockData.getFacing();

        Block targetBlock = hopper.getBlock().getRelative(facing);
        if (!(targetBlock.getState() instanceof Container target)) {
            return false;
        }

        Inventory hopperInv = hopper.getInventory();
        Inventory targetInv = target.getInventory();

        for (int i = 0; i < hopperInv.getSize(); i++) {
            ItemStack item = hopperInv.getItem(i);
            if (item == null || item.getType().isAir()) continue;

            ItemStack toTransfer = item.clone();
            toTransfer.setAmount(1);

            ItemStack remaining = addToInventory(targetInv, toTransfer);

            if (remaining == null || remaining.getAmount() == 0) {
                item.setAmount(item.getAmount() - 1);
                if (item.getAmount() <= 0) {
                    hopperInv.setItem(i, null);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same pickup box as pickupItems but applies no filter, so every live item entity in
     * range is removed. It then deletes one item from the first non-empty slot of a container
     * above and empties every slot of its own inventory. Returns true if any of the three steps
     * destroyed something.
     */
    private boolean processVoidHopper(HopperData data, Hopper hopper) {
        Location hopperLoc = data.getLocation();
        double radius = data.getType().getPickupRadius();

        BoundingBox box = new BoundingBox(
                hopperLoc.getBlockX() - radius + 0.5,
                hopperLoc.getBlockY() + 0.6875,
                hopperLoc.getBlockZ() - radius + 0.5,
                hopperLoc.getBlockX() + radius + 0.5,
                hopperLoc.getBlockY() + 2 + radius,
                hopperLoc.getBlockZ() + radius + 0.5
        );

        Collection<Entity> entities = hopperLoc.getWorld().getNearbyEntities(box,
                e -> e instanceof Item);

        boolean destroyed = false;

        for (Entity entity : entities) {
            if (!(entity instanceof Item itemEntity)) continue;
            if (itemEntity.isDead()) continue;

            itemEntity.remove();
            destroyed = true;
        }

        Block above = hopperLoc.getBlock().getRelative(BlockFace.UP);
        if (above.getState() instanceof Container container) {
            Inventory inv = container.getInventory();
            for (int i = 0; i < inv.getSize(); i++) {
                ItemStack item = inv.getItem(i);
                if (item != null && !item.getType().isAir()) {
                    // Only one item is taken from the container, from its first occupied slot, on
                    // each run.
                    item.setAmount(item.getAmount() - 1);
                    if (item.getAmount() <= 0) {
                        inv.setItem(i, null);
                    }
                    destroyed = true;
                    break;
                }
            }
        }

        // Clears any items that got into the hopper's own inventory by some other route.
        Inventory hopperInv = hopper.getInventory();
        for (int i = 0; i < hopperInv.getSize(); i++) {
            ItemStack item = hopperInv.getItem(i);
            if (item != null && !item.getType().isAir()) {
                hopperInv.setItem(i, null);
                destroyed = true;
            }
        }

        return destroyed;
    }

    /**
     * Fills the hopper with pickupItems, whose result does not affect the return value, then tries
     * the outgoing links in list order. The first link that receives an item gets exactly one; its
     * target chunk must be loaded and its block must still be a hopper, possibly in another world.
     * Returns true only if an item was warped.
     */
    private boolean processWarpHopper(HopperData data, Hopper hopper) {
        boolean transferred = false;
        pickupItems(data, hopper);
        Inventory sourceInv = hopper.getInventory();
        List<HopperData.WarpLink> outgoingLinks = data.getOutgoingLinks();

        for (HopperData.WarpLink link : outgoingLinks) {
            Location targetLoc = link.getTargetLocation();
            // An unloaded target is skipped, not loaded, and the next link is tried.
            if (!targetLoc.getWorld().isChunkLoaded(targetLoc.getBlockX() >> 4, targetLoc.getBlockZ() >> 4)) {
                continue;
            }
            Block targetBlock = targetLoc.getBlock();
            if (!(targetBlock.getState() instanceof Hopper targetHopper)) {
                continue;
            }
            
            Inventory targetInv = targetHopper.getInventory();
            // Source slots are scanned in order and one item moves from the first slot that fits.
            // A full target falls through to the next link.
            for (int i = 0; i < sourceInv.getSize(); i++) {
                ItemStack item = sourceInv.getItem(i);
                if (item == null || item.getType().isAir()) continue;

                ItemStack toTransfer = item.clone();
                toTransfer.setAmount(1);
                ItemStack remaining = addToInventory(targetInv, toTransfer);

                if (remaining == null || remaining.getAmount() == 0) {
                    item.setAmount(item.getAmount() - 1);
                    if (item.getAmount() <= 0) {
                        sourceInv.setItem(i, null);
                    }
                    transferred = true;
                    break;
                }
            }
            
            // Stops after the first link that took an item, so links earlier in the list are
            // served first and a sender moves at most one item per run.
            if (transferred) {
                break;
            }
        }

        return transferred;
    }

    // Returns the part that did not fit, or null if everything was added.
    private ItemStack addToInventory(Inventory inventory, ItemStack item) {
        // addItem reports leftovers keyed by argument index. With a single stack there is at most
        // one entry, which findFirst returns.
        return inventory.addItem(item).values().stream().findFirst().orElse(null);
    }
}
