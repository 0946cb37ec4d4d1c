/*
 * Checks the rules directly on plug-in objects reached through TestServer.plugin(), with config
 * lines setting the numbers. The rules cover Elo limits, kill and death bookkeeping, playtime
 * formatting and ranks, the command whitelist, config fallbacks and the tag countdown. The
 * PlayerStats test builds its object by hand and needs no server.
 */
package org.brisaTor.aceCombat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.boss.BarColor;
import org.brisaTor.aceCombat.combat.CombatManager;
import org.brisaTor.aceCombat.config.ConfigManager;
import org.brisaTor.aceCombat.stats.EloCalculator;
import org.brisaTor.aceCombat.stats.PlayerStats;
import org.brisaTor.aceCombat.stats.StatsManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on, through the parts of a running plug-in. */
class RulesTest {

    @TempDir
    Path dir;

    @Test
    void eloFollowsTheExpectedScoreWithinTheClampWithTheSign() throws Exception {
        try (TestServer s = new TestServer(dir, "elo:", "  k-factor: 100", "  min-change: 5", "  max-change: 40")) {
            EloCalculator elo = TestServer.plugin().getEloCalculator();
            // At 1400 against 1000 the winner's expected score is 1 / (1 + 10^-1) ≈ 0.909, so the
            // change is 100 × 0.091 ≈ 9, which lies between 5 and 40 and is mirrored for the
            // loser.
            assertArrayEquals(new int[] {9, -9}, elo.calculateDuelChanges(1400, 1000));
            // Equal ratings would give 50, which is cut to the maximum of 40. A loss at 1000
            // against 2000 would be about -0.3, which is raised to the minimum of 5 and keeps its
            // minus sign.
            assertEquals(40, elo.calculateChange(1000, 1000, true));
            assertEquals(-5, elo.calculateChange(1000, 2000, false));
        }
        try (TestServer s = new TestServer(dir.resolve("off"), "elo:", "  enabled: false")) {
            assertEquals(0, TestServer.plugin().getEloCalculator().calculateChange(1000, 1400, true));
            s.run("join Alice", "join Bob", "hit Alice Bob 20").expectNot("ELO)");
            s.run("stats Alice").expect("Kills: 1", "ELO: 1000");
        }
    }

    @Test
    void playerStatsKeepTheBestStreakRoundTheKdrAndAddSessions() throws Exception {
        PlayerStats stats = new PlayerStats(UUID.randomUUID(), "Alice");
        // Seven kills are followed by three deaths that reset the streak, then one more kill. The
        // streak is 1, the best stays 7, and 8 / 3 = 2.666… shows as 2.67.
        for (int i = 0; i < 7; i++) stats.incrementKills();
        for (int i = 0; i < 3; i++) stats.incrementDeaths();
        stats.incrementKills();
        assertEquals(1, stats.getKillstreak());
        assertEquals(7, stats.getBestKillstreak());
        assertEquals(2.67, stats.getKdr());
        // With no deaths the ratio is the kill count, 8.0.
        stats.setDeaths(0);
        assertEquals(8.0, stats.getKdr());
        stats.setPlaytime(100);
        // A session just over a second long adds one whole second, and after endSession further
        // waiting adds nothing.
        stats.startSession();
        Thread.sleep(1050);
        stats.endSession();
        assertEquals(101, stats.getPlaytime());
        Thread.sleep(1000);
        assertEquals(101, stats.getPlaytime());
    }

