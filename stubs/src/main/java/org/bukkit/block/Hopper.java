/* Stand-in for the Paper API (no Paper server here, see README): a hopper block's 5-slot state. */
package org.bukkit.block;

public class Hopper extends Container {
    public Hopper(Block block) {
        super(block, 5);
    }
}
