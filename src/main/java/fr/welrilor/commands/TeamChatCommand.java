package fr.welrilor.commands;

import fr.welrilor.Welrilor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Commande de chat d'équipe (/teamchat, alias /tc)
 */
public class TeamChatCommand implements CommandExecutor {

    private final Welrilor plugin;

    public TeamChatCommand(Welrilor plugin) {
        this.plugin = plugin;
    }

    /**
     * Avec un message, l'envoie à l'équipe ; sans, bascule le mode chat d'équipe comme /team chat.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console cannot be in a team, so it gets the player-only message and none of the
        // checks below run.
        if (!(sender instanceof Player)) {
            plugin.getMessageManager().sendMessage(sender, "general.player-only");
            return true;
        }

        Player player = (Player) sender;

        // Les mêmes vérifications que /team chat, avec les mêmes messages
        if (!player.hasPermission("welrilor.team.chat")) {
            plugin.getMessageManager().sendMessage(player, "general.no-permission");
            return true;
        }

        if (!plugin.getConfigManager().isTeamChatEnabled()) {
            plugin.getMessageManager().sendMessage(player, "team.chat.feature-disabled");
            return true;
        }

        // Without arguments the team chat mode is toggled. With any argument the words are joined
        // with single spaces and sent at once, whatever the toggle state.
        if (args.length == 0) {
            plugin.getPlayerManager().toggleTeamChat(player);
        } else {
            // Le joueur sans équipe reçoit team.chat.not-in-team de sendTeamChatMessage
            plugin.getPlayerManager().sendTeamChatMessage(player, String.join(" ", args));
        }
        // This is always true. Each failing path has already sent its own message, so Bukkit never
        // shows the usage line.
        return true;
    }
}
