package fr.welrilor;

import fr.welrilor.api.WelrilorAPI;
import fr.welrilor.commands.TeamAdminCommand;
import fr.welrilor.commands.TeamChatCommand;
import fr.welrilor.commands.TeamCommand;
import fr.welrilor.listeners.PlayerListener;
import fr.welrilor.managers.AreaManager;
import fr.welrilor.managers.BackupManager;
import fr.welrilor.managers.ConfigManager;
import fr.welrilor.managers.MessageManager;
import fr.welrilor.managers.PlayerManager;
import fr.welrilor.managers.TeamManager;
import fr.welrilor.storage.StorageManager;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * This is the plugin entry point. It builds the managers and exposes them through getters, which
 * return null until onEnable has run.
 */
public final class Welrilor extends JavaPlugin {

    /**
     * The static instance stays null until the server enables the plugin.
     */
    private static Welrilor instance;
    private ConfigManager configManager;
    private MessageManager messageManager;
    private StorageManager storageManager;
    private TeamManager teamManager;
    private PlayerManager playerManager;
    private BackupManager backupManager;
    private AreaManager areaManager;
    private WelrilorAPI api;

    @Override
    public void onEnable() {
        // This is set before any manager is built, so getInstance already works while they are
        // constructed.
        instance = this;

        // Créer les répertoires nécessaires
        createDirectories();

        // Initialiser les gestionnaires
        configManager = new ConfigManager(this);
        // The config manager is created first because the schedulers below read their intervals
        // from it. The other managers may also read it while they are built.
        messageManager = new MessageManager(this);
        storageManager = new StorageManager(this);
        backupManager = new BackupManager(this);
        teamManager = new TeamManager(this);
        playerManager = new PlayerManager(this);
        areaManager = new AreaManager(this);

        // Initialiser l'API
        api = new WelrilorAPI(this);

        // Enregistrer les commandes
        registerCommands();

        // Enregistrer les écouteurs
        registerListeners();

        // Démarrer la tâche de sauvegarde automatique
        scheduleAutoSave();

        // Tâche de sauvegarde automatique
        scheduleAutoBackup();

        getLogger().info("Welrilor a été activé avec succès!");
    }

    @Override
    public void onDisable() {
        // Sauvegarder toutes les données
        if (storageManager != null) {
            storageManager.saveAll();
            getLogger().info("Données sauvegardées avant la désactivation.");
        }

        getLogger().info("Welrilor a été désactivé.");
    }

    /**
     * Crée les répertoires nécessaires
     */
    private void createDirectories() {
        if (!getDataFolder().exists()) {
            // The data folder must exist before the backups subfolder can be made. mkdir only
            // creates one level, and its result is ignored.
            getDataFolder().mkdir();
        }

        File backupsDir = new File(getDataFolder(), "backups");
        if (!backupsDir.exists()) {
            backupsDir.mkdir();
        }
    }

    /**
     * Enregistre les commandes du plugin
     */
    private void registerCommands() {
        // getCommand returns null for a command not declared in plugin.yml, and that would throw
        // here and stop onEnable.
        getCommand("team").setExecutor(new TeamCommand(this));
        getCommand("teamadmin").setExecutor(new TeamAdminCommand(this));
        getCommand("teamchat").setExecutor(new TeamChatCommand(this));
    }

    /**
     * Enregistre les écouteurs d'événements
     */
    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
    }

    /**
     * Planifie la sauvegarde automatique des données
     */
    private void scheduleAutoSave() {
        int interval = configManager.getAutoSaveInterval();
        // Zero or a negative value turns automatic saving off, and no task is scheduled.
        if (interval > 0) {
            // Intervalle en minutes, converti en ticks (20 ticks par seconde)
            Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> {
                getLogger().info("Sauvegarde automatique des données...");
                storageManager.saveAll();
                getLogger().info("Sauvegarde automatique terminée.");
            }, interval * 1200L, interval * 1200L);
        }
    }

    /**
     * Planifie la sauvegarde automatique des backups
     */
    private void scheduleAutoBackup() {
        int interval = configManager.getBackupInterval();
        // Zero or a negative value turns automatic backups off. The tick conversion below works
        // the same way as for auto-save.
        if (interval > 0) {
            // Intervalle en minutes, converti en ticks (20 ticks par seconde)
            Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> {
                getLogger().info("Création d'une sauvegarde automatique...");
                backupManager.createBackup();
                getLogger().info("Sauvegarde automatique créée.");
            }, interval * 1200L, interval * 1200L);
        }
    }

    /**
     * @return L'instance de ce plugin
     */
    public static Welrilor getInstance() {
        return instance;
    }

    /**
     * @return Le gestionnaire de configuration
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * @return Le gestionnaire de messages
     */
    public MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * @return Le gestionnaire de stockage
     */
    public StorageManager getStorageManager() {
        return storageManager;
    }

    /**
     * @return Le gestionnaire de groupes
     */
    public TeamManager getTeamManager() {
        return teamManager;
    }

    /**
     * @return Le gestionnaire de joueurs
     */
    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    /**
     * @return Le gestionnaire de backups
     */
    public BackupManager getBackupManager() {
        return backupManager;
    }

    /**
     * @return Le gestionnaire de zones
     */
    public AreaManager getAreaManager() {
        return areaManager;
    }

    /**
     * @return L'API Welrilor pour les autres plugins
     */
    public WelrilorAPI getApi() {
        return api;
    }
}
