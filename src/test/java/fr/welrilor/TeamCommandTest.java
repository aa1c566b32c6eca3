/*
 * Exercises the player-facing /team subcommands end to end, together with the rules they rest on:
 * name limits, team size, officer rights, leader succession and the disband confirmation window.
 * Each scenario is a series of command lines run in order. Expectations are message keys with
 * their placeholders, the team name stored for each player, and the teams held by the team
 * manager. One test reaches into TeamCommand's private confirmationTimestamps map by reflection to
 * age a confirmation, so renaming that field or changing its Map<UUID, Long> type breaks that
 * test.
 */
package fr.welrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import fr.welrilor.commands.TeamCommand;

/**
 * Jobs 4 to 17: /team, then the rules its subcommands rest on.
 */
class TeamCommandTest extends ServerTestBase {

    @Test
    void help() {
        // Bare /team and /team help must print the same 15 lines each, 30 in total; the last line
        // of the first copy, index 14, is the /tc entry.
        run("join Alice", "Alice /team", "Alice /team help");
        assertEquals(30, got("Alice").size());
        assertEquals(got("Alice").subList(0, 15), got("Alice").subList(15, 30));
        assertEquals("/tc <message> - Envoyer un message dans le chat d'équipe", got("Alice").get(14));
    }

    @Test
    void createAnnouncesWithAClick() {
        run("join Alice", "join Bob", "Alice /team create Red");
        assertEquals(text("team.create.success", "team", "Red"), last("Alice"));
        // Other online players get the announcement followed by its hover text and a click that
        // runs /team join Red, both written in braces in the expected string.
        assertEquals(text("team.create.announcement", "player", "Alice", "team", "Red")
                + " {hover: " + text("team.create.announcement.hover") + "} {click: /team join Red}", last("Bob"));
        assertEquals("Red", teamOf("Alice"));
    }

    @Test
    void createChecksNameLengthAndPattern() {
        // "ab" has 2 characters (min 3), the next name has 17 (max 16), and "bad!name" contains
        // "!"; each gets the same message, and Alice receives nothing else.
        run("join Alice", "Alice /team create ab", "Alice /team create abcdefghijklmnopq", "Alice /team create bad!name");
        String invalid = text("team.create.invalid-name", "min", "3", "max", "16");
        assertEquals(List.of(invalid, invalid, invalid), got("Alice"));
        assertTrue(invalid.contains("3") && invalid.contains("16"));
        // Exactly 16 characters is accepted, and "abc" below shows exactly 3 is too, so both
        // limits are inclusive.
        run("Alice /team create abcdefghijklmnop");
        assertEquals("abcdefghijklmnop", teamOf("Alice"));
        run("join Bob", "Bob /team create abc");
        assertEquals("abc", teamOf("Bob"));
        // "ABC" is refused after "abc" exists, so team names must be unique ignoring case.
        run("join Carol", "Carol /team create ABC");
        assertEquals(text("team.create.already-exists"), last("Carol"));
    }

    @Test
    void inviteSendsAClickableInvitation() {
        run("join Alice", "join Bob", "Alice /team create Red", "Alice /team invite Bob");
        assertEquals(text("team.invite.sent", "player", "Bob"), last("Alice"));
        assertEquals(text("team.invite.received", "player", "Alice", "team", "Red")
                + " {hover: " + text("team.invite.hover") + "} {click: /team accept Red}", last("Bob"));
    }

    @Test
    void inviteRules() throws Exception {
        redWithAliceAndBob();
        // Dave joins here only for the already-in-team case below. Bob, a plain member, cannot
        // invite until Alice promotes him.
        run("join Dave", "Bob /team invite Carol");
        assertEquals(text("team.invite.no-permission"), last("Bob"));
        run("Alice /team promote Bob", "Bob /team invite Carol");
        assertEquals(text("team.invite.sent", "player", "Carol"), last("Bob"));
        // Carol already holds Bob's invite to Red, so Alice's invite is refused even though she is
        // a different inviter.
        run("Alice /team invite Carol");
        assertEquals(text("team.invite.already-invited"), last("Alice"));
        run("Dave /team create Blue", "Alice /team invite Dave");
        assertEquals(text("team.invite.already-in-team"), last("Alice"));
        run("Alice /team invite Nobody");
        assertEquals(text("general.unknown-player", "player", "Nobody"), last("Alice"));
        // Bob is still an officer, yet with officer roles off he cannot invite Erin.
        config("features.officer-roles", false);
        run("join Erin", "Bob /team invite Erin");
        assertEquals(text("team.invite.no-permission"), last("Bob"));
    }

