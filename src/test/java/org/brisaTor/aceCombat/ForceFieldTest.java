/*
 * Checks the WorldGuard barrier using regions made with rg commands on TestServer. Tagged players
 * are stopped at borders flagged deny and untagged players pass. The barrier blocks refuse
 * interaction, and a tagged player inside a region they may not enter takes damage. The border
 * search returns the expected face and corner normals. The last test starts without WorldGuard to
 * show that tagging and command blocking still work.
 */
package org.brisaTor.aceCombat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.brisaTor.aceCombat.forcefield.WorldGuardBridge;
import org.brisaTor.aceCombat.forcefield.WorldGuardBridge.BorderInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WorldGuard force fields, with regions made through the stand-in's rg commands. */
class ForceFieldTest {

    @TempDir
    Path dir;

    @Test
    void taggedPlayersCannotCrossDeniedBordersAndFreePlayersCan() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // safe spans x 10 to 30 and may not be entered in combat, while arena spans x -60 to
            // -40 and may not be left in combat.
            s.run("rg define safe 10 60 -10 30 80 10", "rg flag safe enter-in-combat deny",
                    "rg define arena -60 0 -10 -40 200 10", "rg flag arena exit-in-combat deny")
                    .expect("Region flag enter-in-combat set on 'safe' to deny.", "Region flag exit-in-combat set on 'arena' to deny.");
            s.run("join Alice", "join Bob", "join Carol", "hit Bob Alice 1").expect("[Alice] client blocks: ", " set to RED_STAINED_GLASS");
            // Alice, tagged as the victim, can walk to x 9, but the step to x 10, inside safe, is
            // cancelled and leaves her at 9.
            s.run("move Alice 5 64 0", "move Alice 9 64 0", "move Alice 10 64 0")
                    .expect("[Alice] action bar: ⚠ Cannot enter this region while in combat!",
                            "[Alice] move to 10.0 64.0 0.0 cancelled, at 9.0 64.0 0.0");
            // Only the barrier position is guarded, so a block elsewhere breaks as usual.
            s.run("break Alice 10 65 0", "punch Alice 10 65 0", "place Alice 10 65 0", "break Alice 0 63 0")
                    .expect("break at 10 65 0 cancelled", "punch at 10 65 0 cancelled", "place at 10 65 0 cancelled",
                            "[Alice] break at 0 63 0: now AIR");
            s.run("use Alice 10 65 0").expect("[Alice] title: ⚠ Stop interacting with the barrier! | ⚠ Stop! You cannot break the barrier!",
                    "[Alice] effect SLOWNESS level 5 for 100 ticks", "[Alice] use at 10 65 0 cancelled");
            // Carol was never tagged, so she can walk or teleport into safe.
            s.run("move Carol 10 64 0", "move Carol 20 64 0", "tp Carol 25 64 0").expectNot("cancelled");

            s.run("join Dave", "join Eve", "tp Dave -50 64 0", "tp Eve -50 64 2", "hit Eve Dave 1", "move Dave -39 64 0", "tp Dave 0 64 0")
                    .expect("[Dave] action bar: ⚠ Cannot leave this region while in combat!",
                            "[Dave] move to -39.0 64.0 0.0 cancelled", "[Dave] teleport to 0.0 64.0 0.0 cancelled");

            // A command teleport puts Bob inside safe while he is tagged. 45 ticks hold two full
            // 20 tick steps of the damage counter, so two applications of the region damage take
            // him to 14.
            s.run("tp Bob 20 64 0 COMMAND", "wait 45")
                    .expect("[Bob] ⚠ You are taking damage for being inside a restricted region while in combat!", "[Bob] health 14.0");
        }
    }

    @Test
    void borderSearchGivesFaceAndCornerNormals() throws Exception {
        try (TestServer s = new TestServer(dir, "forcefield:", "  barrier:", "    wall-width: 6")) {
            s.run("rg define safe 10 60 -10 30 80 10", "rg flag safe enter-in-combat deny", "join Alice");
            WorldGuardBridge bridge = TestServer.plugin().getWorldGuardBridge();
            Player alice = Bukkit.getPlayerExact("Alice");
            World world = alice.getWorld();

            // At x 5 the nearest denied face is the block at x 10, whose centre is 10.5, and the
            // normal points back toward the player along -x.
            BorderInfo face = bridge.findNearestBorderInfo(alice, new Location(world, 5, 64, 0), 16);
            assertEquals(10.5, face.borderBlock.getX());
            assertEquals(-1.0, face.normalDx);
            assertEquals(0.0, face.normalDz);
            assertFalse(face.isCorner);

            // Within the snap distance of the Z edge the normal turns diagonal.
            BorderInfo corner = bridge.findNearestBorderInfo(alice, new Location(world, 5, 64, -9), 16);
            // Both parts of the diagonal equal -√0.5, so the normal still has length 1.
            assertTrue(corner.isCorner);
            assertEquals(-Math.sqrt(0.5), corner.normalDx, 1e-9);
            assertEquals(-Math.sqrt(0.5), corner.normalDz, 1e-9);

            // At x -20 the border is 30.5 blocks away, beyond the 16 block search, so no info is
            // returned.
            assertNull(bridge.findNearestBorderInfo(alice, new Location(world, -20, 64, 0), 16));

            // From inside the region the same face is found, with the normal still pointing out
            // along -x.
            BorderInfo inside = bridge.findNearestBorderFromInside(alice, new Location(world, 12, 70, 0));
            assertEquals(10.5, inside.borderBlock.getX());
            assertEquals(-1.0, inside.normalDx);
        }
    }

    @Test
    void withoutWorldGuardTheRestStillWorks() throws Exception {
        try (TestServer s = new TestServer(dir, false)) {
            s.expect("WorldGuard not found. Forcefield disabled.").expectNot("flag");
            s.run("join Alice", "join Bob", "hit Alice Bob", "move Bob 20 64 0", "cmd Bob /spawn")
                    .expect("[Bob] You cannot use commands while in combat!").expectNot("cancelled", "client blocks");
        }
    }
}
