/* Stand-in for the Paper API (no Paper server here, see README): runs a command. */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
