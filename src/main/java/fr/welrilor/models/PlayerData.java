package fr.welrilor.models;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Les données d'un joueur : son équipe, son mode de chat et ses invitations en attente
 */
public class PlayerData {
    private final UUID playerId;
    /**
     * Null quand le joueur n'a pas d'équipe.
     */
    private String teamName;
    /**
     * This is false for a new player. StorageManager also reads it back as false when the key is
     * missing.
     */
    private boolean teamChatEnabled;
    /**
     * Noms d'équipes comparés sans tenir compte de la casse, comme TeamManager retrouve les
     * équipes : une invitation à "Red" répond à "red".
     */
    private final Set<String> pendingInvites = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public PlayerData(UUID playerId) {
        this.playerId = playerId;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /**
     * This only tells whether a team name is stored. It does not check that the team still exists.
     */
    public boolean isInTeam() {
        return teamName != null;
    }

    public boolean isTeamChatEnabled() {
        return teamChatEnabled;
    }

    public void setTeamChatEnabled(boolean teamChatEnabled) {
        this.teamChatEnabled = teamChatEnabled;
    }

    public boolean hasInvite(String teamName) {
        return pendingInvites.contains(teamName);
    }

    /**
     * Adding "red" while "Red" is present keeps "Red" and adds nothing, because of the
     * case-insensitive comparator.
     */
    public void addInvite(String teamName) {
        pendingInvites.add(teamName);
    }

    public void removeInvite(String teamName) {
        pendingInvites.remove(teamName);
    }

    public void clearInvites() {
        pendingInvites.clear();
    }

    /**
     * @return Les noms des équipes qui ont invité le joueur (lecture seule)
     */
    public Set<String> getPendingInvites() {
        // This is a view, not a copy. Invites added later show up in a set that was already
        // returned.
        return Collections.unmodifiableSet(pendingInvites);
    }
}
