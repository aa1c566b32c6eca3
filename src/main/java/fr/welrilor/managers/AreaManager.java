package fr.welrilor.managers;

import fr.welrilor.Welrilor;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Gère les zones protégées
 */
public class AreaManager {
    private final Welrilor plugin;

    public AreaManager(Welrilor plugin) {
        this.plugin = plugin;
    }

    /**
     * Vérifie si un joueur peut construire à une position donnée
     */
    public boolean canPlayerBuild(Player player, Location location) {
        // Pour l'instant, retourne toujours vrai
        return true;
    }

    /**
     * Vérifie si un joueur peut interagir à une position donnée
     */
    public boolean canPlayerInteract(Player player, Location location) {
        // Implémentation similaire à canPlayerBuild
        return true;
    }
}
