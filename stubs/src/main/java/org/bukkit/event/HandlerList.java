// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * The listeners of one event type, kept in priority order (LOWEST first, MONITOR last).
 */
public class HandlerList {
    private static final List<HandlerList> ALL_LISTS = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin owner, EventPriority priority, Consumer<Event> action) {
    }

    public HandlerList() {
        synchronized (ALL_LISTS) {
            ALL_LISTS.add(this);
        }
    }

    public synchronized void register(Plugin owner, EventPriority priority, Consumer<Event> action) {
        handlers.add(new Handler(owner, priority, action));
        // A stable sort keeps listeners of the same priority in their registration order.
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public synchronized List<Consumer<Event>> getRegisteredListeners() {
        return handlers.stream().map(Handler::action).toList();
    }

    /**
     * Drops every listener of a plugin, from the lists of all event types (on disable).
     */
    public static void unregisterAll(Plugin owner) {
        synchronized (ALL_LISTS) {
            for (HandlerList list : ALL_LISTS) {
                synchronized (list) {
                    list.handlers.removeIf(handler -> handler.owner() == owner);
                }
            }
        }
    }
}
