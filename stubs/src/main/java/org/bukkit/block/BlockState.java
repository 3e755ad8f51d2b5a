/* Stand-in for the Paper API (no Paper server here, see README): the state of a block. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public Location getLocation() {
        return block.getLocation();
    }

    public BlockData getBlockData() {
        return block.getBlockData();
    }
}