    @Test
    void acceptMatchesTheInviteIgnoringCase() {
        // Accepting "red" joins Red, and Alice's notification echoes the name as typed.
        run("join Alice", "join Bob", "Alice /team create Red", "Alice /team invite Bob", "Bob /team accept red");
        assertEquals("Red", teamOf("Bob"));
        assertEquals(text("team.join.notification", "player", "Bob", "team", "red"), last("Alice"));
        run("Bob /team accept Red");
        assertEquals(text("team.accept.already-in-team"), last("Bob"));
    }

    @Test
    void denyDropsTheInvite() {
        // Denying removes the invite, so a later accept finds none and a second deny reports
        // no-invite.
        run("join Alice", "join Bob", "Alice /team create Red", "Alice /team invite Bob", "Bob /team deny Red");
        assertEquals(text("team.deny.success", "team", "Red"), last("Bob"));
        run("Bob /team accept Red");
        assertEquals(text("team.accept.no-invite"), last("Bob"));
        run("Bob /team deny Red");
        assertEquals(text("team.deny.no-invite"), last("Bob"));
    }

    @Test
    void teamSizeLimit() throws Exception {
        // A max size of 2 counts the leader, so Red with Alice and Bob is full. Carol's accept
        // fails and leaves her teamless, but the admin force-join still adds her as a third
        // member.
        config("teams.max-size", 2);
        redWithAliceAndBob();
        run("Alice /team invite Carol", "Carol /team accept Red");
        assertEquals(text("team.accept.team-full"), last("Carol"));
        assertNull(teamOf("Carol"));
        run("/teamadmin forcejoin Carol Red");
        assertEquals("Red", teamOf("Carol"));
    }

    @Test
    void memberLeaves() {
        redWithAliceAndBob();
        run("Bob /team leave");
        assertEquals(text("team.leave.success", "team", "Red"), last("Bob"));
        assertEquals(text("team.leave.notification", "player", "Bob"), last("Alice"));
        assertNull(teamOf("Bob"));
        run("Bob /team leave");
        assertEquals(text("team.leave.not-in-team"), last("Bob"));
    }

    /**
     * Red: Alice (chef), Bob, Carol puis Dave, dans cet ordre d'arrivée.
     */
    private void redOfFour() {
        redWithAliceAndBob();
        run("join Dave", "Alice /team invite Carol", "Carol /team accept Red", "Alice /team invite Dave",
                "Dave /team accept Red");
    }

    @Test
    void leaderLeavingPromotesOldestOfficerElseOldestMember() throws Exception {
        config("teams.leader-leave-behavior", "promote-oldest");
        redOfFour();
        // Dave is promoted before Carol, yet Carol, who arrived in Red earlier, becomes leader, so
        // seniority rather than promotion order picks among officers.
        run("Alice /team promote Dave", "Alice /team promote Carol", "Alice /team leave");
        assertEquals(uuid("Carol"), plugin.getTeamManager().getTeam("Red").getLeader());
        // contains is used because more lines reach Carol and Bob after these notices.
        assertTrue(got("Carol").contains(text("team.leader.promoted", "team", "Red")));
        assertTrue(got("Bob").contains(text("team.leader.changed", "player", "Carol")));
        run("Carol /team leave", "Dave /team leave");
        // Dave, the officer left after Carol, leads; then Bob, the oldest member
        assertEquals(uuid("Bob"), plugin.getTeamManager().getTeam("Red").getLeader());
    }

