import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in this JVM on MicroEmulator's headless host (one MIDlet per test class:
 * Surefire gives each class its own JVM) and presses its keys.
 */
class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, NUM2 = 50, NUM8 = 56;

    static void start() {
        Headless.main(new String[] {"--quiet", "--usesystemclassloader", "ampe"});
        waitFor(() -> GameState.spriteSet != null && !GameState.spriteSet.firstPaint, 10000);
    }

    // Past the splash screens (at a quicker frame clock), on the title screen.
    static void startAtTitle() {
        start();
        // The quick clock only covers the splash screens; 50 is restored before any test times its
        // key presses.
        GameState.frameDelay = 5;
        waitFor(() -> GameState.screenStep == 0, 10000);
        GameState.frameDelay = 50;
    }

    // From the title screen to the main menu.
    static void startAtMenu() {
        startAtTitle();
        press(FIRE);
        waitFor(() -> GameState.input.state == 1, 2000);
    }

    // Moves the main menu's selection to an entry and chooses it.
    static void choose(int entry) {
        // entry must be 0..3. DOWN wraps every four entries, so any other value is never reached.
        while (GameState.input.selected != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    // New game from the main menu, through the loading screen, into level 0.
    static void startGame() {
        choose(0);
        waitFor(() -> GameState.gameOver, 5000);
        press(FIRE);
        waitFor(() -> GameState.screenStep == 1, 2000);
    }

    // Runs a change to the game while the Pause soft key holds the game loop.
    static void whilePaused(Runnable change) {
        // press already waits 180 ms; 150 more gives the loop time to stop before the change runs.
        press(RIGHT_SOFT);
        sleep(150);
        change.run();
        press(RIGHT_SOFT);
    }

    static Actor player() {
        return GameState.world.sprites[0][0];
    }

    static void hold(int key, long millis) {
        GameState.spriteSet.keyPressed(key);
        sleep(millis);
        GameState.spriteSet.keyReleased(key);
        sleep(60);
    }

    static void press(int key) {
        GameState.spriteSet.keyPressed(key);
        // Held 120 ms so the loop sees the key flag in at least one frame; 60 ms after release
        // before the next key.
        sleep(120);
        GameState.spriteSet.keyReleased(key);
        sleep(60);
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
