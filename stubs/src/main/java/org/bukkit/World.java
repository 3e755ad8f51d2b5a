/*
 * Stand-in for the Paper API (no Paper server here, see README): a world of blocks made on first
 * use, all of its chunks loaded, and the entities in it.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Every chunk counts as loaded in this stub, while Paper reports whether the chunk is actually
     * loaded.
     */
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + ":" + y + ":" + z, key -> new Block(this, x, y, z));
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities.values());
    }

    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    /**
     * A null filter throws here, while Paper accepts null to keep every entity in the box.
     */
    public Collection<Entity> getNearbyEntities(BoundingBox box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            Location loc = entity.getLocation();
            if (box.contains(loc.getX(), loc.getY(), loc.getZ()) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public Item dropItem(Location location, ItemStack item) {
        return add(new Item(location, item));
    }

    /**
     * Drops the item in the middle of the block at the location.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        return dropItem(new Location(this, location.getBlockX() + 0.5, location.getBlockY() + 0.5,
            location.getBlockZ() + 0.5), item);
    }

    /**
     * The type is ignored and an armor stand is always made, unlike Paper, which spawns the
     * requested type.
     */
    public Entity spawnEntity(Location location, EntityType type) {
        return add(new ArmorStand(location));
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUniqueId());
    }

    private <T extends Entity> T add(T entity) {
        entities.put(entity.getUniqueId(), entity);
        return entity;
    }
}
