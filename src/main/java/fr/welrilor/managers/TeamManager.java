package fr.welrilor.managers;

import fr.welrilor.Welrilor;
import fr.welrilor.events.PlayerJoinTeamEvent;
import fr.welrilor.events.PlayerLeaveTeamEvent;
import fr.welrilor.events.TeamCreateEvent;
import fr.welrilor.events.TeamDisbandEvent;
import fr.welrilor.events.TeamRenameEvent;
import fr.welrilor.models.PlayerData;
import fr.welrilor.models.Team;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Gestionnaire des équipes
 * Responsable de la création, modification, suppression d'équipes et gestion des joueurs dans les équipes
 */
public class TeamManager {

    /**
     * Handle to the plugin, used to reach the storage, config, player, and message managers.
     */
    private final Welrilor plugin;
    /**
     * Keyed by the lower-cased team name so every lookup is case-insensitive; the Team itself
     * keeps the name as typed for display. For example, "Red" and "RED" share the key "red", so
     * only one of them can exist.
     */
    private final Map<String, Team> teams;

    public TeamManager(Welrilor plugin) {
        this.plugin = plugin;
        this.teams = new HashMap<>();
        loadTeams();
    }

    /**
     * Charge toutes les équipes depuis le stockage
     */
    void loadTeams() {
        // The loaded teams replace what the map holds, so a restored backup drops the teams made
        // after it.
        Map<String, Team> loadedTeams = plugin.getStorageManager().loadTeams();
        teams.clear();
        teams.putAll(loadedTeams);
        plugin.getLogger().info("Chargement de " + teams.size() + " équipes.");
    }

    /**
     * Sauvegarde toutes les équipes
     */
    public void saveTeams() {
        plugin.getStorageManager().saveTeams(teams);
    }

    /**
     * Crée une nouvelle équipe
     *
     * @param leader Le joueur qui devient chef d'équipe
     * @param teamName Le nom de l'équipe
     * @return true si l'équipe a été créée, false sinon
     */
    public boolean createTeam(Player leader, String teamName) {
        // Vérifier si le nom est déjà utilisé (insensible à la casse)
        if (teamExists(teamName)) {
            return false;
        }

        // Vérifier le nom (longueur et caractères autorisés)
        ConfigManager config = plugin.getConfigManager();
        // A name must pass all three checks: length not below the minimum, length not above the
        // maximum, and a full match of the allowed pattern rather than a partial match.
        Pattern pattern = config.getAllowedNamePattern();
        if (teamName.length() < config.getMinNameLength() || 
                teamName.length() > config.getMaxNameLength() || 
                !pattern.matcher(teamName).matches()) {
            return false;
        }

        // Vérifier si le joueur est déjà dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(leader.getUniqueId());
        // A leader can only found a team while teamless; there is no force path here.
        if (playerData.isInTeam()) {
            return false;
        }

        // Créer l'équipe
        Team team = new Team(teamName, leader.getUniqueId());
        
        // Appeler l'événement TeamCreateEvent
        TeamCreateEvent event = new TeamCreateEvent(team, leader);
        // Listeners can cancel creation. Nothing has been stored or changed yet, so returning
        // false leaves no trace.
        Bukkit.getPluginManager().callEvent(event);
        
        if (event.isCancelled()) {
            // Creation has no force flag, so a cancelled event always wins.
            return false;
        }
        
        // Enregistrer l'équipe
        teams.put(teamName.toLowerCase(), team);
        
        // Mettre à jour le joueur
        playerData.setTeamName(teamName);
        
        // Sauvegarder les données
        saveTeams();
        // Teams are saved before player data, so each player's team name points at a team that has
        // already been written.
        plugin.getPlayerManager().savePlayerData();

        // Envoyer une notification
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("team", teamName);
        // The leader gets the success message; the announcement below goes to everyone else.
        plugin.getMessageManager().sendMessage(leader, "team.create.success", placeholders);
        
        // Notifier les autres joueurs de la création d'une nouvelle équipe
        if (plugin.getConfigManager().isClickableMessagesEnabled()) {
            // Other players are told about the new team only when clickable messages are enabled;
            // otherwise no one but the leader is notified.
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                if (!onlinePlayer.equals(leader)) {
                    Map<String, String> announcePlaceholders = new HashMap<>();
                    announcePlaceholders.put("player", leader.getName());
                    announcePlaceholders.put("team", teamName);
                    
                    String message = plugin.getMessageManager().getMessage("team.create.announcement", announcePlaceholders);
                    String hoverText = plugin.getMessageManager().getMessage("team.create.announcement.hover");
                    
                    // The click runs "/team join" with the name as typed at creation.
                    plugin.getMessageManager().sendClickableMessage(
                        onlinePlayer, 
                        message, 
                        hoverText, 
                        "/team join " + teamName
                    );
                }
            }
        }
        
