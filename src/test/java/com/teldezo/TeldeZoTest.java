/*
 * Drives the TeldeZo manhunt plug-in end to end through a console host that loads it from
 * plugin.yml. Each test types host lines such as login, move, tick, kill and slash commands, then
 * checks the lines the host printed. A fresh host and temporary plugins folder are made before
 * every test, so no game or team carries over between tests. Player messages come back led by the
 * player's name in brackets, console replies by [console] and broadcasts by [broadcast]. The tests
 * match these either exactly or by containment.
 */
package com.teldezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/**
 * One test a job: each feeds console lines to the stand-in host, which loads the plug-in from its
 * plugin.yml as a server does, and reads what it prints.
 */
class TeldeZoTest {
    /**
     * A game any test can play: alice, the only op, hunts and bob runs from 30 0 40 in the default
     * world, then the console starts it. A new login stands at 0 0 0, so bob is 50 blocks from
     * alice.
     */
    private static final String[] GAME = {"login alice op", "login bob", "as alice /manhunt join hunter",
            "as bob /manhunt join runner", "move bob 30 0 40", "/manhunt start"};

    /**
     * The prefix every plug-in message starts with; B is the same prefix on a broadcast line.
     */
    private static final String P = "§8[§cTeldeZo§8] §r";
    private static final String B = "[broadcast] " + P;

    @TempDir
    Path plugins;
    /**
     * Collects every host line; run clears it first, so each call returns only what its own lines
     * printed.
     */
    private final List<String> out = new ArrayList<>();
    private ConsoleServer server;

    @BeforeEach
    void enable() throws Exception {
        server = new ConsoleServer(plugins, getClass().getClassLoader(), out::add);
        server.enable();
    }

    /** Plays the lines and returns what they printed. */
    private String run(String... lines) {
        out.clear();
        for (String line : lines) {
            server.handle(line);
        }
        return String.join("\n", out);
    }

    private static void prints(String printed, String... parts) {
        for (String part : parts) {
            assertTrue(printed.contains(part), "no '" + part + "' in:\n" + printed);
        }
    }

    @Test
    void enableWritesConfigAnswersBothNamesAndDisableStopsTheGame() {
        assertTrue(Files.exists(plugins.resolve("TeldeZo/config.yml")));
        // Stop with no game running prints the same refusal under either label, so both command
        // names reach one handler.
        assertEquals(run("/teldezo stop"), run("/manhunt stop"));
        run(GAME);
        // Drops what the game printed, so only the output of disable is checked.
        out.clear();
        server.disable();
        prints(String.join("\n", out), B + "§eThe manhunt has stopped.");
        // Disabling ends the game and takes the compass back, so alice's inventory prints nothing.
        assertEquals("", run("inv alice"));
    }

    @Test
    void join() {
        // RUNNER shows that the team name is matched regardless of case.
        prints(run("login alice", "login bob", "as alice /manhunt join hunter", "as bob /manhunt join RUNNER"),
                "[alice] " + P + "§aYou joined the hunters.", "[bob] " + P + "§aYou joined the runners.");
        prints(run("/manhunt join hunter"), "[console] " + P + "§cOnly players can join the manhunt!");
        // Both a missing team and an unknown one get the usage line.
        prints(run("login carol", "as carol /manhunt join", "as carol /manhunt join wizard"),
                "[carol] " + P + "§cUsage: /manhunt join <hunter|runner>\n[carol] " + P + "§cUsage");
        prints(run("as alice /manhunt join runner"), "[alice] " + P + "§cYou have already joined a team.");
    }

    @Test
    void start() {
        // bob logged in without op, and start needs a permission a non-op lacks.
        prints(run("login bob", "as bob /manhunt start"), "[bob] " + P + "§cYou don't have permission");
        prints(run("/manhunt start"), "[console] " + P + "§cA game needs at least one hunter and one runner.");
        prints(run(GAME), "[alice] " + P + "§aYou received the Hunter's Compass.",
                B + "§aThe manhunt has started!");
        // Before any tick the compass points at no lodestone, and the runner bob gets no item.
        assertEquals("[inv] alice: COMPASS \"§6Hunter's Compass\" [§7Points at the nearest runner] lodestone none", run("inv alice"));
        assertEquals("", run("inv bob"));
        prints(run("/manhunt start"), "§cA game is already running.");
    }

