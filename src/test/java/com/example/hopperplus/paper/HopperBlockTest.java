/*
 * Checks the block-level handling of custom hoppers, which acts on placement and breaking and on
 * vanilla item transfers. Placing registers the hopper in the manager, stores it in the database
 * and spawns a named marker stand, and permission is checked first. Breaking undoes all three and
 * drops the custom item. Vanilla pickups and moves that touch a registered hopper are cancelled so
 * the plug-in's own ticking controls its items.
 */
package com.example.hopperplus.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.hopperplus.paper.hopper.HopperType;
import com.example.hopperplus.paper.item.HopperItems;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class HopperBlockTest extends ServerTestBase {

    /**
     * Fires the event at the plug-in and reports whether any listener cancelled it. Only events
     * that implement Cancellable can be passed.
     */
    boolean cancelled(Event event) {
        server.getPluginManager().callEvent(event);
        return ((Cancellable) event).isCancelled();
    }

    @Test
    void placingACustomHopperRegistersSavesAndMarksIt() {
        Block block = place(HopperType.DIAMOND, 0, 64, 0);
        assertEquals("Placed Diamond Hopper", said(0));
        assertEquals(HopperType.DIAMOND, data(block).getType());
        // data reads the in-memory manager and stored reads the database, so both must show the
        // new hopper right after placement.
        assertEquals(HopperType.DIAMOND, stored(block).getType());
        assertEquals("Diamond Hopper", plain(standAbove(block).customName()));
    }

    @Test
    void placementNeedsPermissionAndAPlainHopperStaysVanilla() {
        // A hopper item without the custom tag is left alone: nothing is registered and the player
        // gets no message.
        Block vanilla = place(new ItemStack(Material.HOPPER), 0, 64, 0);
        assertNull(data(vanilla));
        assertEquals("", said(0));

        // Takes hopperplus.use away from the op player, so the placement is cancelled and the
        // helper turns the block back to air.
        player.addAttachment(plugin, "hopperplus.use", false);
        Block refused = place(HopperType.COPPER, 2, 64, 0);
        assertEquals(Material.AIR, refused.getType());
        assertNull(data(refused));
        assertEquals("You don't have permission to place custom hoppers!", said(0));
    }

    @Test
    void breakingACustomHopperUnregistersDeletesAndDropsItsItem() {
        Block block = place(HopperType.EMERALD, 0, 64, 0);
        breakBlock(block);
        // The break message comes after the placement message, so only the end of said(0) is
        // checked.
        assertTrue(said(0).endsWith("Removed Emerald Hopper"));
        assertNull(data(block));
        assertNull(stored(block));
        assertNull(standAbove(block));
        List<Item> drops = world.getEntities().stream().filter(Item.class::isInstance).map(Item.class::cast).toList();
        assertEquals(1, drops.size());
        // Exactly one item is dropped, and it matches a fresh emerald hopper item, not a plain
        // hopper.
        assertTrue(drops.get(0).getItemStack().isSimilar(HopperItems.createHopperItem(HopperType.EMERALD)));

        // In creative mode nothing more is dropped, so the entity count stays at the one item from
        // the first break.
        player.setGameMode(GameMode.CREATIVE);
        breakBlock(place(HopperType.EMERALD, 2, 64, 0));
        assertEquals(1, world.getEntities().stream().filter(Item.class::isInstance).count());
    }

    @Test
    void vanillaPickupAndMovesTouchingACustomHopperAreCancelled() {
        Inventory custom = inventoryOf(place(HopperType.GOLDEN, 0, 64, 0));
        Inventory vanilla = inventoryOf(place(new ItemStack(Material.HOPPER), 2, 64, 0));
        Inventory chest = chest(0, 65, 0);

        // Moves are cancelled whether the custom hopper is the source or the destination. The
        // vanilla hopper keeps its normal behaviour.
        assertTrue(cancelled(new InventoryPickupItemEvent(custom)));
        assertFalse(cancelled(new InventoryPickupItemEvent(vanilla)));
        assertTrue(cancelled(new InventoryMoveItemEvent(chest, custom)));
        assertTrue(cancelled(new InventoryMoveItemEvent(custom, chest)));
        assertFalse(cancelled(new InventoryMoveItemEvent(chest, vanilla)));
    }
}
