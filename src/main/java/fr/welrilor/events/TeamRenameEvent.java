package fr.welrilor.events;

import fr.welrilor.models.Team;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Event fired when a team is about to be renamed
 */
public class TeamRenameEvent extends Event implements Cancellable {
    /**
     * This is static because Bukkit reads it through getHandlerList when it registers listeners.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Team team;
    /**
     * The event fires before the change. Both names come from the caller, so the tests see "rename
     * Red Green" with the team still called Red.
     */
    private final String oldName;
    private final String newName;
    /**
     * In the tests, /team rename sends false and a cancel keeps the old name. /teamadmin
     * forcerename sends true and renames anyway.
     */
    private final boolean forced;
    private boolean cancelled = false;

    /**
     * Create a new TeamRenameEvent
     * @param team The team being renamed, still under its old name
     * @param oldName The current name
     * @param newName The new name
     * @param forced Whether the rename was forced (e.g., by an admin); a cancel is then ignored
     */
    public TeamRenameEvent(Team team, String oldName, String newName, boolean forced) {
        this.team = team;
        this.oldName = oldName;
        this.newName = newName;
        this.forced = forced;
    }

    /**
     * Get the team being renamed
     * @return The team object
     */
    public Team getTeam() {
        return team;
    }

    /**
     * Get the team's current name
     * @return The old name
     */
    public String getOldName() {
        return oldName;
    }

    /**
     * Get the name the team is getting
     * @return The new name
     */
    public String getNewName() {
        return newName;
    }

    /**
     * Check if the rename was forced
     * @return True if the rename was forced, false if the leader renamed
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
