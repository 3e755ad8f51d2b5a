/*
 * Keeps one invisible marker armor stand above each tracked hopper, with a coloured name tag and a
 * glinting head item showing the hopper type. Stands are tracked by mapping the hopper's location
 * key to the entity UUID and are looked up through the server on each use. start spawns stands for
 * all hoppers, then checks every second: it recreates missing stands, removes stands of broken
 * hoppers and refreshes name and head item. stop removes them all. The stands are not persistent,
 * so they are lost on chunk unload or restart and the periodic update recreates them.
 */
package com.example.hopperplus.paper.hopper;

import com.example.hopperplus.paper.HopperPlusPaper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class VisualEffectsTask {
    private final HopperPlusPaper plugin;
    private final HopperManager hopperManager;
    private BukkitTask task;
    /**
     * Only UUIDs are stored. When an entity is gone, getEntity returns null, and the update treats
     * that as the cue to respawn the stand.
     */
    private final Map<String, UUID> displayEntities = new HashMap<>();

    public VisualEffectsTask(HopperPlusPaper plugin, HopperManager hopperManager) {
        this.plugin = plugin;
        this.hopperManager = hopperManager;
    }

    public void start() {
        for (HopperData data : hopperManager.getAllHoppers()) {
            createDisplayEntity(data);
        }

        // The first update runs 20 ticks after start and then every 20 ticks, roughly once a
        // second.
        task = new BukkitRunnable() {
            @Override
            public void run() {
                updateDisplayEntities();
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }

        // Stands the server cannot find are skipped, but every entry is cleared from the map
        // regardless.
        for (UUID uuid : displayEntities.values()) {
            Entity entity = plugin.getServer().getEntity(uuid);
            if (entity != null) {
                entity.remove();
            }
        }
        displayEntities.clear();
    }

    public void createDisplayEntity(HopperData data) {
        String key = HopperData.getLocationKey(data.getLocation());

        // Any existing stand for the same key is removed first, so a location never ends up with
        // two stands.
        removeDisplayEntity(key);

        // The offset centres the stand on the block horizontally and lifts it 0.3 above the
        // block's base.
        Location loc = data.getLocation().clone().add(0.5, 0.3, 0.5);

        ArmorStand stand = (ArmorStand) loc.getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
        stand.setVisible(false);
        stand.setGravity(false);
        stand.setInvulnerable(true);
        // Marker mode gives the small stand no hitbox, and non-persistence keeps it from being
        // saved with the chunk.
        stand.setMarker(true);
        stand.setSmall(true);
        stand.setPersistent(false);

        applyDisplayName(stand, data);

        ItemStack displayItem = getDisplayItem(data);
        stand.getEquipment().setHelmet(displayItem);

        displayEntities.put(key, stand.getUniqueId());
    }

    public void removeDisplayEntity(String locationKey) {
        // The key is dropped from the map first, so it is forgotten even when the entity is
        // already gone.
        UUID uuid = displayEntities.remove(locationKey);
        if (uuid != null) {
            Entity entity = plugin.getServer().getEntity(uuid);
            if (entity != null) {
                entity.remove();
            }
        }
    }

    /**
     * For each hopper in a loaded chunk, a broken hopper loses its stand, a missing stand is
     * respawned and an existing one is updated in place. Hoppers in unloaded chunks are left
     * alone.
     */
    private void updateDisplayEntities() {
        for (HopperData data : hopperManager.getAllHoppers()) {
            Location loc = data.getLocation();
            String key = HopperData.getLocationKey(loc);

            if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                continue;
            }

            Block block = loc.getBlock();
            // Only the stand is removed here; this method does not unregister the hopper, the tick
            // task does that.
            if (block.getType() != Material.HOPPER) {
                removeDisplayEntity(key);
                continue;
            }

            UUID uuid = displayEntities.get(key);
            if (uuid == null || plugin.getServer().getEntity(uuid) == null) {
                createDisplayEntity(data);
                continue;
            }

            Entity entity = plugin.getServer().getEntity(uuid);
            if (entity instanceof ArmorStand stand) {
                updateDisplayEntity(stand, data);
            }
        }
    }

    /**
     * Does the same as the periodic update but skips the block-type check, so stands for broken
     * hoppers are updated or respawned, not removed. It applies changes at once instead of waiting
     * up to 20 ticks.
     */
    public void refreshAll() {
        for (HopperData data : hopperManager.getAllHoppers()) {
            Location loc = data.getLocation();
            String key = HopperData.getLocationKey(loc);

            if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                continue;
            }

            UUID uuid = displayEntities.get(key);
            if (uuid == null || plugin.getServer().getEntity(uuid) == null) {
                createDisplayEntity(data);
                continue;
            }

            Entity entity = plugin.getServer().getEntity(uuid);
            if (entity instanceof ArmorStand stand) {
                updateDisplayEntity(stand, data);
            }
        }
    }

    private void updateDisplayEntity(ArmorStand stand, HopperData data) {
        applyDisplayName(stand, data);

        // Only materials are compared, so the helmet is replaced when the type or link state
        // changes the material, not for name or enchantment differences.
        ItemStack currentHelmet = stand.getEquipment().getHelmet();
        ItemStack shouldBe = getDisplayItem(data);
        if (currentHelmet == null || currentHelmet.getType() != shouldBe.getType()) {
            stand.getEquipment().setHelmet(shouldBe);
        }
    }

    private void applyDisplayName(ArmorStand stand, HopperData data) {
        // The plugin setting is read on every call, so toggling it takes effect at the next update
        // or refreshAll.
        if (data.getType() == HopperType.WARP && !plugin.isWarpHopperNameTagsEnabled()) {
            stand.setCustomNameVisible(false);
            stand.customName(null);
            return;
        }

        stand.setCustomNameVisible(true);
        stand.customName(getDisplayName(data));
    }

    private Component getDisplayName(HopperData data) {
        Component name = data.getType().getDisplayComponent();

        // E.g. outgoing links 0 and 3 plus incoming link 1 give red ■, yellow ■, " → ", green
        // name, " [2]", then " | ", blue ■, " ← ", yellow name, " [RECEIVER]". A warp hopper
        // without links shows only the plain coloured name.
        if (data.getType().canWarp()) {
            List<HopperData.WarpLink> outgoingLinks = data.getOutgoingLinks();
            List<Integer> incomingLinkIds = data.getIncomingLinkIds();

            boolean hasOutgoing = !outgoingLinks.isEmpty();
            boolean hasIncoming = !incomingLinkIds.isEmpty();

            if (hasOutgoing || hasIncoming) {
                Component displayName = name;

                if (hasOutgoing) {
                    Component senderPart = Component.empty();
                    for (HopperData.WarpLink link : outgoingLinks) {
                        NamedTextColor linkColor = getLinkColor(link.getLinkId());
                        senderPart = senderPart.append(Component.text("■", linkColor));
                    }
                    senderPart = senderPart.append(Component.text(" → ", NamedTextColor.GREEN));
                    // Components are immutable, so color returns a recoloured copy and name stays
                    // untouched for reuse in the receiver part.
                    displayName = senderPart.append(displayName.color(NamedTextColor.GREEN));

                    if (outgoingLinks.size() > 1) {
                        displayName = displayName.append(
                            Component.text(" [" + outgoingLinks.size() + "]", NamedTextColor.AQUA)
                        );
                    } else {
                        displayName = displayName.append(
                            Component.text(" [SENDER]", NamedTextColor.AQUA)
                        );
                    }
                }

                if (hasIncoming) {
                    Component receiverPart = Component.empty();
                    for (int linkId : incomingLinkIds) {
                        NamedTextColor linkColor = getLinkColor(linkId);
                        receiverPart = receiverPart.append(Component.text("■", linkColor));
                    }
                    receiverPart = receiverPart.append(Component.text(" ← ", NamedTextColor.YELLOW));

                    if (hasOutgoing) {
                        displayName = displayName.append(Component.text(" | ", NamedTextColor.GRAY))
                            .append(receiverPart).append(name.color(NamedTextColor.YELLOW));
                    } else {
                        displayName = receiverPart.append(name.color(NamedTextColor.YELLOW));
                    }

                    if (incomingLinkIds.size() > 1) {
                        displayName = displayName.append(
                            Component.text(" [" + incomingLinkIds.size() + "]", NamedTextColor.AQUA)
                        );
                    } else {
                        displayName = displayName.append(
                            Component.text(" [RECEIVER]", NamedTextColor.AQUA)
                        );
                    }
                }

                return displayName;
            }
        }

        return name;
    }

    private NamedTextColor getLinkColor(int linkId) {
        NamedTextColor[] colors = {
            NamedTextColor.RED,
            NamedTextColor.BLUE,
            NamedTextColor.GREEN,
            NamedTextColor.YELLOW,
            NamedTextColor.AQUA,
            NamedTextColor.LIGHT_PURPLE,
            NamedTextColor.GOLD,
            NamedTextColor.DARK_PURPLE,
            NamedTextColor.DARK_BLUE,
            NamedTextColor.DARK_GREEN,
            NamedTextColor.DARK_AQUA,
            NamedTextColor.DARK_RED
        };
        // For a negative id, % would give a negative index, so it maps to white. Other ids cycle
        // through the 12 colours, e.g. id 13 gives 13 % 12 = 1, BLUE.
        if (linkId < 0) {
            return NamedTextColor.WHITE;
        }
        return colors[linkId % colors.length];
    }

    private ItemStack getDisplayItem(HopperData data) {
        HopperType type = data.getType();
        Material material;

        if (type == HopperType.WARP) {
            boolean hasOutgoing = data.hasOutgoingLinks();
            boolean hasIncoming = data.hasIncomingLinks();

            // Any outgoing link shows an end crystal, with or without incoming links. A
            // receiver-only hopper shows an ender eye and an unlinked one an ender pearl.
            if (hasOutgoing && hasIncoming) {
                material = Material.END_CRYSTAL;
            } else if (hasOutgoing) {
                material = Material.END_CRYSTAL;
            } else if (hasIncoming) {
                material = Material.ENDER_EYE;
            } else {
                material = Material.ENDER_PEARL;
            }
        } else {
            // The switch expression has no default, so it must list every constant, WARP included
            // though it is handled above. A new HopperType constant will not compile until it gets
            // a case here.
            material = switch (type) {
                case COPPER -> Material.COPPER_BLOCK;
                case GOLDEN -> Material.GOLD_BLOCK;
                case DIAMOND -> Material.DIAMOND_BLOCK;
                case EMERALD -> Material.EMERALD_BLOCK;
                case NETHERITE -> Material.NETHERITE_BLOCK;
                case VOID -> Material.CRYING_OBSIDIAN;
                case WARP -> Material.ENDER_PEARL;
            };
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Unbreaking 1 with enchantments hidden makes the head item glint without showing an
        // enchantment line.
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.displayName(data.getType().getDisplayComponent());
        item.setItemMeta(meta);

        return item;
    }
}
