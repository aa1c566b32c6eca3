// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit.command;

/**
 * Runs a command.
 */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
