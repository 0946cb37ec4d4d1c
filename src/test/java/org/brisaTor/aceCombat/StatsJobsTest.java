/*
 * Exercises /stats with its GUI, the edit and clear admin commands, /acecombat and the
 * PlaceholderAPI expansion through TestServer. A second TestServer on the same folder starts the
 * plug-in again, so saved stats must load back for lookups of offline players.
 */
package org.brisaTor.aceCombat;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /stats, its GUI and admin edits, /acecombat and the placeholders, through the stand-in server. */
class StatsJobsTest {

    @TempDir
    Path dir;

    @Test
    void statsShowsTheGuiToPlayersAndLinesToTheConsoleAndFindsOfflinePlayers() throws Exception {
        try (TestServer s = new TestServer(dir, "combat:", "  tag-duration: 1")) {
            // A one second tag ends within 45 ticks. The GUI fills slots 0 to 12 with panes and
            // shows the player's head with the stat lines in slot 13, where K/D is 1.0 because
            // there are no deaths.
            s.run("join Alice", "join Bob", "hit Alice Bob 20", "wait 45", "cmd Alice /stats")
                    .expect("[Alice] opened \"=== Player Stats ===\"", "[Alice]   slot 0-12: BLACK_STAINED_GLASS_PANE")
                    .expect("slot 13: PLAYER_HEAD \"Alice\"", "⚔ Kills: 1 | ☠ Deaths: 0 | ⚖ K/D: 1.0 | 🔥 Killstreak: 1", "⚡ ELO: 1016");
            s.run("cmd Alice /stats Bob").expect("slot 13: PLAYER_HEAD \"Bob\"", "☠ Deaths: 1");
            s.run("stats").expect("[console] Usage: /stats [player]");
        }
        try (TestServer s = new TestServer(dir)) {
            // Bob is offline after the restart, and the lowercase name still finds his saved
            // record.
            s.run("stats bob").expect("[console] === Player Stats ===", "[console] Deaths: 1", "[console] ELO: 984");
            s.run("stats Nobody").expect("[console] Player not found.");
        }
    }

    @Test
    void statsEditChangesOneStatAndRefusesBadInput() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alice", "join Bob", "stats edit Alice kills add 5").expect("[console] Edited Alice's kills: added 5.");
            // Removing more than is held stops at 0, and adding past 2147483647 stays at that
            // value instead of wrapping to a negative number.
            s.run("stats edit Alice kills remove 9", "stats edit Alice elo set 1500", "stats Alice").expect("Kills: 0", "ELO: 1500");
            s.run("stats edit Alice kills add 2147483647", "stats edit Alice kills add 1", "stats Alice").expect("Kills: 2147483647");
            // Each bad part has its own message: the stat name, the operation, the number, the
            // sign, a missing value and an unknown player.
            s.run("stats edit Alice kils add 1").expect("Invalid stat.");
            s.run("stats edit Alice kills times 1").expect("Invalid operation.");
            s.run("stats edit Alice kills add x").expect("Invalid number: x");
            s.run("stats edit Alice kills add -1").expect("Value must be a positive number.");
            s.run("stats edit Alice kills").expect("Usage: /stats edit");
            s.run("stats edit Zed kills add 1").expect("Player not found.");
            // Both admin subcommands need a permission Bob lacks.
            s.run("cmd Bob /stats edit Alice kills add 1", "cmd Bob /stats clear *").expect("[Bob] You don't have permission");
        }
    }

    @Test
    void statsClearResetsOnePlayerOrEveryone() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // Clearing one player resets only that record, while * resets everyone to 0 and to the
            // default Elo of 1000.
            s.run("join Alice", "join Bob", "hit Alice Bob 20", "stats clear Alice").expect("[console] Cleared all stats for Alice.");
            s.run("stats Alice").expect("Kills: 0", "ELO: 1000");
            s.run("stats Bob").expect("Deaths: 1");
            s.run("stats clear *").expect("[console] All player statistics have been cleared.");
            s.run("stats Bob").expect("Deaths: 0", "ELO: 1000");
        }
    }

    @Test
    void aClickInTheStatsGuiIsCancelled() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // StatsGUIListener cancels a click on any slot of the GUI, so nothing can be taken
            // out.
            s.run("join Alice", "cmd Alice /stats", "click Alice 13", "click Alice 0").expect("[Alice] click on slot 13 cancelled")
                    .expectNot("[Alice] took");
        }
    }

    @Test
    void aceCombatReloadsOpensStatsAndCompletes() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alice", "join Bob", "op Alice", "cmd Bob /acecombat reload").expect("[Bob] You don't have permission");
            // The new file holds a single message. After reload that message is shown without its
            // &c code, which proves the file was read again.
            Files.writeString(s.dataFolder().resolve("config.yml"), "messages:\n  combat-start: '&cFight on!'\n");
            s.run("cmd Alice /acecombat reload").expect("[Alice] Configuration reloaded successfully!");
            s.run("cmd Bob /acecombat stats").expect("[Bob] opened \"=== Player Stats ===\"");
            s.run("hit Alice Bob").expect("[Bob] Fight on!");
            s.run("acecombat stats").expect("[console] Only players can open the stats GUI.");
            // With no argument /acecombat shows the usage line. Only Alice, an op, is offered
            // reload, so Bob's completion lists just stats.
            s.run("join Carol", "cmd Carol /acecombat", "tab Alice /acecombat r").expect("[Carol] Usage: /acecombat <reload|stats>", "[Alice] tab: reload");
            s.run("tab Bob /acecombat").expect("[Bob] tab: stats");
            // Completion of /stats offers stat names by prefix, lists * as well as matching names
            // for clear, and lists online players for a plain /stats.
            s.run("tab console /stats edit Alice k").expect("[console] tab: kills, killstreak");
            s.run("tab console /stats clear A").expect("[console] tab: *, Alice");
            s.run("tab Bob /stats").expect("[Bob] tab: Alice, Bob, Carol");
        }
    }

    @Test
    void placeholdersGiveOwnStatsAndTheLeaderboard() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alice", "join Bob", "hit Alice Bob 20", "wait 300");
            // After 300 ticks Alice is still within the default 20 second tag, so in_combat is
            // true.
            s.run("papi parse Alice %acecombat_kills% %acecombat_elo% %acecombat_in_combat% %acecombat_deaths%")
                    .expect("[console] 1 1016 true 0");
            s.run("papi parse Bob %acecombat_top_kills_1_name% %acecombat_top_kills_1_value% %acecombat_top_kills_position%")
                    .expect("[console] Alice 1 2");
            // Carol has no record, so a missing position or name shows as — and a missing value as
            // 0.
            s.run("papi parse Carol %acecombat_top_kills_position% %acecombat_top_elo_9_name% %acecombat_top_elo_9_value%")
                    .expect("[console] — — 0");
            // Malformed and unknown placeholders are left exactly as typed.
            s.run("papi parse Alice %acecombat_top_kills_x_name% %acecombat_top_kills% %acecombat_nonsense%")
                    .expect("[console] %acecombat_top_kills_x_name% %acecombat_top_kills% %acecombat_nonsense%");
        }
    }
}
