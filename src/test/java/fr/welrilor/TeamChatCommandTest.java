/*
 * Checks team chat in one scenario: /tc messages reach only the sender's team, players without a
 * team and the console are refused, /teamchat makes plain chat go to the team, and turning the
 * feature off blocks sending.
 */
package fr.welrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Job 18: /teamchat and its alias /tc.
 */
class TeamChatCommandTest extends ServerTestBase {

    @Test
    void sendsToTheTeamOrTogglesTeamChatMode() throws Exception {
        redWithAliceAndBob();
        // Bob must still receive Alice's message after storeTeamNameInLowerCase changes his stored
        // team name.
        storeTeamNameInLowerCase("Bob");
        run("Alice /tc hello team");
        String hello = text("team.chat.format", "player", "Alice", "message", "hello team");
        assertEquals(hello, last("Alice"));
        assertEquals(hello, last("Bob"));
        assertFalse(got("Carol").contains(hello));

        run("Carol /tc hello", "/tc hi");
        assertEquals(text("team.chat.not-in-team"), last("Carol"));
        assertEquals(text("general.player-only"), last("console"));

        run("Alice /teamchat", "Alice hi");
        // The enabled notice is second to last because Alice then gets her own "hi" back as a
        // team-chat line.
        assertEquals(text("team.chat.enabled"), got("Alice").get(got("Alice").size() - 2));
        assertEquals(text("team.chat.format", "player", "Alice", "message", "hi"), last("Bob"));
        assertFalse(got("Carol").contains("<Alice> hi"));

        config("features.team-chat", false);
        run("Alice /tc hello");
        assertEquals(text("team.chat.feature-disabled"), last("Alice"));
        // Bob must receive no line ending in ": hello", so nothing from this attempt reaches him.
        assertTrue(got("Bob").stream().noneMatch(line -> line.endsWith(": hello")));
    }
}
