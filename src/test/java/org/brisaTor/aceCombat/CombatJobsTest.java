/*
 * Drives the plug-in through TestServer with scripted server actions, then checks the lines each
 * action produces and the files the plug-in writes. Each test gets its own temporary folder. The
 * extra strings given to TestServer are config lines, so a test can shorten the tag or switch a
 * feature on. The tests cover tagging and its countdown, command blocking, combat logging, Elo,
 * bypass, the gank limit, smooth mending and auto-save.
 */
package org.brisaTor.aceCombat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The combat jobs, each through the plug-in as the stand-in server loads it. */
class CombatJobsTest {

    @TempDir
    Path dir;

    @Test
    void startsAndSavesEveryPlayerOnStop() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.expect("Configuration loaded.", "WorldGuard custom flag 'enter-in-combat' registered.",
                    "WorldGuard custom flag 'exit-in-combat' registered.", "Forcefield system enabled",
                    "PlaceholderAPI expansion registered successfully!", "AceCombat v1.0 enabled!");
            String config = s.file("config.yml");
            assertTrue(config.contains("max-attackers: 0") && config.contains("/combattag") && config.contains("k-factor: 32"));
            s.run("acecombat").expect("[console] Usage: /acecombat <reload|stats>");
            s.run("join Alice", "join Bob", "quit Bob", "stop").expect("AceCombat disabled. All data saved.");
            assertEquals("Alice", s.playerData("Alice").getString("name", null));
            assertEquals(1000, s.playerData("Bob").getInt("elo", 0));
        }
    }

    @Test
    void hitsAndArrowsTagBothSidesUntilTheCountdownEnds() throws Exception {
        try (TestServer s = new TestServer(dir, "combat:", "  tag-duration: 3")) {
            // Melee hits and arrows both tag the victim and the attacker, and each start is
            // announced only once even after repeated hits.
            s.run("join Alice", "join Bob", "join Carol", "join Dave", "hit Alice Bob 2", "hit Bob Alice 2", "shoot Carol Dave 2");
            for (String name : new String[] {"Alice", "Bob", "Carol", "Dave"}) {
                assertEquals(1, s.count("[" + name + "] ⚔ You are now in combat for 3 seconds!"));
            }
            // With a 3 second tag the action bar shows 3s and then 2s within 45 ticks, and after
            // 95 ticks all four tags have ended.
            s.run("wait 45").expect("[Bob] action bar: ⚔ Combat: 3s", "[Bob] action bar: ⚔ Combat: 2s");
            s.run("wait 50").expect("[Alice] ⚔ You are no longer in combat!", "[Dave] ⚔ You are no longer in combat!");
            s.run("hit Alice Bob 2").expect("[Bob] ⚔ You are now in combat");
            // Hitting or shooting oneself never tags, and neither does damage from a mob, so Eve
            // gets no combat message at all.
            s.run("join Eve", "hit Eve Eve 1", "shoot Eve Eve 1", "hit zombie Eve 1", "shoot skeleton Eve 1", "cmd Eve /combattag")
                    .expect("[Eve] You are not in combat.").expectNot("[Eve] ⚔");
        }
    }

    @Test
    void bossBarCountsDownAndGoesAtTheEnd() throws Exception {
        try (TestServer s = new TestServer(dir, "combat:", "  tag-duration: 2", "  use-boss-bar: true")) {
            // The bar is created on the first task run that shows the tag.
            // CombatTask.cleanupPlayer removes it in the same run that sends the end message.
            s.run("join Alice", "join Bob", "hit Alice Bob", "wait 25").expect("[Bob] boss bar shown: ⚔ Combat: 2s");
            s.run("wait 20").expect("[Bob] boss bar: ⚔ Combat: 1s");
            s.run("wait 20").expect("[Bob] boss bar removed", "[Bob] ⚔ You are no longer in combat!");
        }
    }

    @Test
    void blocksCommandsOutsideTheWhitelistInCombat() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alice", "join Bob", "cmd Bob /spawn").expectNot("You cannot use commands");
            // /spawn is refused only once Bob is tagged. /msg is on the default whitelist and
            // /combattag also stays usable, showing the default 20 second tag.
            s.run("hit Alice Bob", "cmd Bob /spawn").expect("[Bob] You cannot use commands while in combat!");
            s.run("cmd Bob /msg Alice hi", "cmd Bob /combattag").expectNot("You cannot use commands")
                    .expect("[Bob] You are in combat for another 20 seconds.");
        }
    }

    @Test
    void combatLoggingKillsDropsAndCreditsTheDamager() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // Quitting while tagged kills Bob at once: his items drop, the quit is broadcast and
            // recorded under his UUID, and Alice, the damager, is credited with the kill.
            s.run("join Alice", "join Bob", "give Bob diamond_sword", "give Bob diamond_helmet head", "hit Alice Bob 2", "quit Bob")
                    .expect("[world] dropped DIAMOND_SWORD", "[world] dropped DIAMOND_HELMET", "[broadcast] Bob combat logged and died!");
            assertTrue(s.file("combatlog.yml").contains(TestServer.uuid("Bob").toString()));
            s.run("stats Alice").expect("[console] Kills: 1");
            s.run("stats Bob").expect("[console] Deaths: 1");
            // When he rejoins, Bob is told what happened and his inventory is empty. The record is
            // then removed so it cannot be applied twice.
            s.run("join Bob", "wait 6", "inv Bob").expect("[Bob] You combat logged and died!").expectNot("[Bob]   ");
            assertFalse(s.file("combatlog.yml").contains(TestServer.uuid("Bob").toString()));
            // A quit on the death screen counts, but the next ordinary death drops as usual.
            s.run("respawn Bob", "hit Bob Alice 20", "quit Alice", "join Alice", "wait 6", "respawn Alice", "give Alice iron_sword",
                    "fall Alice 20").expect("[Alice] You combat logged and died!", "[world] dropped IRON_SWORD");
        }
    }

    @Test
    void killsMoveEloAndTheCooldownStopsFarming() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // Equal ratings of 1000 with k-factor 32 give an expected score of 0.5, so the change
            // is 32 × 0.5 = 16. Alice goes to 1016 and Bob to 984, and the kill message names the
            // weapon.
            s.run("join Alice", "join Bob", "join Carol", "give Alice diamond_sword hand", "hit Alice Bob 20")
                    .expect("[Alice] ☠", "(+16 ELO)", "[Bob] ☠", "(-16 ELO)", "Diamond Sword").expectNot("[Carol] ☠ (");
            s.run("stats Alice").expect("Kills: 1", "Killstreak: 1", "ELO: 1016");
            s.run("stats Bob").expect("Deaths: 1", "ELO: 984");
            // A second kill of the same victim within the cooldown moves no Elo and counts neither
            // a kill for Alice nor another death for Bob.
            s.run("respawn Bob", "hit Alice Bob 20").expect("(⏳ Cooldown - No ELO)").expectNot("(+", "(-");
            s.run("stats Alice").expect("Kills: 1", "ELO: 1016");
            s.run("stats Bob").expect("Deaths: 1");
            // A fall death with no killer still counts a death but leaves Elo at 1000.
            s.run("fall Carol 20").expect("[Carol] ☠ Carol");
            s.run("stats Carol").expect("Deaths: 1", "ELO: 1000");
        }
    }

    @Test
    void bypassAndCombatTagCommands() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // Bob lacks the bypass permission. With bypass on, Alice's hit tags only Bob and she
            // can still run /spawn. Turning bypass off lets the next hit tag her again.
            s.run("join Alice", "join Bob", "cmd Bob /combatbypass").expect("[Bob] You don't have permission");
            s.run("op Alice", "cmd Alice /combatbypass").expect("[Alice] Combat bypass enabled.");
            s.run("cmd Bob /combattag").expect("[Bob] You are not in combat.");
            s.run("hit Alice Bob", "cmd Alice /spawn", "cmd Alice /combattag", "cmd Bob /combattag")
                    .expect("[Alice] You are not in combat.", "[Bob] You are in combat for another 20 seconds.")
                    .expectNot("[Alice] You cannot use");
            s.run("cmd Alice /combatbypass", "hit Alice Bob", "cmd Alice /combattag")
                    .expect("[Alice] Combat bypass disabled.", "[Alice] You are in combat for another 20 seconds.");
            s.run("combatbypass").expect("[console] Only players can use this command.");
        }
    }

    @Test
    void gankLimitCancelsANewAttackerUntilTheMemoryLapses() throws Exception {
        try (TestServer s = new TestServer(dir, "gank-limit:", "  max-attackers: 1", "  memory-seconds: 1")) {
            // With one attacker allowed, Alice's repeat hits go through, but Bob's first hit on
            // Carol is cancelled and he is told why.
            s.run("join Alice", "join Bob", "join Carol", "hit Alice Carol", "hit Alice Carol", "hit Bob Carol")
                    .expect("[world] hit of Bob on Carol cancelled", "[Bob] ⚠ Gank limit reached! Only 1 players")
                    .expectNot("hit of Alice on Carol cancelled");
            // The memory is measured in real time, hence the sleep. After it lapses, Bob's hit
            // lands.
            Thread.sleep(1100);
            s.run("hit Bob Carol").expectNot("cancelled").expect("[Carol] health 17.0");
        }
    }

    @Test
    void smoothMendingRepairsTheMostDamagedItem() throws Exception {
        try (TestServer s = new TestServer(dir, "smooth-mending:", "  enabled: true")) {
            // Ten xp go to the most damaged mending item first. The helmet's 6 damage costs 3 xp
            // at two durability per xp, which leaves 7 xp, and the boots stay at 5.
            s.run("join Bob", "give Bob diamond_boots damage=5 mending feet", "give Bob diamond_helmet damage=6 mending head", "mend Bob 10")
                    .expect("[Bob]   feet: DIAMOND_BOOTS damage=5 mending", "[Bob]   head: DIAMOND_HELMET mending", "[Bob] orb: 7 xp left");
        }
    }

    @Test
    void autoSaveWritesPlaytimeWithoutAStop() throws Exception {
        try (TestServer s = new TestServer(dir, "database:", "  auto-save-interval: 1")) {
            // With a one second auto-save interval, more than two seconds of real time leave
            // Alice's saved playtime at 2 or more without a stop.
            s.expect("Auto-save enabled every 1 seconds.").run("join Alice");
            Thread.sleep(2100);
            s.run("wait 20");
            assertTrue(s.playerData("Alice").getLong("playtime", 0) >= 2);
        }
    }
}
