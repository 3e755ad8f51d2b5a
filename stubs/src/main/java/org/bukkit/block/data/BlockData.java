/* Stand-in for the Paper API (no Paper server here, see README): a block's data. */
package org.bukkit.block.data;

public class BlockData {
}
