/* Stand-in for the Paper API (no Paper server here, see README): a player's game mode. */
package org.bukkit;

public enum GameMode {
    SURVIVAL,
    CREATIVE
}
