/*
 * Checks the plugin lifecycle on the test server: what enabling writes and schedules, what
 * survives a restart, and how joining and quitting reconcile and save player data.
 */
package fr.welrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInScheduler;

/**
 * Jobs 1 to 3: enable, disable and restart, join and quit.
 */
class LifecycleTest extends ServerTestBase {

    @Test
    void enableWritesFilesRegistersCommandsAndSchedulesSaves() {
        assertTrue(data("config.yml").isFile());
        assertTrue(data("messages.yml").isFile());
        assertTrue(data("backups").isDirectory());

        // From the console, /team and its /tc alias answer player-only, while /teamadmin prints
        // its admin help.
        run("/team", "/tc", "/teamadmin");
        assertEquals(text("general.player-only"), got("console").get(0));
        assertEquals(text("general.player-only"), got("console").get(1));
        assertTrue(got("console").get(2).contains("Commandes administratives"));

        // storage.auto-save-interval 10 and storage.backups.interval 120 minutes, in ticks
        List<StandInScheduler.Timer> timers = server.getScheduler().getTimers();
        // At 20 ticks per second, 10 × 60 × 20 = 12000 and 120 × 60 × 20 = 144000; the auto-save
        // timer comes first.
        assertEquals(List.of(12000L, 144000L), timers.stream().map(StandInScheduler.Timer::period).toList());
        run("join Alice", "Alice /team create Red");
        // Deleting teams.yml and then running each timer by hand shows that auto-save rewrites the
        // file and that the backup adds exactly one entry.
        data("teams.yml").delete();
        timers.forEach(timer -> timer.task().run());
        assertTrue(data("teams.yml").isFile());
        assertEquals(1, data("backups").list().length);
    }

    @Test
    void restartFindsTeamsMembersOfficersInvitesAndTeamChat() throws Exception {
        redWithAliceAndBob();
        run("Alice /team invite Carol", "Alice /team promote Bob", "Alice /team chat", "Alice /team info Red");
        // Keeps the last five lines Alice received, taken as the whole info block, to compare
        // after the restart.
        List<String> info = List.copyOf(got("Alice").subList(got("Alice").size() - 5, got("Alice").size()));

        restart();
        got("Alice").clear();
        run("join Alice", "join Bob", "join Carol", "Alice /team info Red");
        assertEquals(info, got("Alice"));

        // Team chat mode persisted, so a plain chat line reaches Bob in the team format and is not
        // shown to Carol as public chat.
        run("Alice secret");
        assertTrue(got("Bob").contains(text("team.chat.format", "player", "Alice", "message", "secret")));
        assertFalse(got("Carol").contains("<Alice> secret"));

        // Carol's pending invite survived the restart as well.
        run("Carol /team accept Red");
        assertEquals("Red", teamOf("Carol"));
    }

    @Test
    void joinDropsAStaleTeamAndQuitSaves() throws Exception {
        redWithAliceAndBob();
        run("Bob /team chat");
        server.stop();
        // Red disappears from teams.yml while Bob is away
        YamlConfiguration teams = YamlConfiguration.loadConfiguration(data("teams.yml"));
        teams.set("red", null);
        teams.save(data("teams.yml"));
        start();

        // On join, a team missing from teams.yml is dropped, and team chat is switched off with
        // it.
        run("join Bob");
        assertNull(teamOf("Bob"));
        assertFalse(plugin.getPlayerManager().getPlayerData(uuid("Bob")).isTeamChatEnabled());

        String bob = uuid("Bob").toString();
        // Setting the flag directly and then quitting shows that the quit itself writes
        // players.yml.
        plugin.getPlayerManager().getPlayerData(uuid("Bob")).setTeamChatEnabled(true);
        run("quit Bob");
        assertTrue(YamlConfiguration.loadConfiguration(data("players.yml")).getBoolean(bob + ".team-chat", false));
    }
}
