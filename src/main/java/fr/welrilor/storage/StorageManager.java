package fr.welrilor.storage;

import fr.welrilor.Welrilor;
import fr.welrilor.models.PlayerData;
import fr.welrilor.models.Team;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Gère le stockage des équipes (teams.yml) et des joueurs (players.yml) dans le dossier du plugin
 */
public class StorageManager {
    private final Welrilor plugin;
    /**
     * Ces noms sont ceux que BackupManager copie dans une sauvegarde et en restaure.
     */
    private final File teamsFile;
    private final File playersFile;

    /**
     * Crée un nouveau StorageManager
     * @param plugin L'instance du plugin
     */
    public StorageManager(Welrilor plugin) {
        this.plugin = plugin;
        this.teamsFile = new File(plugin.getDataFolder(), "teams.yml");
        this.playersFile = new File(plugin.getDataFolder(), "players.yml");
    }

    /**
     * Charge les équipes ; un fichier absent donne une carte vide
     * @return Les équipes, par nom en minuscules
     */
    public Map<String, Team> loadTeams() {
        // A missing file loads as an empty configuration, so the loop below does not run.
        FileConfiguration config = YamlConfiguration.loadConfiguration(teamsFile);
        Map<String, Team> teams = new HashMap<>();
        // Only top-level keys are read, one per team, as saveTeams writes them.
        for (String key : config.getKeys(false)) {
            // A missing name falls back to the key. A hand-written "red:" entry gets the name
            // "red".
            String name = config.getString(key + ".name", key);
            List<UUID> members = toUuids(config.getStringList(key + ".members"));
            // A missing or malformed leader or created value throws. Nothing here catches it, so
            // one such entry stops the whole load.
            Team team = new Team(name, UUID.fromString(config.getString(key + ".leader")),
                    Instant.parse(config.getString(key + ".created")), members);
            // Officers are restored after the members, exactly as listed. promoteToOfficer does
            // not check membership.
            toUuids(config.getStringList(key + ".officers")).forEach(team::promoteToOfficer);
            // The map is keyed by the lowercased name, not the file key, so lookups by name match
            // even if the file key was edited.
            teams.put(name.toLowerCase(), team);
        }
        return teams;
    }

    /**
     * Sauvegarde les équipes
     * @param teams Les équipes, par nom en minuscules
     */
    public void saveTeams(Map<String, Team> teams) {
        // A fresh configuration is built each time, so a team missing from the map disappears from
        // the file.
        FileConfiguration config = new YamlConfiguration();
        for (Map.Entry<String, Team> entry : teams.entrySet()) {
            String key = entry.getKey();
            Team team = entry.getValue();
            config.set(key + ".name", team.getName());
            config.set(key + ".leader", team.getLeader().toString());
            // This writes ISO-8601 text, which Instant.parse reads back in loadTeams.
            config.set(key + ".created", team.getCreationDate().toString());
            config.set(key + ".members", toStrings(team.getMembers()));
            config.set(key + ".officers", toStrings(team.getOfficers()));
        }
        save(config, teamsFile);
    }

    /**
     * Charge les données des joueurs ; un fichier absent donne une carte vide
     * @return Les données, par UUID
     */
    public Map<UUID, PlayerData> loadPlayerData() {
        FileConfiguration config = YamlConfiguration.loadConfiguration(playersFile);
        Map<UUID, PlayerData> players = new HashMap<>();
        for (String key : config.getKeys(false)) {
            PlayerData playerData = new PlayerData(UUID.fromString(key));
            // getString gives null when "team" is absent, which matches the rule in
            // savePlayerData.
            playerData.setTeamName(config.getString(key + ".team"));
            playerData.setTeamChatEnabled(config.getBoolean(key + ".team-chat", false));
            // Invites go through addInvite, so names differing only by case become one.
            config.getStringList(key + ".invites").forEach(playerData::addInvite);
            players.put(playerData.getPlayerId(), playerData);
        }
        return players;
    }

    /**
     * Sauvegarde les données des joueurs
     * @param players Les données, par UUID
     */
    public void savePlayerData(Map<UUID, PlayerData> players) {
        FileConfiguration config = new YamlConfiguration();
        for (PlayerData playerData : players.values()) {
            String key = playerData.getPlayerId().toString();
            // Une équipe nulle n'écrit pas de clé "team", et se relit nulle.
            config.set(key + ".team", playerData.getTeamName());
            config.set(key + ".team-chat", playerData.isTeamChatEnabled());
            // The read-only set is copied to a List, the form that getStringList reads back.
            config.set(key + ".invites", new ArrayList<>(playerData.getPendingInvites()));
        }
        save(config, playersFile);
    }

    /**
     * Sauvegarde les équipes puis les joueurs
     */
    public void saveAll() {
        // Teams are saved first, from the managers' in-memory state, not from what is on disk.
        plugin.getTeamManager().saveTeams();
        plugin.getPlayerManager().savePlayerData();
    }

    private void save(FileConfiguration config, File file) {
        try {
            config.save(file);
        } catch (IOException e) {
            // The error is logged, not thrown, so saveAll still writes players.yml after teams.yml
            // fails.
            plugin.getLogger().log(Level.SEVERE, "Erreur lors de la sauvegarde de " + file.getName(), e);
        }
    }

    private static List<UUID> toUuids(List<String> values) {
        // A malformed UUID string throws IllegalArgumentException.
        return values.stream().map(UUID::fromString).collect(Collectors.toList());
    }

    private static List<String> toStrings(Set<UUID> values) {
        return values.stream().map(UUID::toString).collect(Collectors.toList());
    }
}
