/*
 * Runs the player-only /team command and its tab completion. onCommand checks a permission node
 * for each subcommand and the argument count, then calls one handler. Each handler loads the
 * sender's PlayerData from the player manager and checks its preconditions in a fixed order. At
 * the first failed check it sends a message key and returns; otherwise it passes the change to the
 * team manager and reports only a false result. Disbanding takes two steps, shared through
 * disbandConfirmations and confirmationTimestamps, which are keyed by the leader's UUID.
 * onTabComplete suggests subcommands, and for the second argument it suggests players, invites or
 * team names depending on the sender's team and role.
 */
package fr.welrilor.commands;

import fr.welrilor.Welrilor;
import fr.welrilor.managers.ConfigManager;
import fr.welrilor.models.PlayerData;
import fr.welrilor.models.Team;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Gestionnaire principal des commandes d'équipe
 */
public class TeamCommand implements CommandExecutor, TabCompleter {

    private final Welrilor plugin;
    /**
     * UUIDs of leaders who have asked to disband and not yet confirmed. handleDisband adds entries
     * and handleDisbandConfirm removes them. An expired entry is never purged; the next request
     * simply overwrites it.
     */
    private final Set<UUID> disbandConfirmations;
    /**
     * Time in epoch milliseconds of each pending disband request, keyed like disbandConfirmations.
     * A missing key is read as 0 by handleDisband, which always counts as expired.
     */
    private final Map<UUID, Long> confirmationTimestamps;
    /**
     * Confirmation window in milliseconds: 30000 ms is 30 seconds. It is an instance field, not
     * static, but it never changes.
     */
    private final long CONFIRMATION_TIMEOUT = 30000; // 30 secondes

    /**
     * Both confirmation collections are plain, unsynchronized HashSet/HashMap instances, and they
     * are only touched from command handling in this class.
     */
    public TeamCommand(Welrilor plugin) {
        this.plugin = plugin;
        this.disbandConfirmations = new HashSet<>();
        this.confirmationTimestamps = new HashMap<>();
    }

