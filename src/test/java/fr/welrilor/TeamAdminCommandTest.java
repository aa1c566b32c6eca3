/*
 * Drives /teamadmin through scripted command lines and checks three things: the exact lines the
 * console and players receive, the team state kept by the team manager, and the files written
 * under the plugin's data folder. Most tests start from the two-member team built by
 * redWithAliceAndBob. Commands then run in the order given, and assertions read the last line or a
 * slice of one recipient's output, so the order of run arguments matters. Expected texts come from
 * text(key, placeholder pairs), so they follow the messages file, except where a literal string
 * pins the French content.
 */
package fr.welrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Jobs 19 to 29: /teamadmin, from the console or an op.
 */
class TeamAdminCommandTest extends ServerTestBase {

    @Test
    void helpAndPermissionRefused() {
        run("/teamadmin help");
        // The console help must be exactly twelve lines, so adding or removing a help entry means
        // changing this count.
        assertEquals(12, got("console").size());
        run("join Alice", "Alice /teamadmin help");
        assertEquals(text("general.no-permission"), last("Alice"));
        // Alice's line at index 0 is the earlier no-permission reply, so her copy of the help
        // header sits at index 1 while the console's is at index 0.
        run("op Alice", "Alice /teamadmin");
        assertEquals(got("console").get(0), got("Alice").get(1));
        assertEquals("=== Commandes administratives Welrilor ===", got("Alice").get(1));
    }

    @Test
    void forceJoinStoresTheTeamsOwnName() {
        redWithAliceAndBob();
        // Bob leaves first so the force-join has a teamless target, and the team is given in
        // lowercase.
        run("Bob /team leave", "/teamadmin forcejoin Bob red");
        // The success message echoes the name as typed, but the player's stored team must be
        // "Red", the team's own spelling.
        assertEquals(text("admin.forcejoin.success", "player", "Bob", "team", "red"), last("console"));
        assertEquals("Red", teamOf("Bob"));
        // Team chat reaching Bob and the later kick check that the forced membership works with
        // other commands, not only in storage.
        run("Alice /tc hi");
        assertEquals(text("team.chat.format", "player", "Alice", "message", "hi"), last("Bob"));
        run("Alice /team kick Bob");
        assertNull(teamOf("Bob"));
        // Each failing command must send exactly one console line, since the last two lines are
        // read as the two errors in run order; Red exists, so only the player is faulted in the
        // first, and Bob exists, so only the team is in the second.
        run("/teamadmin forcejoin Nobody Red", "/teamadmin forcejoin Bob Nope");
        assertEquals(List.of(text("general.unknown-player", "player", "Nobody"), text("general.invalid-team", "team", "Nope")),
                got("console").subList(got("console").size() - 2, got("console").size()));
    }

    @Test
    void forceLeave() {
        redWithAliceAndBob();
        run("/teamadmin forceleave Bob");
        assertEquals(text("admin.forceleave.success", "player", "Bob"), last("console"));
        assertNull(teamOf("Bob"));
        // A second force-leave on the now teamless Bob reports not-in-team with no placeholders.
        run("/teamadmin forceleave Bob");
        assertEquals(text("admin.forceleave.not-in-team"), last("console"));
    }

    @Test
    void forceRename() {
        redWithAliceAndBob();
        // "x" has one character, under the minimum of 3; the expected message carries the default
        // limits 3 and 16.
        run("/teamadmin forcerename red x");
        assertEquals(text("admin.forcerename.invalid-name", "min", "3", "max", "16"), last("console"));
        // Both messages echo the lowercase old name as typed, while members now see the team as
        // "Blue".
        run("/teamadmin forcerename red Blue");
        assertEquals(text("admin.forcerename.success", "oldTeam", "red", "newTeam", "Blue"), last("console"));
        assertEquals(text("admin.forcerename.members-notification", "oldTeam", "red", "newTeam", "Blue"), last("Bob"));
        assertEquals("Blue", teamOf("Alice"));
    }

    @Test
    void forceDisband() {
        redWithAliceAndBob();
        // The leader gets the disband notification too, Red leaves the team manager, and Bob's
        // team lookup becomes null.
        run("/teamadmin forcedisband Red");
        assertEquals(text("admin.forcedisband.success", "team", "Red"), last("console"));
        assertEquals(text("admin.forcedisband.members-notification", "team", "Red"), last("Alice"));
        assertNull(plugin.getTeamManager().getTeam("Red"));
        assertNull(teamOf("Bob"));
    }

    @Test
    void info() {
        redWithAliceAndBob();
        run("Alice /team promote Bob", "/teamadmin info red");
        List<String> lines = got("console");
        // Fixed indices 2, 3 and 4 depend on the console's whole history in this test, so any
        // extra console line earlier, or above the leader line, shifts all three.
        assertEquals(text("admin.info.leader", "leader", "Alice", "uuid", uuid("Alice").toString()), lines.get(2));
        assertEquals(text("admin.info.officers", "officers", "Bob"), lines.get(3));
        // The count 2 includes the leader, and each member is shown as name followed by UUID in
        // parentheses, Alice before Bob.
        assertEquals(text("admin.info.members", "count", "2",
                "members", "Alice (" + uuid("Alice") + "), Bob (" + uuid("Bob") + ")"), lines.get(4));
    }

