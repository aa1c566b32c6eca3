package fr.welrilor.managers;

import fr.welrilor.Welrilor;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

/**
 * Gère les messages du plugin (messages.yml)
 */
public class MessageManager {
    private final Welrilor plugin;
    private final File messagesFile;
    /**
     * Les clés sont plates et pointées : "team.create.announcement" et
     * "team.create.announcement.hover" existent toutes deux, ce qu'une arborescence YAML ne peut
     * pas contenir. Le fichier est donc lu tel quel par SnakeYAML.
     */
    private Map<String, String> messages;

    /**
     * Crée un nouveau MessageManager
     * @param plugin L'instance du plugin
     */
    public MessageManager(Welrilor plugin) {
        this.plugin = plugin;
        this.messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        reloadMessages();
    }

    /**
     * Relit messages.yml, écrit depuis le plugin au premier démarrage comme config.yml
     */
    public void reloadMessages() {
        if (!messagesFile.exists()) {
            // With replace set to false, the bundled copy is written only when the file is
            // missing, so a server's edits survive every reload.
            plugin.saveResource("messages.yml", false);
        }

        // The new map replaces the old one only at the end. If reading fails, it stays empty, and
        // every key then shows as its own text.
        Map<String, String> loaded = new HashMap<>();
        try (Reader reader = Files.newBufferedReader(messagesFile.toPath(), StandardCharsets.UTF_8)) {
            // An empty file loads as null, hence the check. Any YAML value, such as a number or a
            // boolean, is stored through String.valueOf.
            Map<?, ?> data = new Yaml().load(reader);
            if (data != null) {
                data.forEach((key, value) -> loaded.put(String.valueOf(key), String.valueOf(value)));
            }
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Erreur lors de la lecture de messages.yml", e);
        }
        messages = loaded;
    }

    /**
     * Récupère un message, ses codes couleur traduits
     * @param key La clé du message ; une clé absente du fichier s'affiche telle quelle
     * @return Le message
     */
    public String getMessage(String key) {
        return getMessage(key, Collections.emptyMap());
    }

    /**
     * Récupère un message, ses valeurs remplies et ses codes couleur traduits
     * @param key La clé du message
     * @param placeholders Les valeurs, par nom ({team} pour "team")
     * @return Le message
     */
    public String getMessage(String key, Map<String, String> placeholders) {
        // A missing key returns the key itself, so a typo shows "team.chat.format" in chat instead
        // of throwing.
        String message = messages.getOrDefault(key, key);
        // Values are filled in before the & codes are translated, so a value holding "&c" is
        // coloured too. A null value prints as "null".
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            message = message.replace("{" + placeholder.getKey() + "}", String.valueOf(placeholder.getValue()));
        }
        return format(message);
    }

    /**
     * Envoie un message à un joueur ou à la console
     * @param sender Le destinataire
     * @param key La clé du message
     */
    public void sendMessage(CommandSender sender, String key) {
        sendMessage(sender, key, Collections.emptyMap());
    }

    /**
     * Envoie un message avec ses valeurs à un joueur ou à la console
     * @param sender Le destinataire
     * @param key La clé du message
     * @param placeholders Les valeurs, par nom
     */
    public void sendMessage(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(getMessage(key, placeholders));
    }

    /**
     * Traduit les codes couleur &
     * @param text Le texte
     * @return Le texte coloré
     */
    public String format(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Envoie un message avec un texte au survol et une commande lancée au clic
     * @param player Le destinataire
     * @param message Le message, déjà formaté
     * @param hoverText Le texte au survol
     * @param command La commande lancée au clic
     */
    public void sendClickableMessage(Player player, String message, String hoverText, String command) {
        // fromLegacyText turns the § codes of the already formatted message into components. The
        // hover text gets the same conversion, so it keeps only colours already translated.
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(message));
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(TextComponent.fromLegacyText(hoverText))));
        // Clicking makes the client send this text as if the player had typed it.
        component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        player.spigot().sendMessage(component);
    }
}
