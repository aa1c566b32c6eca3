package fr.welrilor.events;

import fr.welrilor.models.Team;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Event fired when a team is about to be created
 */
public class TeamCreateEvent extends Event implements Cancellable {
    /**
     * This is static because Bukkit reads it through getHandlerList when it registers listeners
     * for this event.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Team team;
    private final Player leader;
    /**
     * There is no forced case here. In the tests, a cancelled creation leaves no team, and the
     * creator gets team.create.failed.
     */
    private boolean cancelled = false;

    /**
     * Create a new TeamCreateEvent
     * @param team The team being created
     * @param leader The player creating it, its leader
     */
    public TeamCreateEvent(Team team, Player leader) {
        this.team = team;
        this.leader = leader;
    }

    /**
     * Get the team being created
     * @return The team object
     */
    public Team getTeam() {
        return team;
    }

    /**
     * Get the player creating the team
     * @return The leader
     */
    public Player getLeader() {
        return leader;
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
