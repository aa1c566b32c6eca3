/*
 * Exercises the public API and the cancellable team events the way another plugin would, on a
 * server started by ServerTestBase. The first test builds, queries and dismantles a team only
 * through WelrilorAPI. The second registers a listener that cancels every event: player actions
 * are blocked, while admin commands and kicks still take effect, and the listener records the
 * order in which the events fire.
 */
package fr.welrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import fr.welrilor.api.WelrilorAPI;
import fr.welrilor.events.PlayerJoinTeamEvent;
import fr.welrilor.events.PlayerLeaveTeamEvent;
import fr.welrilor.events.TeamCreateEvent;
import fr.welrilor.events.TeamDisbandEvent;
import fr.welrilor.events.TeamRenameEvent;

/**
 * Jobs 30 and 31: the API and the events, as another plugin uses them.
 */
class ApiAndEventsTest extends ServerTestBase {

    @Test
    void apiLooksUpChecksAndChangesTeams() {
        // The API takes Player objects, so both players must be online first.
        run("join Alice", "join Bob");
        WelrilorAPI api = Welrilor.getInstance().getApi();
        Player alice = Bukkit.getPlayer("Alice");
        Player bob = Bukkit.getPlayer("Bob");

        assertTrue(api.createTeam(alice, "Red"));
        // Team lookups ignore case: "Red" is found as "red" here and as "RED" below, while getName
        // keeps the casing typed at creation.
        assertTrue(api.addPlayerToTeam(bob, "red", false));
        assertEquals("Red", api.getPlayerTeam(bob).getName());
        assertEquals(Set.of(alice.getUniqueId(), bob.getUniqueId()), api.getTeamMembers("RED"));
        assertEquals(alice.getUniqueId(), api.getTeamLeader("Red"));
        assertTrue(api.arePlayersInSameTeam(alice, bob));
        assertTrue(api.isTeamLeader(alice));
        assertFalse(api.isTeamOfficer(bob));
        assertEquals(List.of("Red"), api.getTeamsList());

        assertTrue(api.removePlayerFromTeam(bob, false));
        assertFalse(api.isPlayerInTeam(bob));
        // A disband with forced false succeeds here because no listener is registered in this
        // test.
        assertTrue(api.disbandTeam("Red", false));
        assertNull(api.getTeam("Red"));
        // A missing team yields null rather than an empty set, and the disband also clears the
        // leader's own team.
        assertNull(api.getTeamMembers("Red"));
        assertFalse(api.isPlayerInTeam(alice.getUniqueId()));
    }

    /**
     * Un écouteur d'un autre plugin qui annule tout ce qu'il reçoit.
     */
    public static class CancellingListener implements Listener {
        /**
         * Records each event in firing order, with its forced flag where the event has one.
         */
        final List<String> seen = new ArrayList<>();

        @EventHandler
        public void onCreate(TeamCreateEvent event) {
            seen.add("create " + event.getTeam().getName() + " " + event.getLeader().getName());
            event.setCancelled(true);
        }

        @EventHandler
        public void onJoin(PlayerJoinTeamEvent event) {
            seen.add("join " + event.getPlayer().getName() + " " + event.isForced());
            event.setCancelled(true);
        }

        @EventHandler
        public void onLeave(PlayerLeaveTeamEvent event) {
            seen.add("leave " + event.getPlayer().getName() + " " + event.isForced());
            event.setCancelled(true);
        }

        @EventHandler
        public void onRename(TeamRenameEvent event) {
            seen.add("rename " + event.getOldName() + " " + event.getNewName() + " " + event.isForced());
            event.setCancelled(true);
        }

        @EventHandler
        public void onDisband(TeamDisbandEvent event) {
            seen.add("disband " + event.getTeam().getName() + " " + event.isForced());
            event.setCancelled(true);
        }
    }

    @Test
    void aCancelStopsTheActionButNotTheForcedOne() {
        redWithAliceAndBob();
        CancellingListener listener = new CancellingListener();
        Bukkit.getPluginManager().registerEvents(listener, plugin);

        // With the listener active, a player's create is reported as team.create.failed and no
        // team is registered.
        run("Carol /team create Blue");
        assertEquals(text("team.create.failed"), last("Carol"));
        assertNull(plugin.getTeamManager().getTeam("Blue"));
        // These player actions each fire an unforced event and are all undone; Alice's team still
        // reads "Red", so the rename was blocked too.
        run("Alice /team invite Carol", "Carol /team accept Red", "Bob /team leave", "Alice /team rename Green",
                "Alice /team disband confirm");
        assertNull(teamOf("Carol"));
        assertEquals("Red", teamOf("Bob"));
        assertEquals("Red", teamOf("Alice"));

        // Admin commands and a leader's kick fire forced events, whose cancel is ignored; the
        // forced rename applies, so the last disband targets Green.
        run("/teamadmin forcejoin Carol Red", "/teamadmin forcerename Red Green", "Alice /team kick Bob",
                "/teamadmin forcedisband Green");
        assertNull(teamOf("Carol"));
        assertNull(teamOf("Bob"));
        assertNull(plugin.getTeamManager().getTeam("Green"));
        // The first rename and disband still say Red, because the cancelled rename never took
        // effect.
        assertEquals(List.of("create Blue Carol", "join Carol false", "leave Bob false", "rename Red Green false",
                "disband Red false", "join Carol true", "rename Red Green true", "leave Bob true", "disband Green true"),
                listener.seen);
    }
}
