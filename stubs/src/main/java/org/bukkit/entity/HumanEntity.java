/* Stand-in for the Paper API (no Paper server here, see README): what a player is, as seen by an inventory screen. */
package org.bukkit.entity;

public abstract class HumanEntity {
}
