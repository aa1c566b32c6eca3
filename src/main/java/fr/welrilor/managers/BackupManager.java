package fr.welrilor.managers;

import fr.welrilor.Welrilor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;

/**
 * Gère les opérations de sauvegarde et restauration
 */
public class BackupManager {
    private final Welrilor plugin;
    private final File backupDir;
    private final SimpleDateFormat dateFormat;

    /**
     * Crée un nouveau BackupManager
     * @param plugin L'instance du plugin
     */
    public BackupManager(Welrilor plugin) {
        this.plugin = plugin;
        this.backupDir = new File(plugin.getDataFolder(), "backups");
        // The folder name sorts and reads by time, for example "backup_2024-01-31_18-05-09";
        // SimpleDateFormat is not thread-safe, so concurrent backups must not share it.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

        // Create the backups directory if it doesn't exist
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
    }

    /**
     * Crée une sauvegarde de toutes les données
     * @return true si la sauvegarde a réussi, false sinon
     */
    public boolean createBackup() {
        try {
            // Générer un nom de dossier de sauvegarde basé sur timestamp
            String timestamp = dateFormat.format(new Date());
            File backupFolder = new File(backupDir, "backup_" + timestamp);
            // Two backups in the same second share this folder, and REPLACE_EXISTING then
            // overwrites the first copy.
            backupFolder.mkdir();

            // Copier les fichiers de données
            File teamsFile = new File(plugin.getDataFolder(), "teams.yml");
            File playersFile = new File(plugin.getDataFolder(), "players.yml");

            // A missing data file is skipped, so a backup may hold only one of the two files.
            if (teamsFile.exists()) {
                Files.copy(teamsFile.toPath(), new File(backupFolder, "teams.yml").toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }

            if (playersFile.exists()) {
                Files.copy(playersFile.toPath(), new File(backupFolder, "players.yml").toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }

            // Nettoyer les sauvegardes anciennes
            pruneOldBackups();

            return true;
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Erreur lors de la création d'une sauvegarde", e);
            return false;
        }
    }

    /**
     * Liste toutes les sauvegardes disponibles
     * @return Liste de fichiers triée par date (plus récent d'abord)
     */
    public List<File> listBackups() {
        if (!backupDir.exists()) {
            return List.of();
        }

        File[] backups = backupDir.listFiles(File::isDirectory);
        if (backups == null) {
            return List.of();
        }

        return Arrays.stream(backups)
                .sorted(Comparator.comparing(File::lastModified).reversed())
                .collect(Collectors.toList());
    }

    /**
     * Restaure depuis une sauvegarde
     * @param backupName Nom du dossier de sauvegarde à restaurer
     * @return true si la restauration a réussi, false sinon
     */
    public boolean restoreBackup(String backupName) {
        File backupFolder = new File(backupDir, backupName);
        // backupName is resolved under backupDir as given; the name is not checked further.
        if (!backupFolder.exists() || !backupFolder.isDirectory()) {
            return false;
        }

        try {
            // Sauvegarder les données actuelles d'abord
            plugin.getStorageManager().saveAll();

            // Copier les fichiers de la sauvegarde sur les fichiers existants
            File teamsBackup = new File(backupFolder, "teams.yml");
            File playersBackup = new File(backupFolder, "players.yml");

            File teamsFile = new File(plugin.getDataFolder(), "teams.yml");
            File playersFile = new File(plugin.getDataFolder(), "players.yml");

            // Une sauvegarde incomplète n'est pas restaurée : un seul fichier copié ne serait pas
            // rechargé, et ne concorderait pas avec l'autre
            if (!teamsBackup.exists() || !playersBackup.exists()) {
                return false;
            }

            Files.copy(teamsBackup.toPath(), teamsFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            Files.copy(playersBackup.toPath(), playersFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);

            // Recharger toutes les données à partir des fichiers restaurés
            Bukkit.getScheduler().runTask(plugin, () -> {
                plugin.getTeamManager().loadTeams();
                plugin.getPlayerManager().loadPlayerData();
            });

            return true;
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Erreur lors de la restauration de la sauvegarde " + backupName, e);
            return false;
        }
    }

    /**
     * Supprime les anciennes sauvegardes au-delà du nombre maximum configuré
     */
    private void pruneOldBackups() {
        int maxBackups = plugin.getConfigManager().getMaxBackupCount();
        List<File> backups = listBackups();

        // With maxBackups = 10 and 12 folders, skip(10) deletes the two oldest; a zero or negative
        // limit makes skip(0) delete everything, or throw for a negative value.
        if (backups.size() > maxBackups) {
            backups.stream()
                    .skip(maxBackups)
                    .forEach(this::deleteBackup);
        }
    }

    /**
     * Supprime un dossier de sauvegarde
     * @param backup Le dossier à supprimer
     */
    private void deleteBackup(File backup) {
        if (!backup.exists()) {
            return;
        }

        // Supprimer les fichiers d'abord
        File[] files = backup.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct children are removed; a subfolder inside a backup makes the final
                // directory delete fail silently.
                file.delete();
            }
        }

        // Puis supprimer le dossier
        backup.delete();
    }
}
