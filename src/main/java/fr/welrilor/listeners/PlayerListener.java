package fr.welrilor.listeners;

import fr.welrilor.Welrilor;
import fr.welrilor.models.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listen for player-related events
 */
public class PlayerListener implements Listener {
    private final Welrilor plugin;

    /**
     * Create a new PlayerListener
     * @param plugin The plugin instance
     */
    public PlayerListener(Welrilor plugin) {
        this.plugin = plugin;
    }

    /**
     * Handle player join event
     * @param event The event
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // getPlayerData creates an empty record for an unknown UUID, so playerData is never null
        // here.
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player.getUniqueId());

        // Check if the player is in a team that no longer exists
        if (playerData.isInTeam()) {
            String teamName = playerData.getTeamName();
            // A team deleted while the player was offline leaves a stale name; clearing it here
            // keeps isInTeam consistent with the team list.
            if (!plugin.getTeamManager().teamExists(teamName)) {
                // Remove the player from the non-existent team
                playerData.setTeamName(null);
                // Team chat is turned off too, so the player's later chat messages are not
                // redirected to a team that no longer exists.
                playerData.setTeamChatEnabled(false);
                plugin.getPlayerManager().savePlayerData();
            }
        }
    }

    /**
     * Handle player quit event
     * @param event The event
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Save data when player leaves
        plugin.getPlayerManager().savePlayerData();
    }

    /**
     * Handle player chat event
     * Used to handle team chat
     * @param event The event
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // Skip if the event is cancelled
        if (event.isCancelled()) {
            // Runs at HIGHEST, so a lower-priority listener that cancelled the message (a mute,
            // say) is respected and it never reaches the team.
            return;
        }

        Player player = event.getPlayer();
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player.getUniqueId());

        // Check if the player has team chat enabled
        if (playerData.isTeamChatEnabled() && playerData.isInTeam()) {
            // Cancel the normal chat event
            event.setCancelled(true);

            // Send the message to team members
            plugin.getPlayerManager().sendTeamChatMessage(player, event.getMessage());
        }
    }
}
