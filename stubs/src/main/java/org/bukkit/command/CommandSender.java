// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit.command;

/**
 * Whoever runs a command: a player or the console.
 */
public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
