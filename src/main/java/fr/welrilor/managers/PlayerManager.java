package fr.welrilor.managers;

import fr.welrilor.Welrilor;
import fr.welrilor.models.PlayerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Gère les données des joueurs (appartenance à l'équipe, invitations, préférences)
 */
public class PlayerManager {
    private final Welrilor plugin;
    private final Map<UUID, PlayerData> playerDataMap;

    /**
     * Crée un nouveau PlayerManager
     * @param plugin L'instance du plugin
     */
    public PlayerManager(Welrilor plugin) {
        this.plugin = plugin;
        this.playerDataMap = new HashMap<>();

        // Charger les données initiales des joueurs depuis le stockage
        loadPlayerData();
    }

    /**
     * Charge les données des joueurs depuis le stockage
     */
    void loadPlayerData() {
        Map<UUID, PlayerData> loadedPlayerData = plugin.getStorageManager().loadPlayerData();
        // The loaded records replace the current ones, so a restored backup drops the records
        // made after it.
        playerDataMap.clear();
        playerDataMap.putAll(loadedPlayerData);
        plugin.getLogger().info("Chargement des données de " + playerDataMap.size() + " joueurs.");
    }

    /**
     * Sauvegarde les données des joueurs dans le stockage
     */
    public void savePlayerData() {
        plugin.getStorageManager().savePlayerData(playerDataMap);
    }

    /**
     * Récupère PlayerData pour un joueur, le créant si nécessaire
     * @param playerId UUID du joueur
     * @return Données du joueur
     */
    public PlayerData getPlayerData(UUID playerId) {
        if (!playerDataMap.containsKey(playerId)) {
            // Lookups never return null; any UUID asked about gets a blank record, which is then
            // kept and saved.
            playerDataMap.put(playerId, new PlayerData(playerId));
        }
        return playerDataMap.get(playerId);
    }

    /**
     * Récupère PlayerData pour un joueur, le créant si nécessaire
     * @param player Le joueur
     * @return Données du joueur
     */
    public PlayerData getPlayerData(Player player) {
        return getPlayerData(player.getUniqueId());
    }

    /**
     * Active ou désactive le chat d'équipe pour un joueur
     * @param player Le joueur
     */
    public void toggleTeamChat(Player player) {
        PlayerData playerData = getPlayerData(player);

        // Vérifier si le joueur est dans une équipe
        if (!playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(player, "team.chat.not-in-team");
            return;
        }

        // Basculer le chat d'équipe
        boolean newState = !playerData.isTeamChatEnabled();
        playerData.setTeamChatEnabled(newState);

        // Sauvegarder les données du joueur
        savePlayerData();

        // Envoyer une confirmation
        if (newState) {
            plugin.getMessageManager().sendMessage(player, "team.chat.enabled");
        } else {
            plugin.getMessageManager().sendMessage(player, "team.chat.disabled");
        }
    }

    /**
     * Envoie un message de chat d'équipe
     * @param sender Le joueur envoyant le message
     * @param message Le contenu du message
     */
    public void sendTeamChatMessage(Player sender, String message) {
        PlayerData playerData = getPlayerData(sender);

        // Vérifier si le joueur est dans une équipe
        if (!playerData.isInTeam()) {
            plugin.getMessageManager().sendMessage(sender, "team.chat.not-in-team");
            return;
        }

        String teamName = playerData.getTeamName();

        // Formater le message de chat d'équipe
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", sender.getName());
        placeholders.put("message", message);
        // The text is formatted once and sent unchanged to every recipient.
        String formattedMessage = plugin.getMessageManager().getMessage("team.chat.format", placeholders);

        // Envoyer à tous les membres de l'équipe
        for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
            // Calling getPlayerData for each online player creates records for players who have
            // none.
            PlayerData receiverData = getPlayerData(onlinePlayer);
            // Membership is matched by stored team name only, so renames must go through
            // updatePlayerTeams to keep members receiving team chat.
            if (receiverData.isInTeam() && teamName.equalsIgnoreCase(receiverData.getTeamName())) {
                onlinePlayer.sendMessage(formattedMessage);
            }
        }
    }

    /**
     * Récupère toutes les données des joueurs
     * @return Carte de toutes les données des joueurs
     */
    public Map<UUID, PlayerData> getAllPlayerData() {
        // Returns a shallow copy: callers may change the map freely, but the PlayerData objects
        // are shared.
        return new HashMap<>(playerDataMap);
    }

    /**
     * Efface toutes les invitations à une équipe spécifique
     * @param teamName Le nom de l'équipe
     */
    public void clearInvitesForTeam(String teamName) {
        for (PlayerData playerData : playerDataMap.values()) {
            if (playerData.hasInvite(teamName)) {
                playerData.removeInvite(teamName);
            }
        }
        // Saves once after the whole loop instead of once per player.
        savePlayerData();
    }

    /**
     * Met à jour le nom de l'équipe pour tous les joueurs d'une équipe (si renommée)
     * @param oldTeamName L'ancien nom de l'équipe
     * @param newTeamName Le nouveau nom de l'équipe
     */
    public void updatePlayerTeams(String oldTeamName, String newTeamName) {
        for (PlayerData playerData : playerDataMap.values()) {
            if (oldTeamName.equals(playerData.getTeamName())) {
                playerData.setTeamName(newTeamName);
            }
        }
        savePlayerData();
    }

    /**
     * Retire tous les joueurs d'une équipe spécifique
     * @param teamName Le nom de l'équipe
     */
    public void removeAllFromTeam(String teamName) {
        for (PlayerData playerData : playerDataMap.values()) {
            if (teamName.equals(playerData.getTeamName())) {
                playerData.setTeamName(null);
                // Chat is disabled along with membership, matching the cleanup done on join.
                playerData.setTeamChatEnabled(false);
            }
        }
        savePlayerData();
    }
}