    /**
     * Always returns true, even for unknown subcommands or missing arguments, so Bukkit never
     * prints the usage text from plugin.yml; every error is sent as a message key instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command-block senders stop here because every handler needs a Player for
        // PlayerData, UUIDs and permissions.
        if (!(sender instanceof Player)) {
            plugin.getMessageManager().sendMessage(sender, "general.player-only");
            return true;
        }

        Player player = (Player) sender;

        // Si aucun argument n'est fourni, afficher l'aide
        if (args.length == 0) {
            displayHelp(player);
            return true;
        }

        // Lower-casing makes the subcommand case-insensitive: "/team CrEaTe" routes to "create".
        // Only args[0] and args[1] are ever read.
        String subCommand = args[0].toLowerCase();

        // Vérifier les permissions et router vers la sous-commande appropriée
        switch (subCommand) {
            // The permission is checked before the argument count, so a player without the node
            // gets no-permission even with no name given. Extra words are ignored: "/team create
            // Red Team" passes only "Red" to handleCreate.
            case "create":
                if (!player.hasPermission("welrilor.team.create")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(player, "team.create.usage");
                    return true;
                }
                handleCreate(player, args[1]);
                break;

            case "invite":
                if (!player.hasPermission("welrilor.team.invite")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(player, "team.invite.usage");
                    return true;
                }
                handleInvite(player, args[1]);
                break;

            case "accept":
                if (!player.hasPermission("welrilor.team.accept")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(player, "team.accept.usage");
                    return true;
                }
                handleAccept(player, args[1]);
                break;

            case "deny":
                if (!player.hasPermission("welrilor.team.deny")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(player, "team.deny.usage");
                    return true;
                }
                handleDeny(player, args[1]);
                break;

            case "leave":
                if (!player.hasPermission("welrilor.team.leave")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                handleLeave(player);
                break;

            // Kick, rename, disband, promote and demote use leader.* permission nodes, but their
            // handlers still check team.isLeader, so the node alone is not enough.
            case "kick":
                if (!player.hasPermission("welrilor.team.leader.kick")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(player, "team.kick.usage");
                    return true;
                }
                handleKick(player, args[1]);
                break;

            case "rename":
                if (!player.hasPermission("welrilor.team.leader.rename")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(player, "team.rename.usage");
                    return true;
                }
                handleRename(player, args[1]);
                break;

            case "disband":
                if (!player.hasPermission("welrilor.team.leader.disband")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                // A second argument of "confirm" in any case goes straight to
                // handleDisbandConfirm. Any other or missing second argument goes through the
                // two-step flow in handleDisband.
                if (args.length >= 2 && args[1].equalsIgnoreCase("confirm")) {
                    handleDisbandConfirm(player);
                } else {
                    handleDisband(player);
                }
                break;

            case "list":
                if (!player.hasPermission("welrilor.team.list")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                handleList(player);
                break;

            case "info":
                if (!player.hasPermission("welrilor.team.info")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                // With a team name the command shows any team, without needing membership; without
                // one it shows the sender's own team.
                if (args.length >= 2) {
                    handleInfoOther(player, args[1]);
                } else {
                    handleInfo(player);
                }
                break;

            case "promote":
                if (!player.hasPermission("welrilor.team.leader.promote")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(player, "team.promote.usage");
                    return true;
                }
                handlePromote(player, args[1]);
                break;

            case "demote":
                if (!player.hasPermission("welrilor.team.leader.demote")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(player, "team.demote.usage");
                    return true;
                }
                handleDemote(player, args[1]);
                break;

            case "chat":
                if (!player.hasPermission("welrilor.team.chat")) {
                    plugin.getMessageManager().sendMessage(player, "general.no-permission");
                    return true;
                }
                handleChat(player);
                break;

            // Help needs no permission node, unlike every other subcommand.
            case "help":
                displayHelp(player);
                break;

            default:
                plugin.getMessageManager().sendMessage(player, "general.unknown-command");
                break;
        }

        return true;
    }

    /**
     * Affiche l'aide des commandes d'équipe
     */
    private void displayHelp(Player player) {
        // The help lines are hard-coded strings with & colour codes run through format, not
        // message keys, so the message file does not change them. The /tc line describes a command
        // this executor does not handle.
        player.sendMessage(plugin.getMessageManager().format("&e=== &6Commandes d'équipe Welrilor &e==="));
        player.sendMessage(plugin.getMessageManager().format("&6/team create <nom> &7- Créer une nouvelle équipe"));
        player.sendMessage(plugin.getMessageManager().format("&6/team invite <joueur> &7- Inviter un joueur dans votre équipe"));
        player.sendMessage(plugin.getMessageManager().format("&6/team accept <nom_team> &7- Accepter une invitation"));
        player.sendMessage(plugin.getMessageManager().format("&6/team deny <nom_team> &7- Refuser une invitation"));
        player.sendMessage(plugin.getMessageManager().format("&6/team leave &7- Quitter votre équipe actuelle"));
        player.sendMessage(plugin.getMessageManager().format("&6/team kick <joueur> &7- Expulser un membre de votre équipe"));
        player.sendMessage(plugin.getMessageManager().format("&6/team rename <nouveau_nom> &7- Renommer votre équipe"));
        player.sendMessage(plugin.getMessageManager().format("&6/team disband &7- Dissoudre votre équipe"));
        player.sendMessage(plugin.getMessageManager().format("&6/team list &7- Voir la liste des équipes"));
        player.sendMessage(plugin.getMessageManager().format("&6/team info [nom_team] &7- Voir les informations d'une équipe"));

        // Commandes de gestion des officiers
        player.sendMessage(plugin.getMessageManager().format("&6/team promote <joueur> &7- Promouvoir un membre au rang d'officier"));
        player.sendMessage(plugin.getMessageManager().format("&6/team demote <joueur> &7- Rétrograder un officier au rang de membre"));

        // Commandes de chat d'équipe
        player.sendMessage(plugin.getMessageManager().format("&6/team chat &7- Activer/désactiver le chat d'équipe"));
        player.sendMessage(plugin.getMessageManager().format("&6/tc <message> &7- Envoyer un message dans le chat d'équipe"));
    }

