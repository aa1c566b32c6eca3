// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit;

import java.util.UUID;

/**
 * A player known by UUID, online or not.
 */
public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}