    @Test
    void leaderLeavingDisbands() throws Exception {
        config("teams.leader-leave-behavior", "disband");
        redWithAliceAndBob();
        run("Alice /team leave");
        assertNull(plugin.getTeamManager().getTeam("Red"));
        assertNull(teamOf("Bob"));
        // Members of a team disbanded by its leader leaving get the same notification key as an
        // admin disband.
        assertTrue(got("Bob").contains(text("admin.forcedisband.members-notification", "team", "Red")));
    }

    @Test
    void leaderLeavingPromotesARandomOfficer() {
        redOfFour();
        // No leave behavior is set in this test. Dave, the only officer, takes over. After he
        // leaves there are no officers, so either remaining member, Bob or Carol, may be picked
        // and both are accepted.
        run("Alice /team promote Dave", "Alice /team leave");
        assertEquals(uuid("Dave"), plugin.getTeamManager().getTeam("Red").getLeader());
        run("Dave /team leave");
        UUID leader = plugin.getTeamManager().getTeam("Red").getLeader();
        assertTrue(leader.equals(uuid("Bob")) || leader.equals(uuid("Carol")));
    }

    @Test
    void kick() {
        redWithAliceAndBob();
        // Bob, a member, may not kick the leader, and Carol is refused because she is not in Red.
        run("Bob /team kick Alice");
        assertEquals(text("team.kick.no-permission"), last("Bob"));
        run("Alice /team kick Carol");
        assertEquals(text("team.kick.not-in-your-team"), last("Alice"));
        storeTeamNameInLowerCase("Bob");
        // Even with Bob's stored name lowercased, the kick must find him, and his notice names the
        // team "Red".
        run("Alice /team kick Bob");
        assertEquals(text("team.kick.success", "player", "Bob"), last("Alice"));
        assertEquals(text("team.kick.target", "team", "Red"), last("Bob"));
        assertNull(teamOf("Bob"));
    }

    @Test
    void rename() throws Exception {
        redWithAliceAndBob();
        // Renaming removes "Red" from the team manager and updates the team stored for members. It
        // keeps the 3-to-16 limits and is refused to a plain member.
        run("Alice /team rename Blue");
        assertEquals(text("team.rename.members-notification", "oldTeam", "Red", "newTeam", "Blue"), last("Bob"));
        assertEquals("Blue", teamOf("Bob"));
        assertNull(plugin.getTeamManager().getTeam("Red"));
        run("Alice /team rename x");
        assertEquals(text("team.rename.invalid-name", "min", "3", "max", "16"), last("Alice"));
        run("Bob /team rename Green");
        assertEquals(text("team.rename.no-permission"), last("Bob"));
    }