    @Test
    void statsManagerFormatsPlaytimeAndRanksPlayers() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            StatsManager stats = TestServer.plugin().getStatsManager();
            // Seconds are dropped once hours are shown: 3661 is 1h 1m 1s but prints as 1h 1m.
            assertEquals("59s", stats.formatPlaytime(59));
            assertEquals("1m 1s", stats.formatPlaytime(61));
            assertEquals("1h 1m", stats.formatPlaytime(3661));
            assertEquals("1d 1h 1m", stats.formatPlaytime(90061));
            s.run("join Alice", "join Bob", "join Carol", "stats edit Bob kills set 5", "stats edit Carol kills set 3", "wait 300");
            // Bob with 5 kills ranks 1, Carol with 3 ranks 2 and Alice with 0 ranks 3. The stat
            // name ignores case, an unknown stat gives -1, and position 4 among three players
            // gives null.
            assertEquals(1, stats.getPlayerRank("kills", TestServer.uuid("Bob")));
            assertEquals(3, stats.getPlayerRank("KILLS", TestServer.uuid("Alice")));
            assertEquals(-1, stats.getPlayerRank("wins", TestServer.uuid("Alice")));
            assertEquals("Carol", stats.getTopPlayer("kills", 2).getPlayerName());
            assertNull(stats.getTopPlayer("kills", 4));
        }
    }

    @Test
    void commandWhitelistMatchesWholeWordsWhateverTheCase() throws Exception {
        try (TestServer s = new TestServer(dir, "command-blocking:", "  whitelist:", "    - ' /Home '", "    - spawn")) {
            // Entries are trimmed and compared without regard to case, and arguments are ignored,
            // so /HOME bed matches /home. The entry spawn, written without a slash, still allows
            // /spawn.
            s.run("join Alice", "join Bob", "hit Alice Bob", "cmd Bob /HOME bed", "cmd Bob /spawn").expectNot("You cannot use");
            // Only whole words match, so /homes and /spawnpoint are blocked, and so is /msg once
            // this list replaces the defaults.
            for (String blocked : List.of("/homes", "/spawnpoint", "/msg Alice hi")) {
                s.run("cmd Bob " + blocked).expect("[Bob] You cannot use commands while in combat!");
            }
        }
    }

    @Test
    void configFallsBackOnBadValuesAndEmptyLists() throws Exception {
        try (TestServer s = new TestServer(dir, "combat:", "  boss-bar:", "    color: MAUVE", "command-blocking:", "  whitelist: []",
                "forcefield:", "  barrier:", "    material: CHEESE", "custom-death-messages:", "  with-killer: []")) {
            // Unknown enum names fall back to RED and RED_STAINED_GLASS with a warning, and empty
            // lists fall back to the built-in defaults.
            s.expect("Invalid boss bar color in config, using RED.", "Invalid barrier material: CHEESE. Using RED_STAINED_GLASS.");
            ConfigManager config = TestServer.plugin().getConfigManager();
            assertEquals(BarColor.RED, config.getBossBarColor());
            assertEquals(Material.RED_STAINED_GLASS, config.getBarrierMaterial());
            assertEquals(List.of("/msg", "/r", "/reply", "/tell", "/whisper", "/teammsg", "/gc"), config.getWhitelistedCommands());
            assertEquals(3, config.getDeathMessagesWithKiller().size());
            assertTrue(s.file("config.yml").contains("tag-duration: 20"));
        }
    }

    @Test
    void tagsExpireByTheCheckIntervalAndBypassSkipsTagging() throws Exception {
        try (TestServer s = new TestServer(dir, "combat:", "  tag-duration: 1", "performance:", "  check-interval: 10")) {
            CombatManager combat = TestServer.plugin().getCombatManager();
            UUID a = UUID.randomUUID();
            UUID b = UUID.randomUUID();
            combat.tag(a, b);
            // One second is 20 ticks and each tickAll removes the 10 tick interval. The first call
            // leaves 10 ticks, and the second ends the tag and returns a.
            assertEquals(List.of(), combat.tickAll());
            assertEquals(b, combat.getDamager(a));
            assertEquals(List.of(a), combat.tickAll());
            assertFalse(combat.isInCombat(a));
            // toggleBypass returns the new state, and while bypass is on, tag leaves b untagged.
            assertTrue(combat.toggleBypass(b));
            combat.tag(b, a);
            assertFalse(combat.isInCombat(b));
            assertFalse(combat.toggleBypass(b));
            combat.tag(b, a);
            assertTrue(combat.isInCombat(b));
        }
    }
}
