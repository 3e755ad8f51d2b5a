package com.example.hopperplus.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.hopperplus.paper.hopper.HopperType;

import java.io.File;

import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTestBase {

    @Test
    void enableSetsUpAndDisableSavesAndCleansUp() throws Exception {
        File dataFolder = plugin.getDataFolder();
        assertTrue(new File(dataFolder, "config.yml").isFile());
        assertTrue(new File(dataFolder, "hoppers.db").isFile());
        assertNotNull(server.getPluginCommand("hopperplus"));
        assertTrue(command("hopperplus stats").startsWith("=== HopperPlus Stats ==="));

        place(HopperType.GOLDEN, 0, 64, 0);
        assertEquals(1, world.getEntities().stream().filter(ArmorStand.class::isInstance).count());

        server.getPluginManager().disablePlugin(plugin);
        assertFalse(world.getEntities().stream().anyMatch(ArmorStand.class::isInstance));
        enable();
        assertEquals(HopperType.GOLDEN, plugin.getHopperManager().getHopperAt(world.getBlockAt(0, 64, 0).getLocation()).getType());
    }
}
