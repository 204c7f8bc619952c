/*
 * Plays to the end of level 0 and then of level 1 by jumping the spawn timeline, checking the
 * level swap and the return to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelsTest {

    // Jumps the timeline to just before its last entry, the level's end.
    static void skipToEnd() {
        Phone.whilePaused(() -> {
            Timer timeline = GameState.loader;
            // The last entry ends the level. Setting lastSlot one frame before that entry's frame
            // lets the next frame spawn it: with 24 entries, next becomes 23, and an entry frame
            // of 300 gives lastSlot 299.
            timeline.next = timeline.entries.length / 8 - 1;
            GameState.lastSlot = ((timeline.entries[timeline.next * 8] & 0xff) << 8 | (timeline.entries[timeline.next * 8 + 1] & 0xff)) - 1;
        });
    }

    @Test
    public void theEndOfLevelZeroLoadsLevelOneAndItsEndReturnsToTheMenu() {
        Phone.startAtMenu();
        Phone.startGame();
        skipToEnd();
        Phone.waitFor(() -> GameState.loadRequested, 1000);
        Phone.waitFor(() -> GameState.levelIndex == 1 && GameState.gameOver, 5000);
        assertEquals(56, GameState.renderer.tileMap[0].length);
        assertTrue(GameState.world.cache.loadedFlags[6]);
        assertFalse(GameState.world.cache.loadedFlags[2]);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameState.screenStep == 1, 2000);

        skipToEnd();
        Phone.waitFor(() -> GameState.screenStep == 0, 5000);
        assertEquals(0, GameState.levelIndex);
        assertFalse(GameState.levelDone);
        assertSame(GameState.spriteSet.gameCommand, GameState.spriteSet.leftKey);
    }
}
