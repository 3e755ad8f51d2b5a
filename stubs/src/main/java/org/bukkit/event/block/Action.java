/* Stand-in for the Paper API (no Paper server here, see README): what a player's click was. */
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK,
    RIGHT_CLICK_BLOCK
}