    @Test
    void reloadRereadsConfigAndMessages() throws Exception {
        File messages = data("messages.yml");
        // The unknown-command text is changed on disk, so a later reply can only match if the
        // messages file is read again.
        Files.writeString(messages.toPath(), Files.readString(messages.toPath())
                .replace("Commande inconnue.", "Commande introuvable."));
        // No reload is run here, yet the console's last line must be the reload success, so the
        // config helper is expected to reload; that reload must pick up both the edited messages
        // and the new minimum of 5.
        config("teams.name.min-length", 5);
        assertEquals(text("admin.reload.success"), last("console"));
        run("/teamadmin nothing");
        // startsWith is used because the reply may carry more text after the edited sentence.
        assertTrue(last("console").startsWith("Commande introuvable."));
        // "Red" has 3 characters, under the new minimum of 5, so creation fails and the message
        // shows min 5 with max still 16.
        run("join Alice", "Alice /team create Red");
        assertEquals(text("team.create.invalid-name", "min", "5", "max", "16"), last("Alice"));
    }

    @Test
    void forceSave() {
        run("join Alice", "Alice /team create Red");
        // The team-chat flag is set directly on the player data, so reading true back from
        // players.yml under "<uuid>.team-chat" shows that forcesave wrote the in-memory data; the
        // false default makes a missing key fail.
        plugin.getPlayerManager().getPlayerData(uuid("Alice")).setTeamChatEnabled(true);
        run("/teamadmin forcesave");
        assertEquals(text("admin.forcesave.success"), last("console"));
        assertTrue(YamlConfiguration.loadConfiguration(data("players.yml")).getBoolean(uuid("Alice") + ".team-chat", false));
    }

    /**
     * File.list gives no order, so this is only meaningful while the folder holds one entry; a
     * missing folder makes list return null, and an empty one makes index 0 throw.
     */
    private String onlyBackup() {
        return data("backups").list()[0];
    }

    @Test
    void backupCreateListAndRestore() throws Exception {
        redWithAliceAndBob();
        run("/teamadmin backup create");
        String backup = onlyBackup();
        assertEquals(text("admin.backup.created", "filename", backup), last("console"));
        run("/teamadmin backup list");
        // Each list entry starts with the file name followed by " - ".
        assertTrue(last("console").startsWith(backup + " - "));

        // Dave and his team Blue are created after the backup, so restoring it must remove both,
        // while Red, saved in the backup, remains.
        run("join Dave", "Dave /team create Blue", "/teamadmin backup restore " + backup);
        assertEquals(text("admin.backup.restored", "filename", backup), last("console"));
        assertNull(plugin.getTeamManager().getTeam("Blue"));
        assertNull(teamOf("Dave"));
        assertNotNull(plugin.getTeamManager().getTeam("Red"));
        run("/teamadmin backup restore nope");
        assertEquals(text("admin.backup.not-found", "filename", "nope"), last("console"));
    }

    @Test
    void backupsArePrunedToMaxCount() throws Exception {
        config("storage.backups.max-count", 2);
        // Ages are i times 100000 ms, so old1 is 100 s old, old2 200 s and old3 300 s.
        for (int i = 1; i <= 3; i++) {
            File old = data("backups/old" + i);
            old.mkdirs();
            old.setLastModified(System.currentTimeMillis() - i * 100000L);
        }
        run("/teamadmin backup create");
        // With max-count 2, the new backup plus three old entries make four; the two oldest, old3
        // and old2, go. After sorting, "backup_" precedes "old1" because 'b' sorts before 'o'.
        String[] left = data("backups").list();
        Arrays.sort(left);
        assertEquals(2, left.length);
        assertTrue(left[0].startsWith("backup_"));
        assertEquals("old1", left[1]);
    }

    @Test
    void permissions() {
        run("/teamadmin permissions");
        assertEquals(24, got("console").size());
        assertEquals(text("admin.permissions.entry", "permission", "welrilor.admin",
                "description", "Donne accès à toutes les commandes administratives"), last("console"));
    }

    @Test
    void tabCompletion() {
        redWithAliceAndBob();
        // Alice is made op so she gets admin completions, and one backup is created so restore has
        // exactly one name to offer.
        run("op Alice", "/teamadmin backup create");
        assertEquals(List.of("forcejoin", "forceleave", "forcerename", "forcedisband", "forcesave"),
                server.complete("Alice", "teamadmin force"));
        // The third argument completes team names by prefix ignoring case: "r" gives "Red".
        assertEquals(List.of("Red"), server.complete("Alice", "teamadmin forcejoin Carol r"));
        assertEquals(List.of(onlyBackup()), server.complete("Alice", "teamadmin backup restore b"));
        // Bob, not op, gets no suggestions even for an empty argument.
        assertEquals(List.of(), server.complete("Bob", "teamadmin "));
    }
}
