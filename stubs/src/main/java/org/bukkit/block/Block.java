/*
 * Stand-in for the Paper API (no Paper server here, see README): one block of a world with its
 * material, its data (a hopper's facing), a powered flag and, for hoppers and chests, a state whose
 * inventory lives as long as the block keeps its material.
 */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private BlockData data = new BlockData();
    private BlockState state = new BlockState(this);
    private boolean powered;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        this.data = type == Material.HOPPER ? new org.bukkit.block.data.type.Hopper() : new BlockData();
        this.state = switch (type) {
            case HOPPER -> new Hopper(this);
            case CHEST -> new Container(this, 27);
            default -> new BlockState(this);
        };
    }

    public BlockData getBlockData() {
        return data;
    }

    public BlockState getState() {
        return state;
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }

    public boolean isBlockPowered() {
        return powered;
    }

    public boolean isBlockIndirectlyPowered() {
        return powered;
    }
}
