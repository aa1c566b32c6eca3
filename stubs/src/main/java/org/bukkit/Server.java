// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server, as the plugin sees it.
 */
public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    /**
     * @return the online player of that name, ignoring case, or null
     */
    Player getPlayer(String name);

    /**
     * @return the online player with that UUID, or null
     */
    Player getPlayer(UUID id);

    /**
     * @return the player with that UUID, online or not; its name is null if it never joined
     */
    OfflinePlayer getOfflinePlayer(UUID id);

    /**
     * @return the plugin command of that name or alias, or null
     */
    PluginCommand getPluginCommand(String name);
}
