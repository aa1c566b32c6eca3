package fr.welrilor.events;

import fr.welrilor.models.Team;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Event fired when a player joins a team
 */
public class PlayerJoinTeamEvent extends Event implements Cancellable {
    /**
     * Bukkit requires each event type to hold one static handler list, shared by getHandlers and
     * getHandlerList; listener registration fails without the static accessor.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final Team team;
    private final boolean forced;
    /**
     * Starts false, so the join goes ahead unless a listener cancels it.
     */
    private boolean cancelled = false;
    
    /**
     * Create a new PlayerJoinTeamEvent
     * @param player The player joining the team
     * @param team The team the player is joining
     * @param forced Whether the join was forced (e.g., by an admin)
     */
    public PlayerJoinTeamEvent(Player player, Team team, boolean forced) {
        this.player = player;
        this.team = team;
        this.forced = forced;
    }
    
    /**
     * Get the player joining the team
     * @return The player entity
     */
    public Player getPlayer() {
        return player;
    }
    
    /**
     * Get the team being joined
     * @return The team object
     */
    public Team getTeam() {
        return team;
    }
    
    /**
     * Check if the join was forced (e.g., by an admin)
     * @return True if the join was forced, false if accepted invitation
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
        // Listeners run in priority order, so a later listener can undo an earlier cancellation.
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