    @Test
    void stopAndReset() {
        prints(run("/manhunt stop"), "[console] " + P + "§cNo game is running.");
        run(GAME);
        prints(run("/manhunt stop"), B + "§eThe manhunt has stopped.");
        assertEquals("", run("inv alice"));
        // Reset empties the teams, so the next start has too few players.
        assertEquals(B + "§eThe teams have been reset.", run("/manhunt reset"));
        prints(run("/manhunt start"), "§cA game needs at least one hunter and one runner.");
    }

    @Test
    void reloadTakesNewConfigAndKeepsTheCompassTimer() throws Exception {
        Path config = plugins.resolve("TeldeZo/config.yml");
        // Renames the compass in the data folder's config, so the new name can only come from the
        // reloaded file; the & colour code prints as §.
        Files.writeString(config, Files.readString(config).replace("&6Hunter's Compass", "&bTracker"));
        run(GAME);
        // Reload ends the running game before it reports success.
        prints(run("/manhunt reload"), "§eThe manhunt has stopped.", "[console] " + P + "§aPlugin reloaded successfully!");
        run(GAME);
        // After a new game one tick is enough for the compass to find bob, so the timer still runs
        // after a reload.
        run("tick");
        assertEquals("[inv] alice: COMPASS \"§bTracker\" [§7Points at the nearest runner] lodestone world 30.0 0.0 40.0", run("inv alice"));
    }

    @Test
    void invalidUsage() {
        String usage = "[console] " + P + "§cUsage: /manhunt <start|stop|reset|join|reload>";
        assertEquals(usage + "\n" + usage, run("/manhunt", "/manhunt dance"));
    }

    @Test
    void tabCompletion() {
        // Subcommands are filtered by prefix regardless of case, so sT gives start and stop. A
        // trailing space leaves an empty last argument, which lists both teams.
        assertEquals("[tab] [start, stop]\n[tab] [hunter, runner]", run("tab /manhunt sT", "tab /manhunt join "));
    }

    @Test
    void compassFollowsNearestRunnerInTheHuntersWorld() {
        // carol, a second runner, waits in the nether, so a hunter in the overworld cannot track
        // her.
        run("login carol", "as carol /manhunt join runner", "move carol 1 0 1 world_nether");
        run(GAME);
        prints(run("tick", "inv alice"), "lodestone world 30.0 0.0 40.0");
        // carol comes into alice's world 5 blocks away, closer than bob at 50. The compass updates
        // only every 20 ticks, the first time on the first tick, so these 19 ticks leave it on bob
        // and the next tick moves it to carol.
        prints(run("move carol 3 0 4", "tick 19", "inv alice"), "lodestone world 30.0 0.0 40.0");
        prints(run("tick", "inv alice"), "lodestone world 3.0 0.0 4.0");
        // No runner is in the end, so the lodestone is cleared.
        prints(run("move alice 0 0 0 world_end", "tick 20", "inv alice"), "lodestone none");
    }

    @Test
    void runnerDeath() {
        run("login carol", "as carol /manhunt join runner");
        run(GAME);
        // A hunter's death prints nothing, even when a runner killed them.
        assertEquals("", run("kill alice bob"));
        assertEquals(B + "§cbob was eliminated by alice!", run("kill bob alice"));
        // With no killer the message says died. carol was the last runner alive, so the hunters
        // win and the game stops, in that order.
        assertEquals(B + "§ccarol died!\n" + B + "§6The hunters win!\n"
                + B + "§eThe manhunt has stopped.", run("kill carol"));
    }

    @Test
    void enderDragon() {
        run(GAME);
        // Only a runner killing the dragon wins; alice is a hunter.
        assertEquals("", run("dragon alice"));
        assertEquals(B + "§6The runners win!\n" + B + "§eThe manhunt has stopped.",
                run("dragon bob"));
    }

    @Test
    void quittingHunterLeavesTheTeamAndLosesTheCompass() {
        run(GAME);
        // inv still works for a player who has quit. alice's compass is gone, and she has left the
        // hunters, so a new game lacks one.
        assertEquals("", run("quit alice", "inv alice"));
        prints(run("/manhunt stop", "/manhunt start"), "§cA game needs at least one hunter and one runner.");
    }
}
