package fr.welrilor;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/**
 * Démarre le serveur de remplacement sur un dossier temporaire, avec le plugin de plugin.yml.
 */
abstract class ServerTestBase {
    /**
     * Each test gets a fresh folder, so no data file carries over between tests.
     */
    @TempDir
    File folder;
    ConsoleServer server;
    Welrilor plugin;

    @BeforeEach
    void start() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        server = new ConsoleServer(folder, new PrintStream(OutputStream.nullOutputStream()));
        // The test class loader is used so that the plugin class is the same Welrilor as the
        // tests', and the cast works.
        plugin = (Welrilor) server.enable(loader, loader.getResource("plugin.yml"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * This uses the same folder, so the data files written before the stop are read again.
     */
    void restart() throws Exception {
        stop();
        start();
    }

    void run(String... lines) {
        for (String line : lines) {
            server.runLine(line);
        }
    }

    List<String> got(String name) {
        return server.received(name);
    }

    String last(String name) {
        List<String> messages = got(name);
        // This returns null when the player has received nothing.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Le texte d'une clé de messages.yml, ses valeurs remplies (nom, valeur, ...), sans couleurs.
     */
    String text(String key, String... values) {
        Map<String, String> placeholders = new HashMap<>();
        // The values come in pairs: ("player", "Alice", "message", "hi") gives {player=Alice,
        // message=hi}. An odd count throws.
        for (int i = 0; i < values.length; i += 2) {
            placeholders.put(values[i], values[i + 1]);
        }
        // The colours are stripped so the text can be compared with what received records.
        return ChatColor.stripColor(plugin.getMessageManager().getMessage(key, placeholders));
    }

    File data(String name) {
        return new File(folder, "plugins/Welrilor/" + name);
    }

    /**
     * Change une clé de config.yml, puis /teamadmin reload.
     */
    void config(String key, Object value) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
        config.set(key, value);
        config.save(data("config.yml"));
        // The change takes effect only after the reload.
        run("/teamadmin reload");
    }

    UUID uuid(String name) {
        return server.getPlayer(name).getUniqueId();
    }

    String teamOf(String name) {
        return plugin.getPlayerManager().getPlayerData(uuid(name)).getTeamName();
    }

    /**
     * Garde pour ce joueur le nom de son équipe en minuscules, comme players.yml le tenait quand
     * l'entrée gardait le nom tapé.
     */
    void storeTeamNameInLowerCase(String name) {
        // This throws if the player has no team, since teamOf then returns null.
        plugin.getPlayerManager().getPlayerData(uuid(name)).setTeamName(teamOf(name).toLowerCase());
    }

    /**
     * Alice mène "Red", où Bob est entré par invitation ; Carol est en ligne sans équipe.
     */
    void redWithAliceAndBob() {
        run("join Alice", "join Bob", "join Carol", "Alice /team create Red", "Alice /team invite Bob",
                "Bob /team accept Red");
    }
}
