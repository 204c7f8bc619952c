/*
 * Plays one game of level 0 through the running MIDlet. The tests run in name order, and each
 * starts from the state the previous one left: a starts the game, the later tests drive play, and
 * g ends it with the last life. Scenes are set inside Phone.whilePaused, so the game loop does not
 * move actors while a test rewrites them. Group 0, slot 0 is the player. The tests find enemies,
 * shots, pick-ups and explosions by their group and type id.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One game of level 0, played through the real MIDlet; the last test ends it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    @BeforeClass
    public static void start() {
        Phone.startAtMenu();
    }

    /**
     * Counts the active actors of one type in one sprite group, skipping slots that hold null.
     */
    static int countActive(int group, int type) {
        int count = 0;
        for (Actor actor : GameState.world.sprites[group]) {
            if (actor != null && actor.active != 0 && actor.typeId == type) {
                count++;
            }
        }
        return count;
    }

    // Clears all but the player and stops the timeline, so a test sets its own scene.
    static void clearScene() {
        GameState.soundEnabled = false;
        // Group 0, the player, is left as it is. Sound stays off until test f turns it back on.
        for (int group = 1; group < 6; group++) {
            for (Actor actor : GameState.world.sprites[group]) {
                actor.active = 0;
            }
        }
    }

    @Test
    public void a_newGameLoadsTheLevelBehindTheBar() {
        Phone.choose(0);
        Phone.waitFor(() -> GameState.gameOver, 5000);
        // After loading: a score base of 100, the global script loaded, the 48-column map of level
        // 0, and sprite group 2 in while group 6 is not.
        assertEquals(100, GameState.scoreBase);
        assertTrue(GameState.hud.globalScript.isLoaded());
        assertEquals(48, GameState.renderer.tileMap[0].length);
        assertTrue(GameState.world.cache.loadedFlags[2]);
        assertFalse(GameState.world.cache.loadedFlags[6]);
        // FIRE leaves the loading screen for play, which is screen step 1.
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameState.screenStep == 1, 2000);
        assertFalse(GameState.levelDone);
    }

    @Test
    public void b_playerSlidesInThenMovesAndShowsEachDirection() {
        // The player's start x in 1/16 pixel is half the view plus 48 pixels, negated. With a
        // 128-pixel view that is -(64 + 48) * 16 = -1792, and the slide-in ends 1260 further
        // right, at -532.
        int start = -(GameState.viewWidth / 2 + 48) * 16;
        Phone.waitFor(() -> GameState.lastEvent == 0, 5000);
        assertEquals(start + 1260, Phone.player().position[0]);
        Phone.whilePaused(GameTest::clearScene);
        int cameraX = Level.originX;
        // NUM8 and NUM2 act like DOWN and UP. The expected states show that even ones (right,
        // down) move toward larger x or y and odd ones toward smaller.
        int[] keys = {Phone.RIGHT, Phone.LEFT, Phone.UP, Phone.NUM8, Phone.NUM2, Phone.DOWN};
        int[] states = {2, 1, 3, 4, 3, 4};
        for (int i = 0; i < keys.length; i++) {
            int x = Phone.player().position[0];
            int y = Phone.player().position[1];
            GameState.spriteSet.keyPressed(keys[i]);
            // The key is held 300 ms so its state shows while it is down; the move is measured
            // after release.
            Phone.sleep(300);
            assertEquals(states[i], Phone.player().stateIndex);
            GameState.spriteSet.keyReleased(keys[i]);
            Phone.sleep(100);
            int moved = i < 2 ? Phone.player().position[0] - x : Phone.player().position[1] - y;
            assertEquals(states[i] % 2 == 0, moved > 0);
            assertNotEquals(0, moved);
        }
        assertEquals(0, Phone.player().stateIndex);
        // Meanwhile, play has scrolled the camera to the right.
        assertTrue(Level.originX > cameraX);
    }

    @Test
    public void c_shotsDestroyAnEnemyWithAnExplosionAndScore() {
        int score = GameState.scoreUnit;
        Phone.whilePaused(() -> {
            clearScene();
            // A type 2 enemy 50 units right of the player, at its height. No key is pressed: the
            // test waits for a type 3 explosion in group 4, then expects the enemy gone and 10
            // points scored.
            GameState.world.spawnUnit(2, 3, 0, (Phone.player().position[0] >> 4) + 50, Phone.player().position[1] >> 4, 96);
        });
        Phone.waitFor(() -> countActive(4, 3) > 0, 3000);
        assertEquals(0, countActive(1, 2));
        assertEquals(score + 10, GameState.scoreUnit);
    }

    @Test
    public void d_aPickUpAddsScoreAndGoes() {
        int score = GameState.scoreUnit;
        Phone.whilePaused(() -> {
            clearScene();
            // A type 5 pick-up placed on the player is worth 25 and leaves group 3.
            GameState.world.spawnUnit(5, 0, 0, Phone.player().position[0] >> 4, Phone.player().position[1] >> 4, 0);
        });
        Phone.waitFor(() -> GameState.scoreUnit == score + 25, 2000);
        assertEquals(0, countActive(3, 5));
    }

    @Test
    public void e_aWallStopsThePlayerAndAPitCostsALife() {
        // lastY 1 means the player is not blinking after a lost life.
        Phone.waitFor(() -> GameState.lastY == 1, 5000);
        int[] cell = new int[2];
        Phone.whilePaused(() -> {
            clearScene();
            // Camera speed 0 holds the map still, so the player's cell stays the one found here.
            GameState.renderer.motion.speed = 0;
            Phone.player().tileAtPosition();
            cell[0] = Actor.tileX / 16;
            cell[1] = Actor.tileY / 16;
            for (int row = cell[1] - 1; row <= cell[1] + 1; row++) {
                // Cell id 1 in the column right of the player, over its row and the rows above and
                // below, forms the wall.
                GameState.renderer.tileMap[row][cell[0] + 1] = 1;
            }
        });
        Phone.hold(Phone.RIGHT, 600);
        int lives = GameState.lives;
        Phone.whilePaused(() -> {
            Phone.player().tileAtPosition();
            // After 600 ms of RIGHT, the player is still in the same column.
            assertEquals(cell[0], Actor.tileX / 16);
            // Cell id 2 under the player is the pit. The cell is set back to 0 after a life is
            // lost, so later tests play on open map.
            GameState.renderer.tileMap[cell[1]][cell[0]] = 2;
        });
        Phone.waitFor(() -> GameState.lives == lives - 1, 2000);
        Phone.whilePaused(() -> GameState.renderer.tileMap[cell[1]][cell[0]] = 0);
    }

    @Test
    public void f_pauseResumeAndTheHostsPauseStopAndRestartTheGame() {
        GameState.soundEnabled = true;
        Phone.press(Phone.RIGHT_SOFT);
        // The right soft key toggles pause: paused, it holds prevCommand; running, it holds
        // nextCommand. lastSlot, the frame count the timeline reads, stands still while paused.
        assertSame(GameState.spriteSet.prevCommand, GameState.spriteSet.rightKey);
        int frame = GameState.lastSlot;
        Phone.sleep(300);
        assertEquals(frame, GameState.lastSlot);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(GameState.spriteSet.nextCommand, GameState.spriteSet.rightKey);
        Phone.waitFor(() -> GameState.lastSlot > frame, 1000);

        // Both the canvas hide/show calls and the MIDlet's pauseApp/startApp pause and resume, and
        // the game stays on screen step 1.
        GameState.spriteSet.hideNotify();
        assertTrue(GameState.spriteSet.paused);
        GameState.spriteSet.showNotify();
        assertFalse(GameState.spriteSet.paused);
        GameState.spriteSet.midlet.pauseApp();
        assertTrue(GameState.spriteSet.paused);
        GameState.spriteSet.midlet.startApp();
        assertFalse(GameState.spriteSet.paused);
        assertEquals(1, GameState.screenStep);
    }

    @Test
    public void g_hitsCostHitPointsThenLivesThenTheGame() {
        Phone.waitFor(() -> GameState.lastY == 1, 5000);
        int hitPoints = Phone.player().hitPoints;
        Phone.whilePaused(() -> {
            clearScene();
            GameState.world.spawnUnit(4, 0, 0, Phone.player().position[0] >> 4, Phone.player().position[1] >> 4, 0);
        });
        // An enemy shot (type 4) placed on the player costs one hit point.
        Phone.waitFor(() -> Phone.player().hitPoints == hitPoints - 1, 1000);

        int lives = GameState.lives;
        Phone.whilePaused(() -> {
            // At one hit point, touching an enemy costs a life instead. lastY falls to 0, and the
            // player stays active with its full hit points back.
            Phone.player().hitPoints = 1;
            GameState.world.spawnUnit(2, 3, 0, Phone.player().position[0] >> 4, Phone.player().position[1] >> 4, 0);
        });
        Phone.waitFor(() -> GameState.lives == lives - 1, 1000);
        assertEquals(0, GameState.lastY);
        assertEquals(1, Phone.player().active);
        assertEquals(hitPoints, Phone.player().hitPoints);

        Phone.waitFor(() -> GameState.lastY == 1, 5000);
        Phone.whilePaused(() -> {
            clearScene();
            GameState.lives = 1;
            Phone.player().hitPoints = 1;
            // With the last life and hit point gone, the game returns to screen step 0 and opens
            // name entry.
            GameState.world.spawnUnit(4, 0, 0, Phone.player().position[0] >> 4, Phone.player().position[1] >> 4, 0);
        });
        Phone.waitFor(() -> GameState.screenStep == 0, 1000);
        Phone.waitFor(() -> GameState.input.state == 4, 1000);
    }
}
