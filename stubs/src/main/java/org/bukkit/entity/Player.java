// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/**
 * An online player.
 */
public interface Player extends OfflinePlayer, CommandSender {
    Spigot spigot();

    /**
     * Spigot's additions: chat components.
     */
    abstract class Spigot {
        public abstract void sendMessage(BaseComponent... components);
    }
}
