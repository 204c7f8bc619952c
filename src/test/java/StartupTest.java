/*
 * Starts the game with Phone.start and checks the loaded settings and object type tables against
 * fixed values. It then waits through the splash sequence. The splash count first goes from 0 to 1
 * while screenStep stays 2, and then screenStep falls to 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartupTest {

    @Test
    public void settingsAndObjectTypesLoadThenSplashesLeadToTitle() {
        Phone.start();
        assertEquals(2, GameState.totalLevels);
        assertEquals(20, GameState.fps);
        assertEquals(50, GameState.frameDelay);
        assertEquals(1, GameState.level);
        assertEquals(1, GameState.playerMode);
        assertEquals(0, GameState.idleState);
        // The four direction states are compared as one array, so a failure shows all four values
        // together.
        assertArrayEquals(new int[] {1, 2, 3, 4}, new int[] {GameState.leftState, GameState.rightState, GameState.upState, GameState.downState});
        assertEquals(5, GameState.stateCount);
        assertEquals(5, GameState.gotoCount);
        assertEquals(100, GameState.recordSize);

        LevelData player = GameState.world.types[0];
        assertEquals(0, player.spriteId);
        // Only the bit with value 4 of flags is checked, so the player type may also have other
        // bits set.
        assertEquals(4, player.flags & 4);
        assertEquals(1, player.role);
        LevelData enemy = GameState.world.types[2];
        assertEquals(1, enemy.spriteId);
        assertEquals(3, enemy.gotos[0].target);
        assertEquals(3, enemy.gotos[0].gotoGroup);
        assertEquals(4, enemy.gotos[1].target);
        // The enemy type's third goto slot is expected to be empty, and type slot 7 is expected to
        // have no type loaded.
        assertNull(enemy.gotos[2]);
        assertNull(GameState.world.types[7]);

        assertEquals(2, GameState.screenStep);
        assertEquals(0, GameState.spriteSet.splashCount);
        Phone.waitFor(() -> GameState.spriteSet.splashCount == 1, 5000);
        assertEquals(2, GameState.screenStep);
        Phone.waitFor(() -> GameState.screenStep == 0, 5000);
        assertFalse(GameState.input.started);
        assertTrue(GameState.spriteSet.letterboxed);
    }
}
