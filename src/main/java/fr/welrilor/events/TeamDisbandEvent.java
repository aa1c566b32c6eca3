package fr.welrilor.events;

import fr.welrilor.models.Team;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Event fired when a team is about to be disbanded
 */
public class TeamDisbandEvent extends Event implements Cancellable {
    /**
     * This is static because Bukkit reads it through getHandlerList when it registers listeners.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Team team;
    /**
     * In the tests, /team disband confirm sends false and a cancel keeps the team. /teamadmin
     * forcedisband sends true and disbands anyway.
     */
    private final boolean forced;
    private boolean cancelled = false;

    /**
     * Create a new TeamDisbandEvent
     * @param team The team being disbanded, still with all its members
     * @param forced Whether the disband was forced (e.g., by an admin); a cancel is then ignored
     */
    public TeamDisbandEvent(Team team, boolean forced) {
        this.team = team;
        this.forced = forced;
    }

    /**
     * Get the team being disbanded
     * @return The team object
     */
    public Team getTeam() {
        return team;
    }

    /**
     * Check if the disband was forced
     * @return True if the disband was forced, false if the leader disbanded
     */
    public boolean isForced() {
        return forced;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Get the static handler list for this event
     * @return The handler list
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
