/*
 * The base starts the server, creates the world, creates an op player called Steve and enables the
 * plug-in. The helpers stand in for the player: they place and break blocks through real events,
 * right-click, run commands and read messages. They also read hopper state from the live manager
 * or from the database. Every test gets a new temporary plugins folder and a new server in
 * startServer, and stopServer disables the plug-in so that its shutdown save and cleanup run after
 * every test.
 */
package com.example.hopperplus.paper;

import com.example.hopperplus.paper.hopper.HopperData;
import com.example.hopperplus.paper.hopper.HopperType;
import com.example.hopperplus.paper.item.HopperItems;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Boots the server stand-in with the world "world", loads HopperPlus from plugin.yml and enables it,
 * as the server does, and plays the server's and a player's part.
 */
abstract class ServerTestBase {
    /**
     * JUnit makes a new empty directory for each test, and it serves as the folder the plug-in
     * loads from and keeps its data in.
     */
    @TempDir
    Path pluginsFolder;
    Server server;
    World world;
    Player player;
    HopperPlusPaper plugin;

    @BeforeEach
    void startServer() throws Exception {
        server = new Server();
        world = server.createWorld("world");
        player = new Player("Steve");
        // Op gives the player every permission, so tests must take permissions away to check
        // refusals.
        player.setOp(true);
        enable();
    }

    @AfterEach
    void stopServer() {
        server.getPluginManager().disablePlugin(plugin);
    }

    void enable() throws Exception {
        // The field is replaced on each enable, so after restart() any HopperData taken from the
        // old instance is stale and must be fetched again.
        plugin = (HopperPlusPaper) server.getPluginManager().loadPlugin(pluginsFolder.toFile());
        server.getPluginManager().enablePlugin(plugin);
    }

    /** Stops the plug-in and starts it again on the same data folder; the world stays. */
    void restart() throws Exception {
        server.getPluginManager().disablePlugin(plugin);
        enable();
    }

    static String plain(Component component) {
        // Null components stay null, which lets assertions compare a missing custom name directly.
        return component == null ? null : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Runs the line as the player's command and returns what they were sent for it. */
    String command(String line) {
        // Only messages sent after this point are returned, so earlier output from placements does
        // not leak into the reply.
        int seen = player.getMessages().size();
        server.dispatchCommand(player, line);
        return said(seen);
    }

    String said(int from) {
        List<Component> messages = player.getMessages();
        // Messages from index from onward are joined with "\n"; when there are none, the result is
        // the empty string.
        return messages.subList(from, messages.size()).stream().map(ServerTestBase::plain).collect(Collectors.joining("\n"));
    }

    static ItemStack renamed(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(name));
        item.setItemMeta(meta);
        return item;
    }

    void tick(int ticks) {
        server.getScheduler().tick(ticks);
    }

    /** Places a hopper block from the item, as the server does; a cancelled placement is taken back. */
    Block place(ItemStack item, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        // The block is already a hopper when the event fires, so handlers see it as a hopper
        // block.
        block.setType(Material.HOPPER);
        BlockPlaceEvent event = new BlockPlaceEvent(block, item, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            block.setType(Material.AIR);
        }
        return block;
    }

    Block place(HopperType type, int x, int y, int z) {
        return place(HopperItems.createHopperItem(type), x, y, z);
    }

    /** Breaks the block as the player, dropping the vanilla item unless a handler stopped it. */
    void breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            // The plain item for the block's material drops unless a handler turned drops off or
            // the player is in creative.
            if (event.isDropItems() && player.getGameMode() != GameMode.CREATIVE) {
                world.dropItemNaturally(block.getLocation(), new ItemStack(block.getType()));
            }
            // The block becomes air only when the break was not cancelled.
            block.setType(Material.AIR);
        }
    }

    /** Right-clicks the block with whatever the player holds. */
    PlayerInteractEvent rightClick(Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        return event;
    }

    HopperData data(Block block) {
        // Reads the manager's in-memory registry, which gives null for a location with no
        // registered hopper.
        return plugin.getHopperManager().getHopperAt(block.getLocation());
    }

    /** The stored copy of the hopper, read back from the database. */
    HopperData stored(Block block) {
        // Looks the hopper up in the data manager by its location key, the same key HopperData
        // itself builds.
        return plugin.getDataManager().getHoppers().get(HopperData.getLocationKey(block.getLocation()));
    }

    ArmorStand standAbove(Block block) {
        // Blocks are compared by identity here, so this matches a stand only when its location
        // resolves to the same Block instance as the argument.
        return world.getEntities().stream().filter(ArmorStand.class::isInstance).map(ArmorStand.class::cast)
            .filter(stand -> stand.getLocation().getBlock() == block).findFirst().orElse(null);
    }

    void face(Block hopper, BlockFace facing) {
        ((org.bukkit.block.data.type.Hopper) hopper.getBlockData()).setFacing(facing);
    }

    Inventory chest(int x, int y, int z, ItemStack... items) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(Material.CHEST);
        Inventory inventory = ((Container) block.getState()).getInventory();
        // The given items go into the first free slots, so a chest can start empty or pre-filled.
        inventory.addItem(items);
        return inventory;
    }

    static Inventory inventoryOf(Block block) {
        return ((Container) block.getState()).getInventory();
    }

    static int count(Inventory inventory, Material material) {
        int total = 0;
        // Adds up stack amounts across all slots and skips empty (null) slots.
        for (ItemStack item : inventory.getContents()) {
            if (item != null && item.getType() == material) {
                total += item.getAmount();
            }
        }
        return total;
    }
}
