// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit.scheduler;

/**
 * A task given to the scheduler.
 */
public interface BukkitTask {
    void cancel();
}
