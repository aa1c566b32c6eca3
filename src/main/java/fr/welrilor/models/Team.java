package fr.welrilor.models;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;

/**
 * Une équipe : son nom, son chef, ses officiers et ses membres
 */
public class Team {
    private String name;
    private UUID leader;
    /**
     * Dans l'ordre d'arrivée : "promote-oldest" prend le premier comme le plus ancien. Le chef en
     * fait partie.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    /**
     * Officers should be members. removeMember and setLeader take a player out of this set, but
     * promoteToOfficer adds whatever it is given.
     */
    private final Set<UUID> officers = new LinkedHashSet<>();
    private final Instant creationDate;

    /**
     * Crée une nouvelle équipe, dont le chef est le premier membre
     * @param name Le nom de l'équipe, tel que saisi
     * @param leader L'UUID du chef
     */
    public Team(String name, UUID leader) {
        // List.of makes the leader the first member, so the oldest. A null leader makes List.of
        // throw.
        this(name, leader, Instant.now(), List.of(leader));
    }

    /**
     * Reconstruit une équipe enregistrée
     * @param name Le nom de l'équipe
     * @param leader L'UUID du chef
     * @param creationDate La date de création
     * @param members Les membres, chef compris, dans leur ordre d'arrivée
     */
    public Team(String name, UUID leader, Instant creationDate, Collection<UUID> members) {
        this.name = name;
        this.leader = leader;
        this.creationDate = creationDate;
        // The members are copied into the set in the given order. A duplicate keeps its first
        // position.
        this.members.addAll(members);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UUID getLeader() {
        return leader;
    }

    /**
     * Change de chef ; le nouveau chef n'est plus officier
     * @param leader L'UUID du nouveau chef
     */
    public void setLeader(UUID leader) {
        // The new leader is not added to members here, so it must already be one.
        this.leader = leader;
        officers.remove(leader);
    }

    public boolean isLeader(UUID playerId) {
        // A null playerId returns false. A null leader would throw here.
        return leader.equals(playerId);
    }

    /**
     * @return Les membres, chef compris, dans leur ordre d'arrivée (lecture seule)
     */
    public Set<UUID> getMembers() {
        return Collections.unmodifiableSet(members);
    }

    public int getMemberCount() {
        return members.size();
    }

    public void addMember(UUID playerId) {
        // Adding a current member keeps its original position in the arrival order.
        members.add(playerId);
    }

    /**
     * Retire un membre, qui perd aussi son rang d'officier
     * @param playerId L'UUID du membre
     */
    public void removeMember(UUID playerId) {
        members.remove(playerId);
        officers.remove(playerId);
    }

    /**
     * @return Les officiers (lecture seule)
     */
    public Set<UUID> getOfficers() {
        return Collections.unmodifiableSet(officers);
    }

    public boolean isOfficer(UUID playerId) {
        return officers.contains(playerId);
    }

    public void promoteToOfficer(UUID playerId) {
        officers.add(playerId);
    }

    public void demoteFromOfficer(UUID playerId) {
        officers.remove(playerId);
    }

    public Instant getCreationDate() {
        return creationDate;
    }

    /**
     * @return Le nom du chef, connu du serveur
     */
    public String getLeaderName() {
        // This is null when the server has never known this player's name.
        return Bukkit.getOfflinePlayer(leader).getName();
    }

    public List<String> getOfficerNames() {
        return namesOf(officers);
    }

    public List<String> getMemberNames() {
        return namesOf(members);
    }

    private static List<String> namesOf(Set<UUID> players) {
        // The names keep the order of the set, and an unknown player gives a null entry.
        return players.stream()
                .map(playerId -> Bukkit.getOfflinePlayer(playerId).getName())
                .collect(Collectors.toList());
    }
}