    @Test
    void disbandAsksConfirmationThenDisbands() {
        redWithAliceAndBob();
        // The first disband only asks for confirmation and Red remains; the second call within the
        // window disbands and notifies Bob.
        run("Alice /team disband");
        assertEquals(text("team.disband.confirmation"), last("Alice"));
        assertNotNull(plugin.getTeamManager().getTeam("Red"));
        run("Alice /team disband");
        assertNull(plugin.getTeamManager().getTeam("Red"));
        assertEquals(text("team.disband.members-notification", "team", "Red"), last("Bob"));

        // "confirm" as an argument disbands in one step without a prior request.
        run("Bob /team create Blue", "Bob /team disband confirm");
        assertNull(plugin.getTeamManager().getTeam("Blue"));
        assertNull(teamOf("Bob"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void disbandConfirmationExpiresAfter30Seconds() throws Exception {
        run("join Alice", "Alice /team create Red", "Alice /team disband");
        TeamCommand command = (TeamCommand) plugin.getCommand("team").getExecutor();
        Field timestamps = TeamCommand.class.getDeclaredField("confirmationTimestamps");
        timestamps.setAccessible(true);
        ((Map<UUID, Long>) timestamps.get(command)).put(uuid("Alice"), System.currentTimeMillis() - 31000);
        run("Alice /team disband");
        assertNotNull(plugin.getTeamManager().getTeam("Red"));
        assertEquals(text("team.disband.confirmation"), last("Alice"));
    }

    @Test
    void list() {
        run("join Alice", "Alice /team list");
        // With no teams, the list sends only the empty message; with Red, it sends a header with
        // count 1 and one entry with 2 members.
        assertEquals(text("team.list.empty"), last("Alice"));
        redWithAliceAndBob();
        run("Alice /team list");
        assertEquals(List.of(text("team.list.header", "count", "1"), text("team.list.entry", "team", "Red", "members", "2")),
                got("Alice").subList(got("Alice").size() - 2, got("Alice").size()));
    }

    @Test
    void info() {
        redWithAliceAndBob();
        run("Carol /team info");
        assertEquals(text("team.info.not-in-team"), last("Carol"));
        // A player with no team can look up another team by name, typed in lowercase; the leader
        // line comes just before the members line, which lists names without UUIDs.
        run("Carol /team info red");
        assertEquals(text("team.info.members", "count", "2", "members", "Alice, Bob"), last("Carol"));
        assertEquals(text("team.info.leader", "leader", "Alice"), got("Carol").get(got("Carol").size() - 2));
        run("Carol /team info Nope");
        assertEquals(text("general.invalid-team", "team", "Nope"), last("Carol"));
    }

    @Test
    void promoteAndDemote() throws Exception {
        redWithAliceAndBob();
        storeTeamNameInLowerCase("Bob");
        run("Alice /team promote Bob");
        assertTrue(plugin.getTeamManager().getTeam("Red").isOfficer(uuid("Bob")));
        run("Alice /team info");
        // The officers line sits just before the last info line.
        assertEquals(text("team.info.officers", "officers", "Bob"), got("Alice").get(got("Alice").size() - 2));
        run("Alice /team promote Bob");
        assertEquals(text("team.promote.already-promoted"), last("Alice"));
        // Bob receives the demote notice naming Red; a second demote is refused because he is no
        // longer an officer.
        run("Alice /team demote Bob");
        assertEquals(text("team.demote.target", "team", "Red"), last("Bob"));
        assertFalse(plugin.getTeamManager().getTeam("Red").isOfficer(uuid("Bob")));
        run("Alice /team demote Bob");
        assertEquals(text("team.demote.not-officer"), last("Alice"));
        // With officer roles off, promoting is refused outright.
        config("features.officer-roles", false);
        run("Alice /team promote Bob");
        assertEquals(text("team.promote.feature-disabled"), last("Alice"));
    }

    @Test
    void chatTogglesTeamChatMode() {
        redWithAliceAndBob();
        // With the toggle on, Alice's plain chat reaches Bob in team format and Carol never sees
        // the public "<Alice> hello".
        run("Alice /team chat", "Alice hello");
        assertEquals(text("team.chat.format", "player", "Alice", "message", "hello"), last("Bob"));
        assertFalse(got("Carol").contains("<Alice> hello"));
        // Toggling again sends the disabled notice, and the next plain message is public, reaching
        // Carol as "<Alice> hello again".
        run("Alice /team chat", "Alice hello again");
        assertEquals(text("team.chat.disabled"), got("Alice").get(got("Alice").size() - 2));
        assertEquals("<Alice> hello again", last("Carol"));
        run("Carol /team chat");
        assertEquals(text("team.chat.not-in-team"), last("Carol"));
    }

    @Test
    void tabCompletion() {
        redWithAliceAndBob();
        run("Alice /team invite Carol");
        // Subcommands starting with "d" come back in the order deny, disband, demote.
        assertEquals(List.of("deny", "disband", "demote"), server.complete("Alice", "team d"));
        // Carol, invited to Red, gets "Red" for the prefix "r" ignoring case.
        assertEquals(List.of("Red"), server.complete("Carol", "team accept r"));
        assertEquals(List.of("confirm"), server.complete("Alice", "team disband "));
        // Bob, a plain member, gets no kick suggestions.
        assertEquals(List.of(), server.complete("Bob", "team kick "));
        assertEquals(List.of("Bob", "Carol"), server.complete("Alice", "team kick "));
    }
}
