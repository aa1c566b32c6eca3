// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/**
 * Registers listeners and hands events to them.
 */
public interface PluginManager {
    /**
     * Registers each @EventHandler method of the listener for the event type of its parameter.
     */
    void registerEvents(Listener listener, Plugin plugin);

    /**
     * Runs the listeners of the event's type, in priority order.
     */
    void callEvent(Event event);
}
