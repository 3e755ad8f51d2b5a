/*
 * Checks that each custom hopper gets exactly one invisible named marker armour stand. The stand
 * wears its tier's block as a helmet, and a maintenance task respawns it on a 20-tick cycle.
 */
package com.example.hopperplus.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.hopperplus.paper.hopper.HopperType;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;

class MarkerStandTest extends ServerTestBase {

    @Test
    void eachHopperHasOneInvisibleNamedMarkerStandKeptUpEverySecond() {
        Block copper = place(HopperType.COPPER, 0, 64, 0);
        ArmorStand stand = standAbove(copper);
        assertFalse(stand.isVisible());
        assertTrue(stand.isMarker());
        assertTrue(stand.isCustomNameVisible());
        assertEquals("Copper Hopper", plain(stand.customName()));
        assertEquals(Material.COPPER_BLOCK, stand.getEquipment().getHelmet().getType());
        // The stand stands 0.3 above the hopper's base, so its location still falls within the
        // hopper's block, which is what standAbove looks for.
        assertEquals(64.3, stand.getLocation().getY(), 1e-9);

        stand.remove();
        // No stand after 19 ticks and a new one at 20 place the maintenance task on a 20-tick
        // cycle.
        tick(19);
        assertNull(standAbove(copper));
        tick(1);
        assertNotSame(stand, standAbove(copper));
        // The new stand replaces the old one instead of adding a second; it is the only entity in
        // the world.
        assertEquals(1, world.getEntities().size());
    }
}
