/*
 * Drives the menu of one MIDlet through its entries in name order. The tests share the selection
 * and the state, so each relies on where the last one left them. From the title, FIRE opens the
 * menu on state 1 with entry 0 selected.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One MIDlet for the class; each test starts and ends on the main menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() {
        Phone.startAtTitle();
        assertFalse(GameState.input.started);
        Phone.press(Phone.FIRE);
        assertTrue(GameState.input.started);
        assertEquals(1, GameState.input.state);
    }

    @Test
    public void a_upAndDownWrapAroundTheFourEntries() {
        assertEquals(0, GameState.input.selected);
        Phone.press(Phone.UP);
        // (0 + 3) % 4 = 3, so UP from the top wraps to Exit. Two DOWNs from 3 then give 0 and 1.
        assertEquals(3, GameState.input.selected);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(1, GameState.input.selected);
        // NUM8 and NUM2 step the selection like DOWN and UP.
        Phone.press(Phone.NUM8);
        assertEquals(2, GameState.input.selected);
        Phone.press(Phone.NUM2);
        assertEquals(1, GameState.input.selected);
    }

    @Test
    public void b_difficultyCyclesNormalHardEasy() {
        // The selection is already 1 from the last test, so choose presses FIRE without any DOWN.
        Phone.choose(1);
        assertEquals(1, GameState.difficulty);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameState.difficulty);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.difficulty);
        assertEquals(1, GameState.input.state);
    }

    @Test
    public void c_topScoresShowsBothPagesWithBackThenReturns() {
        Phone.choose(2);
        assertEquals(2, GameState.input.state);
        // The right soft key turns the page. FIRE on page 2 leaves the table and takes Back off
        // the right key.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, GameState.input.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, GameState.input.state);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.input.state);
        assertNull(GameState.spriteSet.rightKey);
    }

    @Test
    public void d_aQualifyingScoreLeadsToNameEntryAndIsStored() {
        GameState.scoreUnit = 7;
        GameState.levelIndex = 1;
        // Ends a run with 7 score units at level index 1; the test expects this to reach name
        // entry.
        GameState.textScreen.resetGame();
        Phone.waitFor(() -> GameState.input.state == 4, 2000);
        // UP gives B. RIGHT adds an A, and DOWN wraps it to Z. Two RIGHTs add two A's, and UP
        // makes the last one B. LEFT moves back to index 2.
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT);
        assertEquals("BZAB", GameState.input.nameBuffer.toString());
        assertEquals(2, GameState.input.nameCursor);
        Phone.press(Phone.FIRE);
        assertNull(GameState.input.nameBuffer);
        assertEquals(2, GameState.input.state);
        // A new ScoreTable reads the saved table back: the name, a score of 150 per unit, and
        // difficulties[0] of 1.
        ScoreTable stored = new ScoreTable();
        assertEquals("BZAB", stored.names[0]);
        assertEquals(7 * 150, stored.scores[0]);
        assertEquals(1, stored.difficulties[0]);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.input.state);
    }

    @Test
    public void e_newGameLoadsLevelZeroAndTheMenuSoftKeyReturns() {
        GameState.lives = 1;
        GameState.scoreUnit = 9;
        // From selection 2, choose presses DOWN to 3 and wraps to 0. The new game resets lives to
        // 3 and the score to 0, and puts up the in-game soft keys.
        Phone.choose(0);
        assertTrue(GameState.levelDone);
        assertEquals(3, GameState.lives);
        assertEquals(0, GameState.scoreUnit);
        assertSame(GameState.spriteSet.startCommand, GameState.spriteSet.leftKey);
        assertSame(GameState.spriteSet.nextCommand, GameState.spriteSet.rightKey);
        Phone.waitFor(() -> GameState.gameOver, 5000);
        assertEquals(0, GameState.levelIndex);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameState.screenStep == 1, 2000);
        assertFalse(GameState.levelDone);
        // The left soft key returns from play to the menu, with gameCommand back on it.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, GameState.screenStep);
        assertEquals(1, GameState.input.state);
        assertSame(GameState.spriteSet.gameCommand, GameState.spriteSet.leftKey);
    }

    @Test
    public void f_exitEndsTheMidlet() {
        // Entry 3 is Exit; the end of the MIDlet's thread shows that it shut down.
        Phone.choose(3);
        Phone.waitFor(() -> !GameState.spriteSet.thread.isAlive(), 3000);
    }
}