        return true;
    }

    /**
     * Supprime une équipe
     *
     * @param teamName Le nom de l'équipe à supprimer
     * @param force Si true, ignore les événements d'annulation
     * @return true si l'équipe a été supprimée, false sinon
     */
    public boolean disbandTeam(String teamName, boolean force) {
        // The lookup is case-insensitive, so any casing of an existing name finds it.
        Team team = getTeam(teamName);
        if (team == null) {
            return false;
        }
        
        // Appeler l'événement TeamDisbandEvent
        TeamDisbandEvent event = new TeamDisbandEvent(team, force);
        // The event fires before anything is removed, so listeners still see the full team.
        Bukkit.getPluginManager().callEvent(event);
        
        // With force set, a cancellation is ignored and the team is disbanded anyway.
        if (event.isCancelled() && !force) {
            return false;
        }
        
        // Supprimer l'équipe
        teams.remove(teamName.toLowerCase());
        
        // Mettre à jour les joueurs
        for (UUID memberId : team.getMembers()) {
            // A member is cleared only if their stored team name still matches this team, ignoring
            // case. Someone already recorded in another team keeps that team.
            PlayerData memberData = plugin.getPlayerManager().getPlayerData(memberId);
            if (memberData != null && teamName.equalsIgnoreCase(memberData.getTeamName())) {
                memberData.setTeamName(null);
                
                // Notifier le joueur s'il est en ligne
                Player onlineMember = Bukkit.getPlayer(memberId);
                if (onlineMember != null) {
                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("team", teamName);
                    
                    if (force) {
                        // Forced and normal disbands use different message keys, so members can
                        // tell an admin action from a regular one.
                        plugin.getMessageManager().sendMessage(onlineMember, "admin.forcedisband.members-notification", placeholders);
                    } else {
                        plugin.getMessageManager().sendMessage(onlineMember, "team.disband.members-notification", placeholders);
                    }
                }
            }
        }
        
        // Sauvegarder les données
        saveTeams();
        plugin.getPlayerManager().savePlayerData();
        
        return true;
    }

    /**
     * Renomme une équipe
     *
     * @param oldName L'ancien nom de l'équipe
     * @param newName Le nouveau nom de l'équipe
     * @param force Si true, ignore les événements d'annulation
     * @return true si l'équipe a été renommée, false sinon
     */
    public boolean renameTeam(String oldName, String newName, boolean force) {
        // The team must exist, and the new name must be free and valid; each failed check returns
        // false with no change made.
        Team team = getTeam(oldName);
        if (team == null) {
            return false;
        }
        
        // Vérifier si le nouveau nom est déjà pris
        if (teamExists(newName)) {
            return false;
        }
        
        // Vérifier le nom (longueur et caractères autorisés)
        ConfigManager config = plugin.getConfigManager();
        Pattern pattern = config.getAllowedNamePattern();
        if (newName.length() < config.getMinNameLength() || 
                newName.length() > config.getMaxNameLength() || 
                !pattern.matcher(newName).matches()) {
            return false;
        }
        
        // Appeler l'événement TeamRenameEvent
        TeamRenameEvent event = new TeamRenameEvent(team, oldName, newName, force);
        // The event carries both names, since the team object is renamed only after it.
        Bukkit.getPluginManager().callEvent(event);
        
        if (event.isCancelled() && !force) {
            // With force set, a cancellation is ignored.
            return false;
        }
        
        // Retirer l'ancienne entrée
        teams.remove(oldName.toLowerCase());
        
        // Mettre à jour le nom de l'équipe
        team.setName(newName);
        
        // Ajouter la nouvelle entrée
        teams.put(newName.toLowerCase(), team);
        
        // Mettre à jour les joueurs
        for (UUID memberId : team.getMembers()) {
            PlayerData memberData = plugin.getPlayerManager().getPlayerData(memberId);
            // Only members still recorded under the old name are moved to the new one.
            if (memberData != null && oldName.equalsIgnoreCase(memberData.getTeamName())) {
                memberData.setTeamName(newName);
                
                // Notifier le joueur s'il est en ligne
                Player onlineMember = Bukkit.getPlayer(memberId);
                if (onlineMember != null) {
                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("oldTeam", oldName);
                    placeholders.put("newTeam", newName);
                    
                    if (force) {
                        // Forced and normal renames use different message keys.
                        plugin.getMessageManager().sendMessage(onlineMember, "admin.forcerename.members-notification", placeholders);
                    } else {
                        plugin.getMessageManager().sendMessage(onlineMember, "team.rename.members-notification", placeholders);
                    }
                }
            }
        }
        
        // Sauvegarder les données
        saveTeams();
        plugin.getPlayerManager().savePlayerData();
        
        return true;
    }

    /**
     * Ajoute un joueur à une équipe
     *
     * @param player Le joueur à ajouter
     * @param teamName Le nom de l'équipe
     * @param force Si true, ignore les vérifications de taille et d'événement
     * @return true si le joueur a été ajouté, false sinon
     */
    public boolean addPlayerToTeam(Player player, String teamName, boolean force) {
        Team team = getTeam(teamName);
        if (team == null) {
            return false;
        }
        
        // Vérifier si l'équipe est pleine (sauf si force=true)
        if (team.getMemberCount() >= plugin.getConfigManager().getMaxTeamSize() && !force) {
            return false;
        }
        
        // Vérifier si le joueur est déjà dans une équipe
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player.getUniqueId());
        // A player already in a team can only be moved with force.
        if (playerData.isInTeam() && !force) {
            return false;
        }
        
        // Appeler l'événement PlayerJoinTeamEvent
        PlayerJoinTeamEvent event = new PlayerJoinTeamEvent(player, team, force);
        Bukkit.getPluginManager().callEvent(event);
        
        // With force set, a cancellation is ignored, so every check above and the event can be
        // overridden.
        if (event.isCancelled() && !force) {
            return false;
        }
        
        // Si le joueur était déjà dans une équipe et force=true, l'en retirer d'abord
        if (playerData.isInTeam()) {
            removePlayerFromTeam(player, force);
            // Retiré de sa propre équipe dont il était le seul membre, il l'a supprimée : la remettre
            teams.putIfAbsent(team.getName().toLowerCase(), team);
        }
        
        // Ajouter le joueur à l'équipe
        team.addMember(player.getUniqueId());
        
        // Mettre à jour le joueur
        playerData.setTeamName(team.getName());
        // Joining a team drops every pending invite, not only the one for this team.
        playerData.clearInvites();
        
        // Sauvegarder les données
        saveTeams();
        plugin.getPlayerManager().savePlayerData();
        
        // Notifier le joueur
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("team", teamName);
        // The joiner gets the success message; the loop below skips the joiner so they are not
        // told twice.
        plugin.getMessageManager().sendMessage(player, "team.join.success", placeholders);
        
        // Notifier les autres membres de l'équipe
        for (UUID memberId : team.getMembers()) {
            if (!memberId.equals(player.getUniqueId())) {
                Player onlineMember = Bukkit.getPlayer(memberId);
                if (onlineMember != null) {
                    Map<String, String> notifyPlaceholders = new HashMap<>();
                    notifyPlaceholders.put("player", player.getName());
                    notifyPlaceholders.put("team", teamName);
                    plugin.getMessageManager().sendMessage(onlineMember, "team.join.notification", notifyPlaceholders);
                }
            }
        }
        
        return true;
    }

    /**
     * Retire un joueur d'une équipe
     *
     * @param player Le joueur à retirer
     * @param force Si true, ignore les événements d'annulation
     * @return true si le joueur a été retiré, false sinon
     */
    public boolean removePlayerFromTeam(Player player, boolean force) {
        // Membership is read from the player's stored team name, not from the Team objects.
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player.getUniqueId());
        if (!playerData.isInTeam()) {
            return false;
        }
        
        String teamName = playerData.getTeamName();
        Team team = getTeam(teamName);
        // The stored name points at a team that no longer exists, so only the stale name is
        // cleared. This counts as a successful leave, with no event and no messages.
        if (team == null) {
            // L'équipe n'existe plus, mettre à jour les données du joueur
            playerData.setTeamName(null);
            plugin.getPlayerManager().savePlayerData();
            return true;
        }
        
        // Vérifier si le joueur est le leader
        boolean isLeader = team.isLeader(player.getUniqueId());
        
        // Appeler l'événement PlayerLeaveTeamEvent
        PlayerLeaveTeamEvent event = new PlayerLeaveTeamEvent(player, team, force);
        // Kicks call this with force set, so a listener cannot stop a kick.
        Bukkit.getPluginManager().callEvent(event);
        
        if (event.isCancelled() && !force) {
            return false;
        }
        
        // Retirer le joueur de l'équipe
        team.removeMember(player.getUniqueId());
        playerData.setTeamName(null);
        // Team chat is switched off so a player without a team does not stay in team chat mode.
        playerData.setTeamChatEnabled(false);
        
        // Si c'était le leader, promouvoir quelqu'un d'autre ou dissoudre l'équipe
        if (isLeader && !team.getMembers().isEmpty()) {
            handleLeaderLeave(team);
        }
        // Si c'était le dernier membre, dissoudre l'équipe
        else if (team.getMembers().isEmpty()) {
            // The team is removed directly, without a disband event, because no members remain to
            // notify.
            teams.remove(teamName.toLowerCase());
        }
        
        // Sauvegarder les données
        saveTeams();
        plugin.getPlayerManager().savePlayerData();
        
        // Notifier le joueur
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("team", teamName);
        plugin.getMessageManager().sendMessage(player, "team.leave.success", placeholders);
        
        // Notifier les autres membres
        for (UUID memberId : team.getMembers()) {
            Player onlineMember = Bukkit.getPlayer(memberId);
            if (onlineMember != null) {
                Map<String, String> notifyPlaceholders = new HashMap<>();
                notifyPlaceholders.put("player", player.getName());
                plugin.getMessageManager().sendMessage(onlineMember, "team.leave.notification", notifyPlaceholders);
            }
        }
        
        return true;
    }

    /**
     * Gère la situation où le leader quitte l'équipe
     *
     * @param team L'équipe concernée
     */
    private void handleLeaderLeave(Team team) {
        // Any value other than "disband" or "promote-oldest" falls through to random promotion.
        String leaderLeaveBehavior = plugin.getConfigManager().getLeaderLeaveBehavior();
        
        // Disbanding here is forced, so listeners cannot cancel it and leave the team without its
        // former leader.
        if ("disband".equalsIgnoreCase(leaderLeaveBehavior)) {
            // Dissoudre l'équipe
            disbandTeam(team.getName(), true);
        } else {
            // Promouvoir un nouveau leader
            UUID newLeaderId = null;
            
            // 1. Essayer de promouvoir un officier (le plus ancien)
            if ("promote-oldest".equalsIgnoreCase(leaderLeaveBehavior)) {
                // On prend le premier officier dans la collection des membres
                for (UUID memberId : team.getMembers()) {
                    if (!team.getOfficers().isEmpty() && team.isOfficer(memberId)) {
                        newLeaderId = memberId;
                        break;
                    }
                }
                
                // S'il n'y a pas d'officier, prendre le premier membre
                if (newLeaderId == null && !team.getMembers().isEmpty()) {
                    // With no officer found, the first member in iteration order becomes leader.
                    newLeaderId = team.getMembers().iterator().next();
                }
            }
            // 2. Essayer de promouvoir aléatoirement (officier prioritaire)
            else {
                List<UUID> candidates = new ArrayList<>(team.getMembers());
                if (!candidates.isEmpty()) {
                    // Prioriser les officiers s'il y en a
                    if (!team.getOfficers().isEmpty()) {
                        // When the team has officers, candidates are narrowed to members who are
                        // also officers.
                        candidates.retainAll(team.getOfficers());
                    }
                    
                    // S'il reste des candidats (officiers), en choisir un aléatoire
                    if (!candidates.isEmpty()) {
                        // Shuffling and taking index 0 picks one candidate at random.
                        Collections.shuffle(candidates);
                        newLeaderId = candidates.get(0);
                    }
                    // Sinon, prendre n'importe quel membre aléatoirement
                    else if (!team.getMembers().isEmpty()) {
                        // If no officer is a current member, the choice widens to all members.
                        candidates = new ArrayList<>(team.getMembers());
                        Collections.shuffle(candidates);
                        newLeaderId = candidates.get(0);
                    }
                }
            }
            
            // Si on a trouvé un nouveau leader
            if (newLeaderId != null) {
                // The leader is changed in memory only. The caller saves the teams right after
                // this method returns.
                team.setLeader(newLeaderId);
                
                // Notifier le nouveau leader
                Player newLeader = Bukkit.getPlayer(newLeaderId);
                if (newLeader != null) {
                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("team", team.getName());
                    plugin.getMessageManager().sendMessage(newLeader, "team.leader.promoted", placeholders);
                }
                
                // Notifier les autres membres
                for (UUID memberId : team.getMembers()) {
                    if (!memberId.equals(newLeaderId)) {
                        Player onlineMember = Bukkit.getPlayer(memberId);
                        if (onlineMember != null) {
                            Map<String, String> placeholders = new HashMap<>();
                            // The name is read from the offline player, so it resolves even when
                            // the new leader is not online.
                            placeholders.put("player", Bukkit.getOfflinePlayer(newLeaderId).getName());
                            plugin.getMessageManager().sendMessage(onlineMember, "team.leader.changed", placeholders);
                        }
                    }
                }
            } 
            // Sinon, dissoudre l'équipe (cas de sécurité, ne devrait pas arriver)
            else {
                // The caller only invokes this with a non-empty team, so a candidate is always
                // found; this forced disband covers the case where none is.
                disbandTeam(team.getName(), true);
            }
        }
    }

    /**
     * Invite un joueur à rejoindre une équipe
     *
     * @param inviter Le joueur qui invite
     * @param invited Le joueur invité
     * @param teamName Le nom de l'équipe
     * @return true si l'invitation a été envoyée, false sinon
     */
    public boolean invitePlayer(Player inviter, Player invited, String teamName) {
        Team team = getTeam(teamName);
        if (team == null) {
            return false;
        }
        
        // Vérifier si l'inviteur est autorisé à inviter
        if (!isAllowedToInvite(inviter.getUniqueId(), team)) {
            return false;
        }
        
        // Vérifier si le joueur invité est déjà dans une équipe
        PlayerData invitedData = plugin.getPlayerManager().getPlayerData(invited.getUniqueId());
        // Invites are refused for players already in a team, so an invite is only ever held by a
        // teamless player.
        if (invitedData.isInTeam()) {
            return false;
        }
        
        // Vérifier si le joueur a déjà une invitation pour cette équipe
        if (invitedData.hasInvite(teamName)) {
            return false;
        }
        
        // Ajouter l'invitation
        invitedData.addInvite(teamName);
        plugin.getPlayerManager().savePlayerData();
        
        // Notifier l'inviteur
        Map<String, String> inviterPlaceholders = new HashMap<>();
        inviterPlaceholders.put("player", invited.getName());
        plugin.getMessageManager().sendMessage(inviter, "team.invite.sent", inviterPlaceholders);
        
        // Notifier l'invité
        Map<String, String> invitedPlaceholders = new HashMap<>();
        invitedPlaceholders.put("team", teamName);
        invitedPlaceholders.put("player", inviter.getName());
        
        if (plugin.getConfigManager().isClickableMessagesEnabled()) {
            String message = plugin.getMessageManager().getMessage("team.invite.received", invitedPlaceholders);
            String hoverText = plugin.getMessageManager().getMessage("team.invite.hover");
            
            plugin.getMessageManager().sendClickableMessage(
                invited, 
                message, 
                hoverText, 
                "/team accept " + teamName
            );
        } else {
            plugin.getMessageManager().sendMessage(invited, "team.invite.received", invitedPlaceholders);
        }
        
        return true;
    }

    /**
     * Accepte une invitation d'équipe
     *
     * @param player Le joueur qui accepte
     * @param teamName Le nom de l'équipe
     * @return true si l'invitation a été acceptée, false sinon
     */
    public boolean acceptInvite(Player player, String teamName) {
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player.getUniqueId());
        if (!playerData.hasInvite(teamName)) {
            return false;
        }
        
        Team team = getTeam(teamName);
        if (team == null) {
            // An invite to a team that no longer exists is deleted, and the accept fails.
            playerData.removeInvite(teamName);
            plugin.getPlayerManager().savePlayerData();
            return false;
        }
        
        // Vérifier si l'équipe est pleine
        if (team.getMemberCount() >= plugin.getConfigManager().getMaxTeamSize()) {
            return false;
        }
        
        // Vérifier si le joueur est déjà dans une équipe
        if (playerData.isInTeam()) {
            return false;
        }
        
        // Ajouter le joueur à l'équipe
        boolean result = addPlayerToTeam(player, teamName, false);
        
        // Supprimer l'invitation si l'ajout a réussi
        if (result) {
            // addPlayerToTeam already cleared every invite on success; this also saves player data
            // again.
            playerData.removeInvite(teamName);
            plugin.getPlayerManager().savePlayerData();
        }
        
        return result;
    }

    /**
     * Refuse une invitation d'équipe
     *
     * @param player Le joueur qui refuse
     * @param teamName Le nom de l'équipe
     * @return true si l'invitation a été refusée, false sinon
     */
    public boolean denyInvite(Player player, String teamName) {
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(player.getUniqueId());
        // Denying works only for an invite the player actually holds; nothing is sent to the team.
        if (!playerData.hasInvite(teamName)) {
            return false;
        }
        
        // Supprimer l'invitation
        playerData.removeInvite(teamName);
        plugin.getPlayerManager().savePlayerData();
        
        // Notifier le joueur
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("team", teamName);
        plugin.getMessageManager().sendMessage(player, "team.deny.success", placeholders);
        
        return true;
    }

    /**
     * Éjecte un joueur d'une équipe
     *
     * @param kicker Le joueur qui éjecte (doit être leader)
     * @param kicked Le joueur éjecté
     * @return true si le joueur a été éjecté, false sinon
     */
    public boolean kickPlayer(Player kicker, Player kicked) {
        // A null target, such as an unresolved or offline player name, fails at once.
        if (kicked == null) {
            return false;
        }
        
        // Vérifier si l'utilisateur est dans une équipe
        PlayerData kickerData = plugin.getPlayerManager().getPlayerData(kicker.getUniqueId());
        if (!kickerData.isInTeam()) {
            return false;
        }
        
        // Vérifier si le joueur éjecté est dans la même équipe
        PlayerData kickedData = plugin.getPlayerManager().getPlayerData(kicked.getUniqueId());
        // Team names are compared ignoring case, as getTeam finds them.
        if (!kickedData.isInTeam() || !kickerData.getTeamName().equalsIgnoreCase(kickedData.getTeamName())) {
            return false;
        }
        
        // Récupérer l'équipe
        Team team = getTeam(kickerData.getTeamName());
        if (team == null) {
            return false;
        }
        
        // Seul le leader peut éjecter des joueurs
        if (!team.isLeader(kicker.getUniqueId())) {
            return false;
        }
        
        // Ne peut pas s'éjecter lui-même
        if (team.isLeader(kicked.getUniqueId())) {
            return false;
        }
        
        // Éjecter le joueur de l'équipe
        boolean result = removePlayerFromTeam(kicked, true);
        
        if (result) {
            // Notifier le kicker
            Map<String, String> kickerPlaceholders = new HashMap<>();
            kickerPlaceholders.put("player", kicked.getName());
            plugin.getMessageManager().sendMessage(kicker, "team.kick.success", kickerPlaceholders);
            
            // Notifier le joueur éjecté
            Map<String, String> kickedPlaceholders = new HashMap<>();
            kickedPlaceholders.put("team", team.getName());
            plugin.getMessageManager().sendMessage(kicked, "team.kick.target", kickedPlaceholders);
        }
        
        return result;
    }

    /**
     * Promeut un joueur au rang d'officier
     *
     * @param promoter Le joueur qui promeut (doit être leader)
     * @param promoted Le joueur promu
     * @return true si le joueur a été promu, false sinon
     */
    public boolean promotePlayer(Player promoter, Player promoted) {
        if (promoted == null) {
            return false;
        }
        
        // Vérifier si les rôles d'officier sont activés
        if (!plugin.getConfigManager().isOfficerRolesEnabled()) {
            return false;
        }
        
        // Vérifier si l'utilisateur est dans une équipe
        PlayerData promoterData = plugin.getPlayerManager().getPlayerData(promoter.getUniqueId());
        if (!promoterData.isInTeam()) {
            return false;
        }
        
        // Vérifier si le joueur promu est dans la même équipe
        PlayerData promotedData = plugin.getPlayerManager().getPlayerData(promoted.getUniqueId());
        if (!promotedData.isInTeam() || !promoterData.getTeamName().equalsIgnoreCase(promotedData.getTeamName())) {
            return false;
        }
        
        // Récupérer l'équipe
        Team team = getTeam(promoterData.getTeamName());
        if (team == null) {
            return false;
        }
        
        // Seul le leader peut promouvoir des joueurs
        if (!team.isLeader(promoter.getUniqueId())) {
            return false;
        }
        
        // Ne peut pas se promouvoir lui-même (déjà leader)
        // Et ne peut pas promouvoir un joueur déjà officier
        if (team.isLeader(promoted.getUniqueId()) || team.isOfficer(promoted.getUniqueId())) {
            return false;
        }
        
        // Promouvoir le joueur
        team.promoteToOfficer(promoted.getUniqueId());
        
        // Sauvegarder les données
        saveTeams();
        
        // Notifier le promoteur
        Map<String, String> promoterPlaceholders = new HashMap<>();
        promoterPlaceholders.put("player", promoted.getName());
        plugin.getMessageManager().sendMessage(promoter, "team.promote.success", promoterPlaceholders);
        
        // Notifier le joueur promu
        Map<String, String> promotedPlaceholders = new HashMap<>();
        promotedPlaceholders.put("team", team.getName());
        plugin.getMessageManager().sendMessage(promoted, "team.promote.target", promotedPlaceholders);
        
        return true;
    }

    /**
     * Démote un officier au rang de membre
     *
     * @param demoter Le joueur qui démote (doit être leader)
     * @param demoted Le joueur démoté
     * @return true si le joueur a été démoté, false sinon
     */
    public boolean demotePlayer(Player demoter, Player demoted) {
        if (demoted == null) {
            return false;
        }
        
        // Vérifier si les rôles d'officier sont activés
        if (!plugin.getConfigManager().isOfficerRolesEnabled()) {
            return false;
        }
        
        // Vérifier si l'utilisateur est dans une équipe
        PlayerData demoterData = plugin.getPlayerManager().getPlayerData(demoter.getUniqueId());
        if (!demoterData.isInTeam()) {
            return false;
        }
        
        // Vérifier si le joueur démoté est dans la même équipe
        PlayerData demotedData = plugin.getPlayerManager().getPlayerData(demoted.getUniqueId());
        if (!demotedData.isInTeam() || !demoterData.getTeamName().equalsIgnoreCase(demotedData.getTeamName())) {
            return false;
        }
        
        // Récupérer l'équipe
        Team team = getTeam(demoterData.getTeamName());
        if (team == null) {
            return false;
        }
        
        // Seul le leader peut démoter des joueurs
        if (!team.isLeader(demoter.getUniqueId())) {
            return false;
        }
        
        // Ne peut pas se démoter lui-même (déjà leader)
        // Et ne peut pas démoter un joueur qui n'est pas officier
        if (team.isLeader(demoted.getUniqueId()) || !team.isOfficer(demoted.getUniqueId())) {
            return false;
        }
        
        // Démoter le joueur
        team.demoteFromOfficer(demoted.getUniqueId());
        
        // Sauvegarder les données
        saveTeams();
        
        // Notifier le démoteur
        Map<String, String> demoterPlaceholders = new HashMap<>();
        demoterPlaceholders.put("player", demoted.getName());
        plugin.getMessageManager().sendMessage(demoter, "team.demote.success", demoterPlaceholders);
        
        // Notifier le joueur démoté
        Map<String, String> demotedPlaceholders = new HashMap<>();
        demotedPlaceholders.put("team", team.getName());
        plugin.getMessageManager().sendMessage(demoted, "team.demote.target", demotedPlaceholders);
        
        return true;
    }

    /**
     * Vérifie si un joueur est autorisé à inviter dans une équipe
     *
     * @param playerId L'UUID du joueur
     * @param team L'équipe
     * @return true si le joueur peut inviter, false sinon
     */
    public boolean isAllowedToInvite(UUID playerId, Team team) {
        // Le leader peut toujours inviter
        if (team.isLeader(playerId)) {
            return true;
        }
        
        // Les officiers peuvent inviter si les rôles officiers sont activés
        return plugin.getConfigManager().isOfficerRolesEnabled() && team.isOfficer(playerId);
    }

    /**
     * Récupère une équipe par son nom
     *
     * @param name Le nom de l'équipe
     * @return L'équipe ou null si elle n'existe pas
     */
    public Team getTeam(String name) {
        // A null name returns null rather than failing, so callers can pass a missing team name
        // straight in.
        if (name == null) {
            return null;
        }
        return teams.get(name.toLowerCase());
    }

    /**
     * Récupère l'équipe d'un joueur
     *
     * @param playerId L'UUID du joueur
     * @return L'équipe du joueur ou null si le joueur n'est pas dans une équipe
     */
    public Team getPlayerTeam(UUID playerId) {
        // If no player data exists, the result is null rather than an error.
        PlayerData playerData = plugin.getPlayerManager().getPlayerData(playerId);
        if (playerData != null && playerData.isInTeam()) {
            // A stored name whose team has gone also gives null.
            return getTeam(playerData.getTeamName());
        }
        return null;
    }

    /**
     * Vérifie si une équipe existe
     *
     * @param name Le nom de l'équipe
     * @return true si l'équipe existe, false sinon
     */
    public boolean teamExists(String name) {
        // Unlike getTeam, a null name is not accepted here, because toLowerCase is called on it
        // directly.
        return teams.containsKey(name.toLowerCase());
    }

    /**
     * Vérifie si deux joueurs sont dans la même équipe
     *
     * @param player1 UUID du premier joueur
     * @param player2 UUID du deuxième joueur
     * @return true si les joueurs sont dans la même équipe, false sinon
     */
    public boolean arePlayersInSameTeam(UUID player1, UUID player2) {
        Team team1 = getPlayerTeam(player1);
        Team team2 = getPlayerTeam(player2);
        
        // Names are compared ignoring case, matching how the map keys are built.
        return team1 != null && team2 != null && team1.getName().equalsIgnoreCase(team2.getName());
    }

    /**
     * Récupère toutes les équipes
     *
     * @return Collection de toutes les équipes
     */
    public Collection<Team> getAllTeams() {
        // A read-only view, not a copy: it shows later creations and removals, and callers cannot
        // change the map through it.
        return Collections.unmodifiableCollection(teams.values());
    }

    /**
     * Récupère la liste des noms d'équipes
     *
     * @return Liste des noms d'équipes
     */
    public List<String> getTeamsList() {
        // Returns the display names with their original casing, in the map's unspecified order.
        return teams.values().stream()
                .map(Team::getName)
                .collect(Collectors.toList());
    }

    /**
     * Récupère le nombre total d'équipes
     *
     * @return Nombre d'équipes
     */
    public int getTeamCount() {
        return teams.size();
    }
}
