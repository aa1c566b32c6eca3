/*
 * Runs the admin team-management command and its tab completion by sending the first argument to
 * one handler per subcommand. Every request first needs the base admin permission. Most
 * subcommands then check their own permission and a minimum argument count before calling a
 * handler. Handlers find teams and players through the plugin's team manager, pass the change to
 * the team, storage or backup manager, and report the outcome through message keys filled from
 * placeholder maps. Tab completion follows the same argument positions, offering subcommand names,
 * online players, team names, backup actions or backup file names.
 */
package fr.welrilor.commands;

import fr.welrilor.Welrilor;
import fr.welrilor.managers.ConfigManager;
import fr.welrilor.models.Team;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Commandes administratives pour la gestion des équipes
 */
public class TeamAdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Sole state of the class: the plugin instance set once by the constructor, through which
     * every handler reaches the message, team, config, player, storage and backup managers.
     */
    private final Welrilor plugin;

    public TeamAdminCommand(Welrilor plugin) {
        this.plugin = plugin;
    }

    /**
     * Chooses a handler from the lowercased first argument. It returns true on every path, which
     * tells Bukkit the command was handled, so Bukkit never prints its own usage text. Usage
     * errors are sent as message keys instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Vérifier que le joueur a la permission par défaut pour accéder aux commandes admin
        if (!sender.hasPermission("welrilor.admin")) {
            // This check runs before any argument is read, so a sender without the base permission
            // cannot even see the help. Each subcommand below adds a narrower permission on top of
            // this one.
            plugin.getMessageManager().sendMessage(sender, "general.no-permission");
            return true;
        }

        // Si aucun argument, afficher l'aide
        if (args.length == 0) {
            displayHelp(sender);
            return true;
        }

        // Lowercasing makes subcommand names case-insensitive, so "ForceJoin" and "forcejoin"
        // reach the same case. Later arguments such as player and team names are passed on as
        // typed.
        String subCommand = args[0].toLowerCase();

        // Each case checks in the same order: its own permission, then argument count, then the
        // handler. A sender without the permission therefore gets no-permission even when
        // arguments are also missing. Extra arguments beyond those read are ignored, so
        // "forceleave Steve extra" acts on Steve.
        switch (subCommand) {
            case "forcejoin":
                if (!sender.hasPermission("welrilor.admin.forcejoin")) {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                    return true;
                }

                // forcejoin reads the player from args[1] and the team from args[2]. Giving only a
                // player name (length 2) gets the usage message.
                if (args.length < 3) {
                    plugin.getMessageManager().sendMessage(sender, "admin.forcejoin.usage");
                    return true;
                }

                handleForceJoin(sender, args[1], args[2]);
                break;

            case "forceleave":
                if (!sender.hasPermission("welrilor.admin.forceleave")) {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                    return true;
                }

                // forceleave, forcedisband and info each need one argument after the subcommand,
                // so a length of 1 gets their usage message.
                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(sender, "admin.forceleave.usage");
                    return true;
                }

                handleForceLeave(sender, args[1]);
                break;

            case "forcerename":
                if (!sender.hasPermission("welrilor.admin.forcerename")) {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                    return true;
                }

                if (args.length < 3) {
                    plugin.getMessageManager().sendMessage(sender, "admin.forcerename.usage");
                    return true;
                }

                handleForceRename(sender, args[1], args[2]);
                break;

            case "forcedisband":
                if (!sender.hasPermission("welrilor.admin.forcedisband")) {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                    return true;
                }

                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(sender, "admin.forcedisband.usage");
                    return true;
                }

                handleForceDisband(sender, args[1]);
                break;

            case "info":
                if (!sender.hasPermission("welrilor.admin.info")) {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                    return true;
                }

                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(sender, "admin.info.usage");
                    return true;
                }

                handleInfo(sender, args[1]);
                break;

            case "reload":
                if (!sender.hasPermission("welrilor.admin.reload")) {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                    return true;
                }

                // reload, forcesave and permissions read no further arguments, so only the
                // permission check stands before them.
                handleReload(sender);
                break;

            case "forcesave":
                if (!sender.hasPermission("welrilor.admin.forcesave")) {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                    return true;
                }

                handleForceSave(sender);
                break;

            case "backup":
                if (!sender.hasPermission("welrilor.admin.backup")) {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                    return true;
                }

                // backup needs an action in args[1]. The action is lowercased for the nested
                // switch, just as the subcommand was.
                if (args.length < 2) {
                    plugin.getMessageManager().sendMessage(sender, "admin.backup.usage");
                    return true;
                }

                String backupAction = args[1].toLowerCase();
                switch (backupAction) {
                    case "create":
                        handleBackupCreate(sender);
                        break;
                    case "list":
                        handleBackupList(sender);
                        break;
                    case "restore":
                        // Only restore needs a third argument, the backup name, which is passed on
                        // without lowercasing.
                        if (args.length < 3) {
                            plugin.getMessageManager().sendMessage(sender, "admin.backup.restore.usage");
                            return true;
                        }
                        handleBackupRestore(sender, args[2]);
                        break;
                    // An unrecognised backup action gets the backup usage message rather than the
                    // general unknown-command message.
                    default:
                        plugin.getMessageManager().sendMessage(sender, "admin.backup.usage");
                        break;
                }
                break;

            case "permissions":
                if (!sender.hasPermission("welrilor.admin.permissions")) {
                    plugin.getMessageManager().sendMessage(sender, "general.no-permission");
                    return true;
                }

                handlePermissions(sender);
                break;

            // help needs no permission beyond the base one already checked above.
            case "help":
                displayHelp(sender);
                break;

            default:
                plugin.getMessageManager().sendMessage(sender, "general.unknown-command");
                break;
        }

        return true;
    }

    /**
     * Affiche l'aide des commandes administratives
     * @param sender L'expéditeur
     */
    private void displayHelp(CommandSender sender) {
        // The help lines are literal colour-code strings passed through the message manager's
        // format rather than looked up by key, so editing the messages file does not change them.
        sender.sendMessage(plugin.getMessageManager().format("&e=== &6Commandes administratives Welrilor &e==="));
        sender.sendMessage(plugin.getMessageManager().format("&6/teamadmin forcejoin <joueur> <nom_team> &7- Forcer un joueur à rejoindre une équipe"));
        sender.sendMessage(plugin.getMessageManager().format("&6/teamadmin forceleave <joueur> &7- Forcer un joueur à quitter son équipe"));
        sender.sendMessage(plugin.getMessageManager().format("&6/teamadmin forcerename <nom_team> <nouveau_nom> &7- Forcer le renommage d'une équipe"));
        sender.sendMessage(plugin.getMessageManager().format("&6/teamadmin forcedisband <nom_team> &7- Forcer la dissolution d'une équipe"));
        sender.sendMessage(plugin.getMessageManager().format("&6/teamadmin info <nom_team> &7- Voir les informations détaillées d'une équipe"));
        sender.sendMessage(plugin.getMessageManager().format("&6/teamadmin reload &7- Recharger la configuration du plugin"));
        sender.sendMessage(plugin.getMessageManager().format("&6/teamadmin forcesave &7- Forcer la sauvegarde des données"));
        sender.sendMessage(plugin.getMessageManager().format("&6/teamadmin backup create &7- Créer une sauvegarde"));
        sender.sendMessage(plugin.getMessageManager().format("&6/teamadmin backup list &7- Lister les sauvegardes disponibles"));
        sender.sendMessage(plugin.getMessageManager().format("&6/teamadmin backup restore <nom> &7- Restaurer une sauvegarde"));
        sender.sendMessage(plugin.getMessageManager().format("&6/teamadmin permissions &7- Lister toutes les permissions du plugin"));
    }

    /**
     * Force un joueur à rejoindre une équipe
     * @param sender L'expéditeur
     * @param playerName Le nom du joueur
     * @param teamName Le nom de l'équipe
     */
    private void handleForceJoin(CommandSender sender, String playerName, String teamName) {
        // Bukkit.getPlayer(String) only finds online players, so a player who is offline gets the
        // unknown-player message even if known to the server.
        Player target = Bukkit.getPlayer(playerName);

        if (target == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", playerName);
            plugin.getMessageManager().sendMessage(sender, "general.unknown-player", placeholders);
            return;
        }

        // Vérifier que l'équipe existe
        Team team = plugin.getTeamManager().getTeam(teamName);
        // Checking the team here lets a missing team get invalid-team with the typed name, kept
        // apart from the generic failure below.
        if (team == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("team", teamName);
            plugin.getMessageManager().sendMessage(sender, "general.invalid-team", placeholders);
            return;
        }

        // Forcer l'ajout du joueur à l'équipe
        boolean success = plugin.getTeamManager().addPlayerToTeam(target, teamName, true);

        // The success message uses target.getName(), the player's actual name, which can differ
        // from what was typed, while the team is echoed as typed. On failure no reason is given
        // because addPlayerToTeam only returns a boolean.
        if (success) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", target.getName());
            placeholders.put("team", teamName);
            plugin.getMessageManager().sendMessage(sender, "admin.forcejoin.success", placeholders);
        } else {
            plugin.getMessageManager().sendMessage(sender, "admin.forcejoin.failed");
        }
    }

    /**
     * Force un joueur à quitter son équipe
     * @param sender L'expéditeur
     * @param playerName Le nom du joueur
     */
    private void handleForceLeave(CommandSender sender, String playerName) {
        // Same online-only lookup as forcejoin, with the typed name echoed in the unknown-player
        // message.
        Player target = Bukkit.getPlayer(playerName);

        if (target == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", playerName);
            plugin.getMessageManager().sendMessage(sender, "general.unknown-player", placeholders);
            return;
        }

        // Checking membership first gives the sender the specific not-in-team message instead of
        // the generic failure from removePlayerFromTeam.
        if (plugin.getTeamManager().getPlayerTeam(target.getUniqueId()) == null) {
            plugin.getMessageManager().sendMessage(sender, "admin.forceleave.not-in-team");
            return;
        }

        // Forcer le retrait du joueur de son équipe
        boolean success = plugin.getTeamManager().removePlayerFromTeam(target, true);

        if (success) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", target.getName());
            plugin.getMessageManager().sendMessage(sender, "admin.forceleave.success", placeholders);
        } else {
            plugin.getMessageManager().sendMessage(sender, "admin.forceleave.failed");
        }
    }

    /**
     * Force le renommage d'une équipe
     * @param sender L'expéditeur
     * @param teamName Le nom actuel de l'équipe
     * @param newName Le nouveau nom de l'équipe
     */
    private void handleForceRename(CommandSender sender, String teamName, String newName) {
        // Vérifier que l'équipe existe
        Team team = plugin.getTeamManager().getTeam(teamName);
        // The existing team is checked first, so a rename of a missing team is reported as
        // invalid-team whatever the new name is.
        if (team == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("team", teamName);
            plugin.getMessageManager().sendMessage(sender, "general.invalid-team", placeholders);
            return;
        }

        // Vérifier que le nouveau nom n'est pas déjà utilisé
        if (plugin.getTeamManager().teamExists(newName)) {
            // A name already in use is rejected before length and pattern are checked, so the
            // sender sees already-exists rather than invalid-name for it.
            plugin.getMessageManager().sendMessage(sender, "admin.forcerename.already-exists");
            return;
        }

        // Vérifier la validité du nouveau nom
        ConfigManager config = plugin.getConfigManager();
        // Both bounds are inclusive. With min 3 and max 16, "ab" (2 characters) and a 17-character
        // name fail, while names of 3 and of 16 characters pass the length test. Because matches()
        // is used, the pattern must cover the whole name, not just part of it.
        int minLength = config.getMinNameLength();
        int maxLength = config.getMaxNameLength();
        if (newName.length() < minLength || newName.length() > maxLength ||
            !config.getAllowedNamePattern().matcher(newName).matches()) {
            // Only the bounds are passed as placeholders, so a name rejected by the pattern alone
            // still shows the min and max values.
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("min", String.valueOf(minLength));
            placeholders.put("max", String.valueOf(maxLength));
            plugin.getMessageManager().sendMessage(sender, "admin.forcerename.invalid-name", placeholders);
            return;
        }

        // Renommer l'équipe
        boolean success = plugin.getTeamManager().renameTeam(teamName, newName, true);

        // Both names are echoed as typed. renameTeam gets the old name as typed, not the team
        // object found above.
        if (success) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("oldTeam", teamName);
            placeholders.put("newTeam", newName);
            plugin.getMessageManager().sendMessage(sender, "admin.forcerename.success", placeholders);
        } else {
            plugin.getMessageManager().sendMessage(sender, "admin.forcerename.failed");
        }
    }

    /**
     * Force la dissolution d'une équipe
     * @param sender L'expéditeur
     * @param teamName Le nom de l'équipe à dissoudre
     */
    private void handleForceDisband(CommandSender sender, String teamName) {
        // Vérifier que l'équipe existe
        Team team = plugin.getTeamManager().getTeam(teamName);
        // The disband target is the typed name. The Team object found here is used only to confirm
        // that the team exists.
        if (team == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("team", teamName);
            plugin.getMessageManager().sendMessage(sender, "general.invalid-team", placeholders);
            return;
        }

        // Dissoudre l'équipe
        boolean success = plugin.getTeamManager().disbandTeam(teamName, true);

        if (success) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("team", teamName);
            plugin.getMessageManager().sendMessage(sender, "admin.forcedisband.success", placeholders);
        } else {
            plugin.getMessageManager().sendMessage(sender, "admin.forcedisband.failed");
        }
    }

    /**
     * Affiche les informations détaillées d'une équipe
     * @param sender L'expéditeur
     * @param teamName Le nom de l'équipe
     */
    private void handleInfo(CommandSender sender, String teamName) {
        // Shows the team in several separate chat lines. Each line is built by getMessage with its
        // own placeholder map, then passed through format and sent alone.
        Team team = plugin.getTeamManager().getTeam(teamName);
        if (team == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("team", teamName);
            plugin.getMessageManager().sendMessage(sender, "general.invalid-team", placeholders);
            return;
        }

        // Affichage des informations détaillées
        Map<String, String> headerPlaceholders = new HashMap<>();
        // The header shows the team's stored name rather than the typed argument.
        headerPlaceholders.put("team", team.getName());
        String header = plugin.getMessageManager().getMessage("admin.info.header", headerPlaceholders);
        sender.sendMessage(plugin.getMessageManager().format(header));

        // A new formatter is made on each call and uses the JVM's default time zone. Date.from
        // turns the team's Instant creation time into the Date that SimpleDateFormat needs.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date creationDate = Date.from(team.getCreationDate());

        Map<String, String> createdPlaceholders = new HashMap<>();
        createdPlaceholders.put("date", dateFormat.format(creationDate));
        String created = plugin.getMessageManager().getMessage("admin.info.created", createdPlaceholders);
        sender.sendMessage(plugin.getMessageManager().format(created));

        Map<String, String> leaderPlaceholders = new HashMap<>();
        leaderPlaceholders.put("leader", team.getLeaderName());
        // The leader's UUID is shown next to the name so an admin can tell players apart even when
        // the stored name is stale.
        leaderPlaceholders.put("uuid", team.getLeader().toString());
        String leader = plugin.getMessageManager().getMessage("admin.info.leader", leaderPlaceholders);
        sender.sendMessage(plugin.getMessageManager().format(leader));

        // Afficher les officiers si le système est activé
        if (plugin.getConfigManager().isOfficerRolesEnabled() && !team.getOfficers().isEmpty()) {
            // The officers line is left out entirely, not shown empty, when officer roles are
            // disabled in config or the team has no officers.
            Map<String, String> officersPlaceholders = new HashMap<>();
            officersPlaceholders.put("officers", String.join(", ", team.getOfficerNames()));
            String officers = plugin.getMessageManager().getMessage("admin.info.officers", officersPlaceholders);
            sender.sendMessage(plugin.getMessageManager().format(officers));
        }

        Map<String, String> membersPlaceholders = new HashMap<>();
        // The count comes from getMemberCount while the list below comes from getMembers. The two
        // are read separately.
        membersPlaceholders.put("count", String.valueOf(team.getMemberCount()));

        // Obtenir les noms et UUID de tous les membres
        List<String> memberDetails = new ArrayList<>();
        for (UUID memberId : team.getMembers()) {
            // getOfflinePlayer(UUID) can return a player with a null name when the server has
            // never seen that UUID. Such members are shown as "Unknown", so each entry reads like
            // "Steve (<uuid>)" or "Unknown (<uuid>)".
            String memberName = Bukkit.getOfflinePlayer(memberId).getName();
            if (memberName == null) {
                memberName = "Unknown";
            }
            String detail = memberName + " (" + memberId + ")";
            memberDetails.add(detail);
        }

        // Entries are joined with ", " into one placeholder. An empty member set gives an empty
        // string.
        membersPlaceholders.put("members", String.join(", ", memberDetails));
        String members = plugin.getMessageManager().getMessage("admin.info.members", membersPlaceholders);
        sender.sendMessage(plugin.getMessageManager().format(members));
    }

    /**
     * Recharge la configuration du plugin
     * @param sender L'expéditeur
     */
    private void handleReload(CommandSender sender) {
        // The steps run in order: reload config, reload messages, then save teams and player data.
        // Because messages are reloaded before the result is sent, the success or failure text
        // comes from the new messages. An exception at any step skips the remaining steps and the
        // success message. The failure message carries e.getMessage(), and the stack trace goes to
        // the console.
        try {
            // Recharger la configuration
            plugin.getConfigManager().reloadConfig();
            plugin.getMessageManager().reloadMessages();

            // Sauvegarder les données
            plugin.getTeamManager().saveTeams();
            plugin.getPlayerManager().savePlayerData();

            plugin.getMessageManager().sendMessage(sender, "admin.reload.success");
        } catch (Exception e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.getMessageManager().sendMessage(sender, "admin.reload.failed", placeholders);
            e.printStackTrace();
        }
    }

    /**
     * Force la sauvegarde des données du plugin
     * @param sender L'expéditeur
     */
    private void handleForceSave(CommandSender sender) {
        try {
            // Saving goes through a single saveAll on the storage manager, while reload saves
            // teams and player data through their own managers.
            plugin.getStorageManager().saveAll();
            plugin.getMessageManager().sendMessage(sender, "admin.forcesave.success");
        } catch (Exception e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.getMessageManager().sendMessage(sender, "admin.forcesave.failed", placeholders);
            e.printStackTrace();
        }
    }

    /**
     * Crée une sauvegarde des données
     * @param sender L'expéditeur
     */
    private void handleBackupCreate(CommandSender sender) {
        // The reported filename is not returned by createBackup. It is built here from the clock
        // after the backup finished, as "backup_" plus the yyyy-MM-dd_HH-mm-ss time with no
        // extension. The success or failure result itself comes only from createBackup's boolean.
        boolean success = plugin.getBackupManager().createBackup();

        if (success) {
            Map<String, String> placeholders = new HashMap<>();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            placeholders.put("filename", "backup_" + dateFormat.format(new Date()));
            plugin.getMessageManager().sendMessage(sender, "admin.backup.created", placeholders);
        } else {
            plugin.getMessageManager().sendMessage(sender, "admin.backup.failed");
        }
    }

    /**
     * Liste les sauvegardes disponibles
     * @param sender L'expéditeur
     */
    private void handleBackupList(CommandSender sender) {
        List<File> backups = plugin.getBackupManager().listBackups();

        // With no backups, only the empty message is sent and the header is skipped.
        if (backups.isEmpty()) {
            plugin.getMessageManager().sendMessage(sender, "admin.backup.list.empty");
            return;
        }

        Map<String, String> headerPlaceholders = new HashMap<>();
        headerPlaceholders.put("count", String.valueOf(backups.size()));
        String header = plugin.getMessageManager().getMessage("admin.backup.list-header", headerPlaceholders);
        sender.sendMessage(plugin.getMessageManager().format(header));

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        for (File backup : backups) {
            Map<String, String> entryPlaceholders = new HashMap<>();
            entryPlaceholders.put("filename", backup.getName());
            // File.lastModified returns 0 when the file cannot be read, which formats as the start
            // of the epoch in local time.
            entryPlaceholders.put("date", dateFormat.format(new Date(backup.lastModified())));

            String entry = plugin.getMessageManager().getMessage("admin.backup.list-entry", entryPlaceholders);
            sender.sendMessage(plugin.getMessageManager().format(entry));
        }
    }

    /**
     * Restaure une sauvegarde
     * @param sender L'expéditeur
     * @param backupName Le nom de la sauvegarde
     */
    private void handleBackupRestore(CommandSender sender, String backupName) {
        // The name is passed as typed. Any false result from restoreBackup is reported as
        // not-found, whatever the cause.
        boolean success = plugin.getBackupManager().restoreBackup(backupName);

        if (success) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("filename", backupName);
            plugin.getMessageManager().sendMessage(sender, "admin.backup.restored", placeholders);
        } else {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("filename", backupName);
            plugin.getMessageManager().sendMessage(sender, "admin.backup.not-found", placeholders);
        }
    }

    /**
     * Liste toutes les permissions du plugin
     * @param sender L'expéditeur
     */
    private void handlePermissions(CommandSender sender) {
        // The permission list is hard-coded here in three groups: player, leader and admin, with
        // the base admin node last. Changing a node elsewhere does not update this list.
        sender.sendMessage(plugin.getMessageManager().format("&e=== &6Permissions du plugin Welrilor &e==="));

        // Permissions des commandes joueur
        List<Map.Entry<String, String>> permissions = new ArrayList<>();
        permissions.add(Map.entry("welrilor.team.create", "Permet de créer une équipe"));
        permissions.add(Map.entry("welrilor.team.invite", "Permet d'inviter un joueur dans son équipe"));
        permissions.add(Map.entry("welrilor.team.accept", "Permet d'accepter une invitation d'équipe"));
        permissions.add(Map.entry("welrilor.team.deny", "Permet de refuser une invitation d'équipe"));
        permissions.add(Map.entry("welrilor.team.leave", "Permet de quitter son équipe"));
        permissions.add(Map.entry("welrilor.team.list", "Permet de voir la liste des équipes"));
        permissions.add(Map.entry("welrilor.team.info", "Permet de voir les informations d'une équipe"));
        permissions.add(Map.entry("welrilor.team.chat", "Permet d'utiliser le chat d'équipe"));

        // Permissions pour les actions de chef
        permissions.add(Map.entry("welrilor.team.leader.kick", "Permet d'expulser un membre de son équipe"));
        permissions.add(Map.entry("welrilor.team.leader.rename", "Permet de renommer son équipe"));
        permissions.add(Map.entry("welrilor.team.leader.disband", "Permet de dissoudre son équipe"));
        permissions.add(Map.entry("welrilor.team.leader.promote", "Permet de promouvoir un membre de son équipe"));
        permissions.add(Map.entry("welrilor.team.leader.demote", "Permet de rétrograder un membre de son équipe"));

        // Permissions administratives
        permissions.add(Map.entry("welrilor.admin.forcejoin", "Permet de forcer un joueur à rejoindre une équipe"));
        permissions.add(Map.entry("welrilor.admin.forceleave", "Permet de forcer un joueur à quitter son équipe"));
        permissions.add(Map.entry("welrilor.admin.forcerename", "Permet de forcer le renommage d'une équipe"));
        permissions.add(Map.entry("welrilor.admin.forcedisband", "Permet de forcer la dissolution d'une équipe"));
        permissions.add(Map.entry("welrilor.admin.info", "Permet de voir les informations détaillées d'une équipe"));
        permissions.add(Map.entry("welrilor.admin.reload", "Permet de recharger la configuration du plugin"));
        permissions.add(Map.entry("welrilor.admin.forcesave", "Permet de forcer la sauvegarde des données"));
        permissions.add(Map.entry("welrilor.admin.backup", "Permet de gérer les sauvegardes"));
        permissions.add(Map.entry("welrilor.admin.permissions", "Permet de lister toutes les permissions du plugin"));
        permissions.add(Map.entry("welrilor.admin", "Donne accès à toutes les commandes administratives"));

        // Each permission is sent as its own line through the admin.permissions.entry template,
        // filled with the node and its description.
        for (Map.Entry<String, String> permission : permissions) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("permission", permission.getKey());
            placeholders.put("description", permission.getValue());

            String entry = plugin.getMessageManager().getMessage("admin.permissions.entry", placeholders);
            sender.sendMessage(plugin.getMessageManager().format(entry));
        }
    }

    /**
     * Completions depend on how many arguments exist, and the word being typed counts as one, so
     * typing the first word gives a length of 1. Without the base permission nothing is offered.
     * Sub-permissions are not checked, so every subcommand name is offered.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("welrilor.admin")) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            completions.add("forcejoin");
            completions.add("forceleave");
            completions.add("forcerename");
            completions.add("forcedisband");
            completions.add("info");
            completions.add("reload");
            completions.add("forcesave");
            completions.add("backup");
            completions.add("permissions");
            completions.add("help");

            // Candidates are lowercase and the typed text is lowercased, so matching ignores case.
            // An empty first argument matches every subcommand.
            return completions.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        if (args.length == 2) {
            // Subcommands with no case here, such as reload, leave the switch. Since the length is
            // not 3, they end at the final empty list.
            switch (args[0].toLowerCase()) {
                case "forcejoin":
                case "forceleave":
                    // Only online players are offered, matching the online-only lookup in
                    // forcejoin and forceleave.
                    return Bukkit.getOnlinePlayers().stream()
                            .map(Player::getName)
                            .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                            .collect(Collectors.toList());

                case "forcerename":
                case "forcedisband":
                case "info":
                    // Team names are compared in lowercase but returned in their stored case.
                    return plugin.getTeamManager().getTeamsList().stream()
                            .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                            .collect(Collectors.toList());

                case "backup":
                    // The typed action is lowercased and compared with the lowercase action names,
                    // mirroring the nested switch in onCommand.
                    List<String> backupCommands = Arrays.asList("create", "list", "restore");
                    return backupCommands.stream()
                            .filter(s -> s.startsWith(args[1].toLowerCase()))
                            .collect(Collectors.toList());
            }
        }

        if (args.length == 3) {
            // forcejoin's third argument is the team name, so team names are offered here. No
            // other subcommand except backup restore completes a third argument.
            if ("forcejoin".equalsIgnoreCase(args[0])) {
                return plugin.getTeamManager().getTeamsList().stream()
                        .filter(name -> name.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }

            if ("backup".equalsIgnoreCase(args[0]) && "restore".equalsIgnoreCase(args[1])) {
                // The names offered are File.getName of each listed backup, which become the
                // backupName string given to restoreBackup when picked.
                return plugin.getBackupManager().listBackups().stream()
                        .map(File::getName)
                        .filter(name -> name.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }

        // Reached for any position or subcommand without candidates, including every fourth or
        // later argument.
        return Collections.emptyList();
    }
}
