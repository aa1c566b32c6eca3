package fr.welrilor.api;

import fr.welrilor.Welrilor;
import fr.welrilor.models.Team;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * API publique pour interagir avec les groupes depuis d'autres plugins
 */
public class WelrilorAPI {

    /**
     * This class is a thin front over TeamManager. Each call reads the manager from the plugin
     * when it runs, so it needs the plugin to be enabled first.
     */
    private final Welrilor plugin;

    public WelrilorAPI(Welrilor plugin) {
        this.plugin = plugin;
    }

    /**
     * Récupère le groupe d'un joueur
     * @param player Le joueur
     * @return Le groupe du joueur ou null s'il n'a pas de groupe
     */
    public Team getPlayerTeam(Player player) {
        // Java picks this overload for online players, because Player is more specific than
        // OfflinePlayer.
        return plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
    }

    /**
     * Récupère le groupe d'un joueur hors ligne
     * @param player Le joueur
     * @return Le groupe du joueur ou null s'il n'a pas de groupe
     */
    public Team getPlayerTeam(OfflinePlayer player) {
        return plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
    }

    /**
     * Récupère le groupe d'un joueur par son UUID
     * @param playerUUID L'UUID du joueur
     * @return Le groupe du joueur ou null s'il n'a pas de groupe
     */
    public Team getPlayerTeam(UUID playerUUID) {
        return plugin.getTeamManager().getPlayerTeam(playerUUID);
    }

    /**
     * Récupère un groupe par son nom
     * @param teamName Le nom du groupe
     * @return Le groupe ou null si le groupe n'existe pas
     */
    public Team getTeam(String teamName) {
        return plugin.getTeamManager().getTeam(teamName);
    }

    /**
     * Récupère les membres d'un groupe
     * @param teamName Le nom du groupe
     * @return Un ensemble d'UUIDs des membres du groupe ou null si le groupe n'existe pas
     */
    public Set<UUID> getTeamMembers(String teamName) {
        Team team = getTeam(teamName);
        // This returns null for an unknown team. Callers must check for null before they use the
        // set.
        return team != null ? team.getMembers() : null;
    }

    /**
     * Récupère le leader d'un groupe
     * @param teamName Le nom du groupe
     * @return L'UUID du leader ou null si le groupe n'existe pas
     */
    public UUID getTeamLeader(String teamName) {
        Team team = getTeam(teamName);
        // This returns null only when the team does not exist.
        return team != null ? team.getLeader() : null;
    }

    /**
     * Vérifie si deux joueurs sont membres du même groupe
     * @param player1 Premier joueur
     * @param player2 Deuxième joueur
     * @return true si les joueurs sont dans le même groupe
     */
    public boolean arePlayersInSameTeam(Player player1, Player player2) {
        // Both players are compared by UUID, so the check does not depend on them being online.
        return plugin.getTeamManager().arePlayersInSameTeam(player1.getUniqueId(), player2.getUniqueId());
    }

    /**
     * Vérifie si deux joueurs sont membres du même groupe
     * @param player1UUID UUID du premier joueur
     * @param player2UUID UUID du deuxième joueur
     * @return true si les joueurs sont dans le même groupe
     */
    public boolean arePlayersInSameTeam(UUID player1UUID, UUID player2UUID) {
        return plugin.getTeamManager().arePlayersInSameTeam(player1UUID, player2UUID);
    }

    /**
     * Récupère tous les groupes
     * @return Une collection de tous les groupes
     */
    public Collection<Team> getAllTeams() {
        return plugin.getTeamManager().getAllTeams();
    }

    /**
     * Récupère une liste de noms de tous les groupes
     * @return Liste des noms de groupes
     */
    public List<String> getTeamsList() {
        return plugin.getTeamManager().getTeamsList();
    }

    /**
     * Crée un nouveau groupe
     * @param leader Le joueur qui sera leader du groupe
     * @param teamName Le nom du groupe
     * @return true si le groupe a été créé
     */
    public boolean createTeam(Player leader, String teamName) {
        // The result of creation comes from TeamManager, and this method adds no checks of its
        // own.
        return plugin.getTeamManager().createTeam(leader, teamName);
    }

    /**
     * Dissout un groupe
     * @param teamName Le nom du groupe
     * @param force true si c'est un admin qui force la dissolution
     * @return true si le groupe a été dissout
     */
    public boolean disbandTeam(String teamName, boolean force) {
        // The force flag is passed on unchanged. What it bypasses is decided by TeamManager.
        return plugin.getTeamManager().disbandTeam(teamName, force);
    }

    /**
     * Ajoute un joueur à un groupe
     * @param player Le joueur à ajouter
     * @param teamName Le nom du groupe
     * @param force true si c'est un admin qui force l'ajout
     * @return true si le joueur a été ajouté
     */
    public boolean addPlayerToTeam(Player player, String teamName, boolean force) {
        return plugin.getTeamManager().addPlayerToTeam(player, teamName, force);
    }

    /**
     * Retire un joueur de son groupe
     * @param player Le joueur à retirer
     * @param force true pour forcer le retrait
     * @return true si le joueur a été retiré
     */
    public boolean removePlayerFromTeam(Player player, boolean force) {
        return plugin.getTeamManager().removePlayerFromTeam(player, force);
    }

    /**
     * Vérifie si un joueur est dans un groupe
     * @param player Le joueur
     * @return true si le joueur est dans un groupe
     */
    public boolean isPlayerInTeam(Player player) {
        // This relies on getPlayerTeam returning null when the player has no team.
        return getPlayerTeam(player) != null;
    }

    /**
     * Vérifie si un joueur est dans un groupe
     * @param playerUUID UUID du joueur
     * @return true si le joueur est dans un groupe
     */
    public boolean isPlayerInTeam(UUID playerUUID) {
        return getPlayerTeam(playerUUID) != null;
    }

    /**
     * Vérifie si un joueur est le leader de son groupe
     * @param player Le joueur
     * @return true si le joueur est le leader
     */
    public boolean isTeamLeader(Player player) {
        Team team = getPlayerTeam(player);
        // Checking the team for null first keeps isLeader from being called on a missing team. A
        // player with no team gives false.
        return team != null && team.isLeader(player.getUniqueId());
    }

    /**
     * Vérifie si un joueur est un officier de son groupe
     * @param player Le joueur
     * @return true si le joueur est un officier
     */
    public boolean isTeamOfficer(Player player) {
        Team team = getPlayerTeam(player);
        // A player with no team is never reported as an officer.
        return team != null && team.isOfficer(player.getUniqueId());
    }
}
