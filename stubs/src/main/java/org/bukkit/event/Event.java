// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit.event;

/**
 * Something that happens on the server, handed to the listeners registered for its type.
 */
public abstract class Event {
    /**
     * @return the list of listeners of this event's type, held statically by each event class
     */
    public abstract HandlerList getHandlers();
}
