/*
 * Checks the plug-in's whole life cycle. Enabling creates config.yml and the hoppers.db database
 * and registers the command, and disabling saves data and removes marker stands. The reload
 * command re-reads config and refreshes name tags, and an autosave writes the database on a fixed
 * tick interval. Hoppers, filters and warp links are read back after a restart, and a legacy
 * hoppers.yml is imported once and then renamed to a backup. Each test runs on its own fresh data
 * folder from the base class.
 */
package com.example.hopperplus.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.hopperplus.paper.hopper.HopperData;
import com.example.hopperplus.paper.hopper.HopperType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTestBase {

    @Test
    void enableSetsUpAndDisableSavesAndCleansUp() throws Exception {
        File dataFolder = plugin.getDataFolder();
        assertTrue(new File(dataFolder, "config.yml").isFile());
        assertTrue(new File(dataFolder, "hoppers.db").isFile());
        assertNotNull(server.getPluginCommand("hopperplus"));
        // The command answers right after enabling, before any hopper exists.
        assertTrue(command("hopperplus stats").startsWith("=== HopperPlus Stats ==="));

        Block golden = place(HopperType.GOLDEN, 0, 64, 0);
        assertNotNull(standAbove(golden));

        server.getPluginManager().disablePlugin(plugin);
        // Disabling removes every marker stand but leaves the hopper blocks. Re-enabling reloads
        // the golden hopper from the database, and a fresh plug-in instance then reports it.
        assertFalse(world.getEntities().stream().anyMatch(ArmorStand.class::isInstance));
        enable();
        assertEquals(HopperType.GOLDEN, data(golden).getType());
    }

    @Test
    void reloadRereadsConfigSavesAndRefreshesDisplays() throws Exception {
        Block warp = place(HopperType.WARP, 0, 64, 0);
        Block copper = place(HopperType.COPPER, 2, 64, 0);
        data(copper).setFilterItem(0, new ItemStack(Material.DIRT));
        // Overwrites the config with a single setting that turns warp name tags off. Any keys left
        // out fall back to whatever defaults the plug-in uses.
        Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(),
            "visual-effects:\n  warp-hopper-name-tags: false\n");

        assertEquals("HopperPlus config and data reloaded!", command("hopperplus reload"));
        // After reload the warp stand's name is hidden and cleared, while copper keeps its tag.
        // The reload also saves, so the filter set only in memory reaches the database.
        assertFalse(standAbove(warp).isCustomNameVisible());
        assertNull(standAbove(warp).customName());
        assertTrue(standAbove(copper).isCustomNameVisible());
        assertEquals(Material.DIRT, stored(copper).getFilterItems()[0].getType());
    }

    @Test
    void hoppersFiltersAndLinksSurviveARestartAndAreAutoSaved() throws Exception {
        Block copper = place(HopperType.COPPER, 0, 64, 0);
        Block sender = place(HopperType.WARP, 2, 64, 0);
        Block receiver = place(HopperType.WARP, 4, 64, 0);
        plugin.getHopperManager().linkWarpHoppers(sender.getLocation(), receiver.getLocation());
        ItemStack renamed = renamed(Material.COBBLESTONE, "Shiny");
        data(copper).setFilterItem(3, renamed);

        // The filter change is not stored after 5999 ticks but is stored at tick 6000, which
        // places the autosave there.
        tick(5999);
        assertNull(stored(copper).getFilterItems()[3]);
        tick(1);
        assertTrue(renamed.isSimilar(stored(copper).getFilterItems()[3]));

        restart();
        // The renamed template keeps its display name across the restart, and both link ends keep
        // link id 1.
        assertTrue(renamed.isSimilar(data(copper).getFilterItems()[3]));
        assertEquals(receiver.getLocation(), data(sender).getOutgoingLinks().get(0).getTargetLocation());
        assertEquals(List.of(1), data(receiver).getIncomingLinkIds());
    }

    @Test
    void legacyYamlIsImportedAndBackedUp() throws Exception {
        server.getPluginManager().disablePlugin(plugin);
        File yaml = new File(plugin.getDataFolder(), "hoppers.yml");
        // Entries a to c cover the inline and block YAML forms, a filter keyed by index, an
        // outgoing link and incoming link ids. Entry d names a world that does not exist.
        Files.writeString(yaml.toPath(), """
            hoppers:
              a: {world: world, x: 0, y: 64, z: 0, type: copper_hopper, filter: {1: {type: COBBLESTONE, amount: 1}}}
              b:
                world: world
                x: 2
                y: 64
                z: 0
                type: warp_hopper
                outgoingLinks:
                  first: {world: world, x: 4, y: 64, z: 0, linkId: 7}
              c: {world: world, x: 4, y: 64, z: 0, type: warp_hopper, incomingLinkIds: [7]}
              d: {world: nether, x: 6, y: 64, z: 0, type: copper_hopper}
            """);
        enable();

        HopperData copper = data(world.getBlockAt(0, 64, 0));
        assertEquals(new ItemStack(Material.COBBLESTONE), copper.getFilterItems()[1]);
        HopperData.WarpLink link = data(world.getBlockAt(2, 64, 0)).getOutgoingLinks().get(0);
        assertEquals(7, link.getLinkId());
        assertEquals(world.getBlockAt(4, 64, 0).getLocation(), link.getTargetLocation());
        assertEquals(List.of(7), data(world.getBlockAt(4, 64, 0)).getIncomingLinkIds());
        // Only three hoppers are loaded, because d's world is unknown.
        assertEquals(3, plugin.getHopperManager().getHopperCount());
        // Once imported, the YAML file is renamed to hoppers.yml.backup, so the import cannot run
        // again on the next start.
        assertFalse(yaml.exists());
        assertTrue(new File(plugin.getDataFolder(), "hoppers.yml.backup").isFile());
    }
}
