package fr.welrilor.events;

import fr.welrilor.models.Team;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Event fired when a player leaves a team, or is kicked or removed from it
 */
public class PlayerLeaveTeamEvent extends Event implements Cancellable {
    /**
     * Bukkit registers listeners through the static getHandlerList, so this list is static and
     * shared by every instance of the event.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final Team team;
    /**
     * The tests expect false for /team leave and true for a kick or /teamadmin. A listener's
     * cancel stops only the first.
     */
    private final boolean forced;
    private boolean cancelled = false;

    /**
     * Create a new PlayerLeaveTeamEvent
     * @param player The player leaving the team
     * @param team The team the player is leaving
     * @param forced Whether the leave was forced (a kick, or an admin); a cancel is then ignored
     */
    public PlayerLeaveTeamEvent(Player player, Team team, boolean forced) {
        this.player = player;
        this.team = team;
        this.forced = forced;
    }

    /**
     * Get the player leaving the team
     * @return The player entity
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * Get the team being left
     * @return The team object
     */
    public Team getTeam() {
        return team;
    }

    /**
     * Check if the leave was forced
     * @return True if the leave was forced, false if the player left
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

    /**
     * This is the same list that getHandlerList returns. Bukkit needs both methods.
     */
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
