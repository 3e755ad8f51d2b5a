/*
 * Stand-in for the Paper API (no Paper server here, see README): a player with a name, operator
 * status, sneaking, game mode, a 36-slot inventory, the messages sent to them, the screen they have
 * open and the block they look at.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private final UUID uuid = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<Component> messages = new ArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean op;
    private boolean sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;
    private Block targetBlock;

    public Player(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    /**
     * Every message this player has been sent, oldest first.
     */
    public List<Component> getMessages() {
        return messages;
    }

    /**
     * Grants or denies one permission to this player explicitly.
     */
    public void addAttachment(JavaPlugin plugin, String permission, boolean value) {
        permissions.put(permission, value);
    }

    /**
     * Explicit grants first, then the default the plug-in declared, judged by operator status.
     */
    @Override
    public boolean hasPermission(String permission) {
        Boolean explicit = permissions.get(permission);
        return explicit != null ? explicit : Bukkit.getServer().getPluginManager().defaultPermission(permission, op);
    }

    /**
     * Opening a screen closes the one open before.
     */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(inventory, this);
        return openView;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public void closeInventory() {
        if (openView != null) {
            InventoryView view = openView;
            openView = null;
            Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(view));
        }
    }

    public void setTargetBlock(Block block) {
        this.targetBlock = block;
    }

    /**
     * The block this player looks at; the stand-in has no line of sight, so the distance is not
     * measured.
     */
    public Block getTargetBlockExact(int maxDistance) {
        return targetBlock;
    }
}
