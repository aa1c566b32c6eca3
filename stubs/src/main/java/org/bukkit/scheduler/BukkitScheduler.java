// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Runs plugin tasks; times are in ticks, 20 to the second.
 */
public interface BukkitScheduler {
    /**
     * Runs the task on the server's main thread, on its next tick.
     */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /**
     * Runs the task off the main thread after the delay, then again every period.
     */
    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
