package com.example.hopperplus.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.hopperplus.paper.hopper.HopperType;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class HopperTickTest extends ServerTestBase {

    @Test
    void warpSenderSendsItemsToReceiverWhichPassesThemOn() {
        Block sender = place(HopperType.WARP, 0, 64, 0);
        face(sender, BlockFace.EAST);
        Block receiver = place(HopperType.WARP, 10, 64, 0);
        Inventory chestBelow = chest(10, 63, 0);
        plugin.getHopperManager().linkWarpHoppers(sender.getLocation(), receiver.getLocation());
        inventoryOf(sender).addItem(new ItemStack(Material.COBBLESTONE, 3));

        tick(60);

        assertEquals(3, count(chestBelow, Material.COBBLESTONE));
        assertEquals(0, count(inventoryOf(sender), Material.COBBLESTONE));
        assertEquals(0, count(inventoryOf(receiver), Material.COBBLESTONE));
    }
}
