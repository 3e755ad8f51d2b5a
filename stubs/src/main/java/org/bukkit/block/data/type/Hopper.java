/* Stand-in for the Paper API (no Paper server here, see README): a hopper block's data, its facing. */
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public class Hopper extends BlockData {
    private BlockFace facing = BlockFace.DOWN;

    public BlockFace getFacing() {
        return facing;
    }

    public void setFacing(BlockFace facing) {
        this.facing = facing;
    }
}
