/*
 * Runs the plug-in's scheduled hopper ticks and checks what custom hoppers do each cycle. They
 * pick up ground items within a tier-dependent reach, pull from the container above and push to
 * the one below. Each tier has its own cooldown, and power blocks all transfers. Copper filters,
 * void destruction and warp sending between linked hoppers are covered too. Results are read from
 * real block inventories after a set number of ticks, so the tick counts are chosen to land just
 * after particular transfer cycles.
 */
package com.example.hopperplus.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.hopperplus.paper.hopper.HopperData;
import com.example.hopperplus.paper.hopper.HopperType;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class HopperTickTest extends ServerTestBase {

    void drop(double x, double y, double z, ItemStack item) {
        world.dropItem(new Location(world, x, y, z), item);
    }

    /**
     * True while any item entity is left in the world.
     */
    boolean itemsOnGround() {
        return world.getEntities().stream().anyMatch(Item.class::isInstance);
    }

    @Test
    void hopperPicksUpPullsPushesAndIsDroppedWhenItsBlockIsGone() {
        Block hopper = place(HopperType.COPPER, 0, 64, 0);
        Inventory below = chest(0, 63, 0);
        // An item one block above the hopper is picked up, and its single dirt reaches the chest
        // below within the same tick.
        drop(0.5, 65.5, 0.5, new ItemStack(Material.DIRT));
        tick(1);
        assertFalse(itemsOnGround());
        assertEquals(1, count(below, Material.DIRT));
        // This item sits inside the hopper's own block (y between 64 and 65), and it is collected
        // as well.
        drop(0.5, 64.6875, 0.5, new ItemStack(Material.DIRT));
        tick(8);
        assertFalse(itemsOnGround());

        // Of two stone in the chest above, after 8 ticks one is still there and one has gone
        // through the hopper into the chest below.
        Inventory above = chest(0, 65, 0, new ItemStack(Material.STONE, 2));
        tick(8);
        assertEquals(1, count(above, Material.STONE));
        assertEquals(1, count(below, Material.STONE));

        // Removing the block without a break event still unregisters the hopper on the next tick.
        hopper.setType(Material.AIR);
        tick(1);
        assertNull(data(hopper));
    }

    @Test
    void cooldownFollowsTheTierAndPowerLocksTheHopper() {
        Block golden = place(HopperType.GOLDEN, 0, 64, 0);
        chest(0, 65, 0, new ItemStack(Material.STONE, 64));
        Block copper = place(HopperType.COPPER, 4, 64, 0);
        chest(4, 65, 0, new ItemStack(Material.STONE, 64));
        Block powered = place(HopperType.NETHERITE, 8, 64, 0);
        Inventory poweredSource = chest(8, 65, 0, new ItemStack(Material.STONE, 64));
        // The powered netherite hopper must pull nothing at all, as the untouched 64 stone show.
        powered.setPowered(true);

        tick(17);
        // Over the same 17 ticks golden pulls five items and copper three, so the golden cooldown
        // is shorter.
        assertEquals(5, count(inventoryOf(golden), Material.STONE));
        assertEquals(3, count(inventoryOf(copper), Material.STONE));
        assertEquals(64, count(poweredSource, Material.STONE));
    }

    @Test
    void pickupReachFollowsTheTier() {
        Block copper = place(HopperType.COPPER, 0, 64, 0);
        Block diamond = place(HopperType.DIAMOND, 20, 64, 0);
        // Both items lie 1.5 blocks sideways from their hopper's centre. Only the diamond hopper's
        // reach covers that distance.
        drop(2.0, 65.5, 0.5, new ItemStack(Material.DIRT));
        drop(22.0, 65.5, 0.5, new ItemStack(Material.DIRT));
        tick(1);
        assertEquals(0, count(inventoryOf(copper), Material.DIRT));
        assertEquals(1, count(inventoryOf(diamond), Material.DIRT));
    }

    @Test
    void copperFilterTakesOnlySimilarItemsAndAnEmptyFilterTakesAll() {
        Block hopper = place(HopperType.COPPER, 0, 64, 0);
        // A renamed cobblestone is not similar to a plain one, so it does not pass a
        // plain-cobblestone template.
        ItemStack renamed = renamed(Material.COBBLESTONE, "Shiny");
        Inventory above = chest(0, 65, 0, new ItemStack(Material.DIRT), renamed, new ItemStack(Material.COBBLESTONE, 2));
        HopperData data = data(hopper);
        data.setFilterItem(0, new ItemStack(Material.COBBLESTONE));

        tick(17);
        Inventory inside = inventoryOf(hopper);
        assertEquals(2, count(inside, Material.COBBLESTONE));
        // Slot 0 holds only plain cobblestone; the renamed one and the dirt stayed in the chest.
        assertTrue(inside.getItem(0).isSimilar(new ItemStack(Material.COBBLESTONE)));
        assertEquals(1, count(above, Material.DIRT));

        // With the only template removed the filter is empty, and an empty filter lets anything
        // through.
        data.setFilterItem(0, null);
        tick(8);
        assertEquals(1, count(inside, Material.DIRT));
    }

    @Test
    void voidHopperDestroysGroundItemsOnePulledItemAndItsContents() {
        Block hopper = place(HopperType.VOID, 0, 64, 0);
        inventoryOf(hopper).addItem(new ItemStack(Material.DIRT, 5));
        Inventory above = chest(0, 65, 0, new ItemStack(Material.STONE, 3));
        // The ten cobblestone lie one block off-centre and higher up, and they are destroyed along
        // with the dirt inside the hopper's block.
        drop(1.5, 66, 0.5, new ItemStack(Material.COBBLESTONE, 10));
        drop(0.5, 64.6875, 0.5, new ItemStack(Material.DIRT));

        tick(1);
        assertFalse(itemsOnGround());
        // Only one of the three stone is pulled from the chest above per cycle, and it is
        // destroyed rather than kept.
        assertEquals(2, count(above, Material.STONE));
        assertEquals(0, count(inventoryOf(hopper), Material.DIRT));
    }

    @Test
    void warpSenderSendsItemsToReceiverWhichPassesThemOn() {
        Block sender = place(HopperType.WARP, 0, 64, 0);
        // The sender's facing is set, and it faces away from the receiver's chest below.
        face(sender, BlockFace.EAST);
        Block receiver = place(HopperType.WARP, 10, 64, 0);
        Inventory chestBelow = chest(10, 63, 0);
        plugin.getHopperManager().linkWarpHoppers(sender.getLocation(), receiver.getLocation());
        inventoryOf(sender).addItem(new ItemStack(Material.COBBLESTONE, 3));

        tick(8);
        // After 8 ticks one of the three cobblestone has been sent.
        assertEquals(2, count(inventoryOf(sender), Material.COBBLESTONE));
        tick(52);
        // After 60 ticks in all, every item has crossed the link and passed through the receiver
        // into the chest below it.
        assertEquals(3, count(chestBelow, Material.COBBLESTONE));
        assertEquals(0, count(inventoryOf(sender), Material.COBBLESTONE));
        assertEquals(0, count(inventoryOf(receiver), Material.COBBLESTONE));
    }
}
