/*
 * Opens the copper hopper's filter screen with the configurator and checks how the top inventory's
 * clicks, drags, clear button and closing feed the hopper's filter templates. Template edits are
 * read from the live HopperData one tick after the screen changes, and on close. The second test
 * checks that vanilla and non-filtering hoppers are refused and no screen is opened.
 */
package com.example.hopperplus.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.hopperplus.paper.hopper.HopperType;
import com.example.hopperplus.paper.item.HopperItems;

import java.util.Arrays;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FilterScreenTest extends ServerTestBase {

    @BeforeEach
    void holdConfigurator() {
        // Every test here right-clicks with the configurator in hand, which is what opens the
        // filter screen.
        player.getInventory().setItemInMainHand(HopperItems.createHopperConfigurator());
    }

    /**
     * Fires a click on a raw slot through the plug-in's listeners. The return value is whether any
     * handler cancelled it.
     */
    boolean click(InventoryView view, int rawSlot) {
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    /**
     * Raw slots 0 to 26 are the 27-slot screen, and higher numbers are the player's own inventory.
     */
    boolean drag(InventoryView view, Integer... rawSlots) {
        InventoryDragEvent event = new InventoryDragEvent(view, Set.of(rawSlots));
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    @Test
    void filterScreenTurnsItsSlotsIntoTemplates() {
        Block copper = place(HopperType.COPPER, 0, 64, 0);
        // The right-click is cancelled, so the hopper's own inventory does not open over the
        // filter screen.
        assertTrue(rightClick(copper).isCancelled());
        InventoryView view = player.getOpenInventory();
        Inventory screen = view.getTopInventory();
        assertEquals(27, screen.getSize());
        assertEquals(Material.BARRIER, screen.getItem(22).getType());

        // Slot 13 is an editable template slot, so the click goes through.
        assertFalse(click(view, 13));
        screen.setItem(13, new ItemStack(Material.STONE, 16));
        // The template is picked up one tick later, and at amount 1. Screen slots 11 to 15 map to
        // filter indexes 0 to 4, so 13 becomes index 2, while the screen keeps all 16 stone.
        tick(1);
        assertEquals(new ItemStack(Material.STONE, 1), data(copper).getFilterItems()[2]);
        assertEquals(16, screen.getItem(13).getAmount());

        int seen = player.getMessages().size();
        // The barrier in slot 22 is the clear button. It empties the templates and the screen and
        // gives all 16 stone back to the player.
        assertTrue(click(view, 22));
        assertEquals("Filter cleared!", said(seen));
        assertNull(screen.getItem(13));
        assertEquals(16, count(player.getInventory(), Material.STONE));
        assertTrue(Arrays.stream(data(copper).getFilterItems()).allMatch(item -> item == null));

        // Slot 4 is decoration and cannot be clicked.
        assertTrue(click(view, 4));
        // A drag touching any non-template screen slot is cancelled as a whole. One over template
        // slots plus the player's inventory (raw slot 40) is allowed.
        assertTrue(drag(view, 11, 3));
        assertFalse(drag(view, 11, 12, 40));
        screen.setItem(11, new ItemStack(Material.DIRT));
        tick(1);
        assertEquals(Material.DIRT, data(copper).getFilterItems()[0].getType());

        screen.setItem(15, new ItemStack(Material.COBBLESTONE, 5));
        // On close the slots are saved as templates: one cobblestone becomes index 4 and the other
        // 4 go back to the player. The single dirt is kept as a template, and none of it is
        // returned.
        player.closeInventory();
        assertEquals(new ItemStack(Material.COBBLESTONE), data(copper).getFilterItems()[4]);
        assertEquals(4, count(player.getInventory(), Material.COBBLESTONE));
        assertEquals(0, count(player.getInventory(), Material.DIRT));
        // Once closed, clicks on the old view are no longer intercepted.
        assertFalse(click(view, 4));
    }

    @Test
    void configuratorRefusesVanillaAndNonFilterHoppers() {
        assertTrue(rightClick(place(new ItemStack(Material.HOPPER), 0, 64, 0)).isCancelled());
        assertEquals("This is not a custom hopper!", said(0));
        rightClick(place(HopperType.GOLDEN, 2, 64, 0));
        // said(0) also holds the placement message, hence endsWith. The refused hopper opens no
        // screen.
        assertTrue(said(0).endsWith("Placed Golden Hopper\nThis hopper type does not support filtering!"));
        assertNull(player.getOpenInventory());
    }
}
