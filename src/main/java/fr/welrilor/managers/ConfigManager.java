package fr.welrilor.managers;

import fr.welrilor.Welrilor;

import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Gère la configuration principale du plugin
 */
public class ConfigManager {
    private final Welrilor plugin;
    private FileConfiguration config;

    /**
     * Crée un nouveau ConfigManager
     * @param plugin L'instance du plugin
     */
    public ConfigManager(Welrilor plugin) {
        this.plugin = plugin;
        // The config is cached here, so every getter reads this snapshot until reloadConfig is
        // called.
        loadConfig();
    }

    /**
     * Charge ou crée le fichier de configuration
     */
    private void loadConfig() {
        // Writes the bundled default config only when no file exists, so edits on disk are kept.
        plugin.saveDefaultConfig();
        config = plugin.getConfig();
    }

    /**
     * Recharge la configuration depuis le disque
     */
    public void reloadConfig() {
        plugin.reloadConfig();
        // The cached reference must be replaced, because the plugin's reload builds a new
        // configuration object.
        config = plugin.getConfig();
    }

    /**
     * Récupère la taille maximale des équipes
     * @return Taille maximale des équipes
     */
    public int getMaxTeamSize() {
        // Each getter falls back to its default when the key is missing or has the wrong type.
        return config.getInt("teams.max-size", 10);
    }

    /**
     * Récupère la longueur minimale du nom d'équipe
     * @return Longueur minimale du nom
     */
    public int getMinNameLength() {
        return config.getInt("teams.name.min-length", 3);
    }

    /**
     * Récupère la longueur maximale du nom d'équipe
     * @return Longueur maximale du nom
     */
    public int getMaxNameLength() {
        return config.getInt("teams.name.max-length", 16);
    }

    /**
     * Récupère le motif de nom d'équipe autorisé
     * @return Motif regex pour les noms autorisés
     */
    public Pattern getAllowedNamePattern() {
        String pattern = config.getString("teams.name.allowed-characters", "[a-zA-Z0-9_\\-]+");
        // The pattern is recompiled on every call, and an invalid regex in the config throws
        // PatternSyntaxException here.
        return Pattern.compile(pattern);
    }

    /**
     * Récupère la configuration du comportement lorsque le leader quitte
     * @return Le comportement actuel lorsque le leader quitte l'équipe
     */
    public String getLeaderLeaveBehavior() {
        return config.getString("teams.leader-leave-behavior", "promote-random");
    }

    /**
     * Vérifie si le chat d'équipe est activé
     * @return true si le chat d'équipe est activé, false sinon
     */
    public boolean isTeamChatEnabled() {
        return config.getBoolean("features.team-chat", true);
    }

    /**
     * Vérifie si les messages cliquables sont activés
     * @return true si les messages cliquables sont activés, false sinon
     */
    public boolean isClickableMessagesEnabled() {
        return config.getBoolean("features.clickable-messages", true);
    }

    /**
     * Vérifie si les rôles d'officier sont activés
     * @return true si les rôles d'officier sont activés, false sinon
     */
    public boolean isOfficerRolesEnabled() {
        return config.getBoolean("features.officer-roles", true);
    }

    /**
     * Récupère l'intervalle de sauvegarde automatique
     * @return Intervalle de sauvegarde automatique
     */
    public int getAutoSaveInterval() {
        return config.getInt("storage.auto-save-interval", 10);
    }

    /**
     * Récupère l'intervalle de sauvegarde
     * @return Intervalle de sauvegarde
     */
    public int getBackupInterval() {
        // The unit is whatever the scheduler that reads this value uses; nothing here enforces
        // one.
        return config.getInt("storage.backups.interval", 120);
    }

    /**
     * Récupère le nombre maximum de sauvegardes à conserver
     * @return Nombre maximum de sauvegardes
     */
    public int getMaxBackupCount() {
        // Read by pruneOldBackups each time a backup is created, so config changes take effect on
        // the next backup.
        return config.getInt("storage.backups.max-count", 10);
    }
}