    /**
     * Gère la commande de création d'équipe
     */
    private void handleCreate(Player player, String teamName) {
        // 1. Vérifier que le joueur n'est pas déjà dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);
        // Creating is refused while the player's data says they belong to any team, so a player
        // can lead at most one team through this path.
        if (playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.create.already-in-team");
            return;
        }

        // 2. Vérifier que le nom d'équipe est valide
        ConfigManager config = plugin.getConfigManager();
        // The length bounds and pattern come from the config on every call, so a reload takes
        // effect without rebuilding this command.
        int minLength = config.getMinNameLength();
        int maxLength = config.getMaxNameLength();

        // Both length bounds are inclusive, and matches() must cover the whole string. With min 3
        // and max 16, "ab" fails at 2 < 3, and "abc" passes the length test and still has to fit
        // the pattern. The min/max placeholders fill the error message.
        if (teamName.length() < minLength || teamName.length() > maxLength
                || !config.getAllowedNamePattern().matcher(teamName).matches()) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("min", String.valueOf(minLength));
            placeholders.put("max", String.valueOf(maxLength));
            plugin.getMessageManager().sendMessage(player, "team.create.invalid-name", placeholders);
            return;
        }

        // 3. Vérifier que l'équipe n'existe pas déjà
        if (plugin.getTeamManager().teamExists(teamName)) {
            plugin.getMessageManager().sendMessage(player, "team.create.already-exists");
            return;
        }

        // 4. Créer l'équipe
        boolean success = plugin.getTeamManager().createTeam(player, teamName);
        // Only failure is reported here; any success feedback would come from the team manager.
        if (!success) {
            plugin.getMessageManager().sendMessage(player, "team.create.failed");
        }
    }

    /**
     * Gère la commande d'invitation à rejoindre une équipe
     */
    private void handleInvite(Player player, String targetName) {
        // 1. Vérifier que le joueur est dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);
        if (!playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.invite.not-in-team");
            return;
        }

        // 2. Vérifier que le joueur a le droit d'inviter
        Team team = plugin.getTeamManager().getTeam(playerData.getTeamName());
        if (team == null) {
            plugin.getMessageManager().sendMessage(player, "team.invite.team-not-found");
            return;
        }

        // Invite rights are decided by the team manager, not by team.isLeader. This is the only
        // handler in the class that does not require the leader.
        if (!plugin.getTeamManager().isAllowedToInvite(player.getUniqueId(), team)) {
            plugin.getMessageManager().sendMessage(player, "team.invite.no-permission");
            return;
        }

        // 3. Vérifier que le joueur cible est en ligne
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", targetName);
            plugin.getMessageManager().sendMessage(player, "general.unknown-player", placeholders);
            return;
        }

        // 4. Vérifier que le joueur cible n'est pas déjà dans une équipe
        PlayerData targetData = plugin.getPlayerManager().getPlayerData(target);
        // Anyone already in a team cannot be invited, and this includes the inviter themselves,
        // since the inviter passed the membership check above.
        if (targetData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.invite.already-in-team");
            return;
        }

        // 5. Vérifier que le joueur n'a pas déjà une invitation pour cette équipe
        if (targetData.hasInvite(team.getName())) {
            plugin.getMessageManager().sendMessage(player, "team.invite.already-invited");
            return;
        }

        // 6. Envoyer l'invitation
        boolean success = plugin.getTeamManager().invitePlayer(player, target, team.getName());
        if (!success) {
            plugin.getMessageManager().sendMessage(player, "team.invite.failed");
        }
    }

    /**
     * Gère la commande d'acceptation d'une invitation
     */
    private void handleAccept(Player player, String teamName) {
        // 1. Vérifier que le joueur n'est pas déjà dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);
        // Membership is checked first, so a player in a team cannot accept even a valid invite
        // until they leave.
        if (playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.accept.already-in-team");
            return;
        }

        // 2. Vérifier que le joueur a une invitation pour cette équipe
        if (!playerData.hasInvite(teamName)) {
            plugin.getMessageManager().sendMessage(player, "team.accept.no-invite");
            return;
        }

        // 3. Vérifier que l'équipe existe toujours
        Team team = plugin.getTeamManager().getTeam(teamName);
        // A stale invite to a team that no longer exists is removed and the player data is saved
        // at once, so the same invite is not offered again.
        if (team == null) {
            playerData.removeInvite(teamName);
            plugin.getPlayerManager().savePlayerData();
            plugin.getMessageManager().sendMessage(player, "team.accept.team-not-found");
            return;
        }

        // 4. Vérifier que l'équipe n'a pas atteint sa limite de membres
        if (team.getMemberCount() >= plugin.getConfigManager().getMaxTeamSize()) {
            plugin.getMessageManager().sendMessage(player, "team.accept.team-full");
            return;
        }

        // 5. Accepter l'invitation
        boolean success = plugin.getTeamManager().acceptInvite(player, teamName);
        if (!success) {
            plugin.getMessageManager().sendMessage(player, "team.accept.failed");
        }
    }

    /**
     * Gère la commande de refus d'une invitation
     */
    private void handleDeny(Player player, String teamName) {
        // 1. Vérifier que le joueur a une invitation pour cette équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);
        // Membership is not checked, so a player already in a team can still deny leftover
        // invites, although tab completion hides them in that case.
        if (!playerData.hasInvite(teamName)) {
            plugin.getMessageManager().sendMessage(player, "team.deny.no-invite");
            return;
        }

        // 2. Refuser l'invitation
        boolean success = plugin.getTeamManager().denyInvite(player, teamName);
        if (!success) {
            plugin.getMessageManager().sendMessage(player, "team.deny.failed");
        }
    }

    /**
     * Gère la commande pour quitter une équipe
     */
    private void handleLeave(Player player) {
        // 1. Vérifier que le joueur est dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);
        // Whatever happens to the team when its leader leaves is decided inside
        // removePlayerFromTeam; no leader check is made here.
        if (!playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.leave.not-in-team");
            return;
        }

        // 2. Quitter l'équipe
        boolean success = plugin.getTeamManager().removePlayerFromTeam(player, false);
        if (!success) {
            plugin.getMessageManager().sendMessage(player, "team.leave.failed");
        }
    }

    /**
     * Gère la commande pour expulser un membre de l'équipe
     */
    private void handleKick(Player player, String targetName) {
        // 1. Vérifier que le joueur est dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);
        if (!playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.kick.not-in-team");
            return;
        }

        // 2. Vérifier que le joueur est le leader de l'équipe
        Team team = plugin.getTeamManager().getTeam(playerData.getTeamName());
        if (team == null) {
            plugin.getMessageManager().sendMessage(player, "team.kick.team-not-found");
            return;
        }

        // Only the leader may kick; officers cannot, even when officer roles are enabled.
        if (!team.isLeader(player.getUniqueId())) {
            plugin.getMessageManager().sendMessage(player, "team.kick.no-permission");
            return;
        }

        // 3. Vérifier que le joueur ciblé est en ligne
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", targetName);
            plugin.getMessageManager().sendMessage(player, "general.unknown-player", placeholders);
            return;
        }

        // 4. Vérifier que le joueur ciblé n'est pas le joueur lui-même
        if (target.equals(player)) {
            plugin.getMessageManager().sendMessage(player, "team.kick.cannot-kick-self");
            return;
        }

        // 5. Vérifier que le joueur ciblé est dans la même équipe
        PlayerData targetData = plugin.getPlayerManager().getPlayerData(target);
        // Team names are compared case-insensitively, so a stored "red" and a team named "Red"
        // count as the same team.
        if (!targetData.isInTeam() || !targetData.getTeamName().equalsIgnoreCase(team.getName())) {
            plugin.getMessageManager().sendMessage(player, "team.kick.not-in-your-team");
            return;
        }

        // 6. Vérifier que le joueur ciblé n'est pas le leader
        if (team.isLeader(target.getUniqueId())) {
            plugin.getMessageManager().sendMessage(player, "team.kick.cannot-kick-leader");
            return;
        }

        // 7. Expulser le joueur
        boolean success = plugin.getTeamManager().kickPlayer(player, target);
        if (!success) {
            plugin.getMessageManager().sendMessage(player, "team.kick.failed");
        }
    }

    /**
     * Gère la commande pour renommer une équipe
     */
    private void handleRename(Player player, String newName) {
        // 1. Vérifier que le joueur est dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);
        if (!playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.rename.not-in-team");
            return;
        }

        // 2. Vérifier que le joueur est le leader de l'équipe
        Team team = plugin.getTeamManager().getTeam(playerData.getTeamName());
        if (team == null) {
            plugin.getMessageManager().sendMessage(player, "team.rename.team-not-found");
            return;
        }

        // Rename rights are limited to the leader, as with kick and disband.
        if (!team.isLeader(player.getUniqueId())) {
            plugin.getMessageManager().sendMessage(player, "team.rename.no-permission");
            return;
        }

        // 3. Vérifier que le nouveau nom est valide
        ConfigManager config = plugin.getConfigManager();
        int minLength = config.getMinNameLength();
        int maxLength = config.getMaxNameLength();

        // The same inclusive length range and full-pattern match used for creation apply to the
        // new name.
        if (newName.length() < minLength || newName.length() > maxLength
                || !config.getAllowedNamePattern().matcher(newName).matches()) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("min", String.valueOf(minLength));
            placeholders.put("max", String.valueOf(maxLength));
            plugin.getMessageManager().sendMessage(player, "team.rename.invalid-name", placeholders);
            return;
        }

        // 4. Vérifier que l'équipe avec ce nom n'existe pas déjà
        if (plugin.getTeamManager().teamExists(newName)) {
            plugin.getMessageManager().sendMessage(player, "team.rename.already-exists");
            return;
        }

        // 5. Renommer l'équipe
        String oldName = team.getName();
        boolean success = plugin.getTeamManager().renameTeam(oldName, newName, false);
        if (!success) {
            plugin.getMessageManager().sendMessage(player, "team.rename.failed");
        }
    }

    /**
     * Gère la commande pour dissoudre une équipe
     */
    private void handleDisband(Player player) {
        // 1. Vérifier que le joueur est dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);
        if (!playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.disband.not-in-team");
            return;
        }

        // 2. Vérifier que le joueur est le leader de l'équipe
        Team team = plugin.getTeamManager().getTeam(playerData.getTeamName());
        if (team == null) {
            plugin.getMessageManager().sendMessage(player, "team.disband.team-not-found");
            return;
        }

        // The leader is checked before any confirmation state is recorded, so only current leaders
        // ever get entries in the two confirmation collections.
        if (!team.isLeader(player.getUniqueId())) {
            plugin.getMessageManager().sendMessage(player, "team.disband.no-permission");
            return;
        }

        // 3. Vérifier si le joueur a déjà confirmé récemment
        if (disbandConfirmations.contains(player.getUniqueId())
                && confirmationTimestamps.getOrDefault(player.getUniqueId(), 0L) + CONFIRMATION_TIMEOUT >= System.currentTimeMillis()) {
            // Le joueur a déjà confirmé récemment, dissoudre l'équipe
            handleDisbandConfirm(player);
        } else {
            // Demander confirmation
            disbandConfirmations.add(player.getUniqueId());
            // put replaces any older timestamp, so each new request restarts the full 30-second
            // window.
            confirmationTimestamps.put(player.getUniqueId(), System.currentTimeMillis());
            plugin.getMessageManager().sendMessage(player, "team.disband.confirmation");
        }
    }

    /**
     * Gère la commande de confirmation pour dissoudre une équipe
     */
    private void handleDisbandConfirm(Player player) {
        // 1. Vérifier que le joueur est dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);
        // The checks are repeated because this method can be reached directly through "/team
        // disband confirm" as well as from handleDisband, and membership or leadership may have
        // changed since the first request.
        if (!playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.disband.not-in-team");
            return;
        }

        // 2. Vérifier que le joueur est le leader de l'équipe
        Team team = plugin.getTeamManager().getTeam(playerData.getTeamName());
        if (team == null) {
            plugin.getMessageManager().sendMessage(player, "team.disband.team-not-found");
            return;
        }

        if (!team.isLeader(player.getUniqueId())) {
            plugin.getMessageManager().sendMessage(player, "team.disband.no-permission");
            return;
        }

        // 3. Supprimer la confirmation en attente
        disbandConfirmations.remove(player.getUniqueId());
        confirmationTimestamps.remove(player.getUniqueId());

        // 4. Dissoudre l'équipe
        boolean success = plugin.getTeamManager().disbandTeam(team.getName(), false);
        if (!success) {
            plugin.getMessageManager().sendMessage(player, "team.disband.failed");
        }
    }

    /**
     * Gère la commande pour lister toutes les équipes
     */
    private void handleList(Player player) {
        // An empty collection gives only the empty message, with no header.
        Collection<Team> teams = plugin.getTeamManager().getAllTeams();

        if (teams.isEmpty()) {
            plugin.getMessageManager().sendMessage(player, "team.list.empty");
            return;
        }

        Map<String, String> headerPlaceholders = new HashMap<>();
        // The header count is the size of the collection at this moment, and the entries follow
        // its iteration order.
        headerPlaceholders.put("count", String.valueOf(teams.size()));
        // getMessage fills the placeholders and format then applies the colour codes, because the
        // text is sent straight to the player rather than through sendMessage.
        String header = plugin.getMessageManager().getMessage("team.list.header", headerPlaceholders);
        player.sendMessage(plugin.getMessageManager().format(header));

        for (Team team : teams) {
            Map<String, String> entryPlaceholders = new HashMap<>();
            entryPlaceholders.put("team", team.getName());
            entryPlaceholders.put("members", String.valueOf(team.getMemberCount()));
            String entry = plugin.getMessageManager().getMessage("team.list.entry", entryPlaceholders);
            player.sendMessage(plugin.getMessageManager().format(entry));
        }
    }

    /**
     * Gère la commande pour afficher les informations sur sa propre équipe
     */
    private void handleInfo(Player player) {
        // 1. Vérifier que le joueur est dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);
        if (!playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.info.not-in-team");
            return;
        }

        // 2. Récupérer et afficher les informations sur l'équipe
        Team team = plugin.getTeamManager().getTeam(playerData.getTeamName());
        // This null case has its own message, separate from the invalid-team message that
        // handleInfoOther sends for a name that does not exist.
        if (team == null) {
            plugin.getMessageManager().sendMessage(player, "team.info.team-not-found");
            return;
        }

        displayTeamInfo(player, team);
    }

    /**
     * Gère la commande pour afficher les informations sur une autre équipe
     */
    private void handleInfoOther(Player player, String teamName) {
        // 1. Vérifier que l'équipe existe
        Team team = plugin.getTeamManager().getTeam(teamName);
        if (team == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("team", teamName);
            plugin.getMessageManager().sendMessage(player, "general.invalid-team", placeholders);
            return;
        }

        // 2. Afficher les informations sur l'équipe
        displayTeamInfo(player, team);
    }

    /**
     * Affiche les informations détaillées sur une équipe
     */
    private void displayTeamInfo(Player player, Team team) {
        Map<String, String> headerPlaceholders = new HashMap<>();
        headerPlaceholders.put("team", team.getName());
        String header = plugin.getMessageManager().getMessage("team.info.header", headerPlaceholders);
        player.sendMessage(plugin.getMessageManager().format(header));

        // A new SimpleDateFormat is made on each call, since instances of that class are not
        // thread-safe. The output is day/month/year with 24-hour time, in the JVM's default time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Date.from converts the team's creation Instant so the legacy formatter can handle it.
        Date creationDate = Date.from(team.getCreationDate());

        Map<String, String> createdPlaceholders = new HashMap<>();
        createdPlaceholders.put("date", dateFormat.format(creationDate));
        String created = plugin.getMessageManager().getMessage("team.info.created", createdPlaceholders);
        player.sendMessage(plugin.getMessageManager().format(created));

        Map<String, String> leaderPlaceholders = new HashMap<>();
        leaderPlaceholders.put("leader", team.getLeaderName());
        String leader = plugin.getMessageManager().getMessage("team.info.leader", leaderPlaceholders);
        player.sendMessage(plugin.getMessageManager().format(leader));

        // Afficher les officiers si la fonctionnalité est activée
        if (plugin.getConfigManager().isOfficerRolesEnabled() && !team.getOfficers().isEmpty()) {
            Map<String, String> officersPlaceholders = new HashMap<>();
            officersPlaceholders.put("officers", String.join(", ", team.getOfficerNames()));
            String officers = plugin.getMessageManager().getMessage("team.info.officers", officersPlaceholders);
            player.sendMessage(plugin.getMessageManager().format(officers));
        }

        Map<String, String> membersPlaceholders = new HashMap<>();
        membersPlaceholders.put("count", String.valueOf(team.getMemberCount()));
        // Member names are joined with ", ", so the list name1, name2 becomes "name1, name2", and
        // the count placeholder holds the member count.
        membersPlaceholders.put("members", String.join(", ", team.getMemberNames()));
        String members = plugin.getMessageManager().getMessage("team.info.members", membersPlaceholders);
        player.sendMessage(plugin.getMessageManager().format(members));
    }

    /**
     * Gère la commande pour promouvoir un membre au rang d'officier
     */
    private void handlePromote(Player player, String targetName) {
        // Vérifier si la fonctionnalité des rôles d'officier est activée
        if (!plugin.getConfigManager().isOfficerRolesEnabled()) {
            plugin.getMessageManager().sendMessage(player, "team.promote.feature-disabled");
            return;
        }

        // 1. Vérifier que le joueur est dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);
        if (!playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.promote.not-in-team");
            return;
        }

        // 2. Vérifier que le joueur est le leader de l'équipe
        Team team = plugin.getTeamManager().getTeam(playerData.getTeamName());
        if (team == null) {
            plugin.getMessageManager().sendMessage(player, "team.promote.team-not-found");
            return;
        }

        if (!team.isLeader(player.getUniqueId())) {
            plugin.getMessageManager().sendMessage(player, "team.promote.no-permission");
            return;
        }

        // 3. Vérifier que le joueur ciblé est en ligne
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", targetName);
            plugin.getMessageManager().sendMessage(player, "general.unknown-player", placeholders);
            return;
        }

        // 4. Vérifier que le joueur ciblé n'est pas le leader lui-même
        if (target.equals(player)) {
            plugin.getMessageManager().sendMessage(player, "team.promote.cannot-promote-self");
            return;
        }

        // 5. Vérifier que le joueur ciblé est dans la même équipe
        PlayerData targetData = plugin.getPlayerManager().getPlayerData(target);
        if (!targetData.isInTeam() || !targetData.getTeamName().equalsIgnoreCase(team.getName())) {
            plugin.getMessageManager().sendMessage(player, "team.promote.not-in-your-team");
            return;
        }

        // 6. Vérifier que le joueur ciblé n'est pas déjà officier
        if (team.isOfficer(target.getUniqueId())) {
            plugin.getMessageManager().sendMessage(player, "team.promote.already-promoted");
            return;
        }

        // 7. Promouvoir le joueur
        boolean success = plugin.getTeamManager().promotePlayer(player, target);
        if (!success) {
            plugin.getMessageManager().sendMessage(player, "team.promote.failed");
        }
    }

    /**
     * Gère la commande pour rétrograder un officier
     */
    private void handleDemote(Player player, String targetName) {
        // Vérifier si la fonctionnalité des rôles d'officier est activée
        if (!plugin.getConfigManager().isOfficerRolesEnabled()) {
            plugin.getMessageManager().sendMessage(player, "team.demote.feature-disabled");
            return;
        }

        // 1. Vérifier que le joueur est dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);
        if (!playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.demote.not-in-team");
            return;
        }

        // 2. Vérifier que le joueur est le leader de l'équipe
        Team team = plugin.getTeamManager().getTeam(playerData.getTeamName());
        if (team == null) {
            plugin.getMessageManager().sendMessage(player, "team.demote.team-not-found");
            return;
        }

        if (!team.isLeader(player.getUniqueId())) {
            plugin.getMessageManager().sendMessage(player, "team.demote.no-permission");
            return;
        }

        // 3. Vérifier que le joueur ciblé est en ligne
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", targetName);
            plugin.getMessageManager().sendMessage(player, "general.unknown-player", placeholders);
            return;
        }

        // 4. Vérifier que le joueur ciblé n'est pas le leader lui-même
        if (target.equals(player)) {
            plugin.getMessageManager().sendMessage(player, "team.demote.cannot-demote-self");
            return;
        }

        // 5. Vérifier que le joueur ciblé est dans la même équipe
        PlayerData targetData = plugin.getPlayerManager().getPlayerData(target);
        if (!targetData.isInTeam() || !targetData.getTeamName().equalsIgnoreCase(team.getName())) {
            plugin.getMessageManager().sendMessage(player, "team.demote.not-in-your-team");
            return;
        }

        // 6. Vérifier que le joueur ciblé est bien officier
        if (!team.isOfficer(target.getUniqueId())) {
            plugin.getMessageManager().sendMessage(player, "team.demote.not-officer");
            return;
        }

        // 7. Rétrograder le joueur
        boolean success = plugin.getTeamManager().demotePlayer(player, target);
        if (!success) {
            plugin.getMessageManager().sendMessage(player, "team.demote.failed");
        }
    }

    /**
     * Gère la commande pour activer/désactiver le chat d'équipe
     */
    private void handleChat(Player player) {
        // Vérifier si la fonctionnalité de chat d'équipe est activée
        if (!plugin.getConfigManager().isTeamChatEnabled()) {
            plugin.getMessageManager().sendMessage(player, "team.chat.feature-disabled");
            return;
        }

        // Basculer l'état du chat d'équipe
        plugin.getPlayerManager().toggleTeamChat(player);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-players get no suggestions, matching onCommand, which rejects them.
        if (!(sender instanceof Player)) {
            return Collections.emptyList();
        }

        Player player = (Player) sender;

        // First-argument suggestions are prefix-matched against the lower-cased input: an empty
        // input returns all 14 subcommands, and "d" returns deny, disband and demote. Permission
        // nodes are not consulted.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            completions.add("create");
            completions.add("invite");
            completions.add("accept");
            completions.add("deny");
            completions.add("leave");
            completions.add("kick");
            completions.add("rename");
            completions.add("disband");
            completions.add("list");
            completions.add("info");
            completions.add("promote");
            completions.add("demote");
            completions.add("chat");
            completions.add("help");

            return completions.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Player data is loaded only once there are at least two arguments, because the
        // first-argument branch does not need it.
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player);

        if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "invite":
                case "kick":
                case "promote":
                case "demote":
                    if (playerData.isInTeam()) {
                        Team team = plugin.getTeamManager().getTeam(playerData.getTeamName());
                        // The leader gets player names for all four subcommands. An officer gets
                        // them only for invite, and only when officer roles are enabled;
                        // isAllowedToInvite is not consulted here.
                        if (team != null && (team.isLeader(player.getUniqueId())
                                || (plugin.getConfigManager().isOfficerRolesEnabled()
                                && team.isOfficer(player.getUniqueId())
                                && args[0].equalsIgnoreCase("invite")))) {
                            // The sender is left out, but players who are already in a team, or
                            // who are not in the leader's team, are still suggested. Names are
                            // prefix-matched ignoring case.
                            return Bukkit.getOnlinePlayers().stream()
                                    .filter(p -> !p.equals(player))
                                    .map(Player::getName)
                                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                                    .collect(Collectors.toList());
                        }
                    }
                    break;
                case "accept":
                case "deny":
                    // Pending invites are suggested only to players without a team, because
                    // handleAccept would refuse anyone in a team anyway.
                    if (!playerData.isInTeam()) {
                        return playerData.getPendingInvites().stream()
                                .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                                .collect(Collectors.toList());
                    }
                    break;
                case "info":
                    // Every team name is offered for info, whether or not the sender belongs to
                    // that team.
                    return plugin.getTeamManager().getTeamsList().stream()
                            .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                            .collect(Collectors.toList());
                case "disband":
                    if (playerData.isInTeam()) {
                        Team team = plugin.getTeamManager().getTeam(playerData.getTeamName());
                        if (team != null && team.isLeader(player.getUniqueId())) {
                            // "confirm" is suggested only to the current leader; List.of returns
                            // an immutable list.
                            return List.of("confirm");
                        }
                    }
                    break;
            }
        }

        // An empty list gives no suggestions. This is the result for a third or later argument and
        // for any case above that offers nothing.
        return Collections.emptyList();
    }
}
