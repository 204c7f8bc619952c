import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ampe extends MIDlet {
  MainCanvas screen;
  Display display;
  boolean paused = false;
  Thread gameThread;

  public ampe() {
  }

  // Boot path: read the game.ame settings header, then spin up the canvas.
  // First entry creates the Display + Canvas; on resume just resumes the
  // existing canvas.
  public void startApp() {
    // One-byte buffer reused for each field; values are signed, so a stored byte above 127 reads
    // as negative.
    byte[] header = new byte[1];
    // Sequentially read 17 single-byte fields out of game.ame into GameState,
    // then recompute 'recordSize' from the type sizes.
    try {
      InputStream stream = getClass().getResourceAsStream("/sets/game.ame");
      stream.read(header, 0, 1);
      // Field order in game.ame is fixed; inserting or moving a byte shifts every later setting.
      GameState.totalLevels = header[0];
      stream.read(header, 0, 1);
      GameState.fps = header[0];
      // An fps byte of 0 throws ArithmeticException here, which the catch swallows, leaving every
      // later field at its default.
      GameState.frameDelay = (1000 / GameState.fps);
      stream.read(header, 0, 1);
      GameState.stage = header[0];
      stream.read(header, 0, 1);
      GameState.level = header[0];
      stream.read(header, 0, 1);
      GameState.playerMode = header[0];
      stream.read(header, 0, 1);
      GameState.leftState = header[0];
      stream.read(header, 0, 1);
      GameState.rightState = header[0];
      stream.read(header, 0, 1);
      GameState.upState = header[0];
      stream.read(header, 0, 1);
      GameState.downState = header[0];
      stream.read(header, 0, 1);
      GameState.playerStep = header[0];
      stream.read(header, 0, 1);
      GameState.cameraBounds[0] = header[0];
      stream.read(header, 0, 1);
      GameState.cameraBounds[1] = header[0];
      stream.read(header, 0, 1);
      GameState.cameraBounds[2] = header[0];
      stream.read(header, 0, 1);
      GameState.cameraBounds[3] = header[0];
      stream.read(header, 0, 1);
      GameState.cameraStep = header[0];
      stream.read(header, 0, 1);
      GameState.stateCount = header[0];
      stream.read(header, 0, 1);
      GameState.gotoCount = header[0];
      stream.close();
      // Example with 5 columns and 5 rows: 5*9 + 5*6 + 25 = 100.
      GameState.recordSize = GameState.gotoCount * 9 + GameState.stateCount * 6 + 25;
    } catch (Exception e) {
    }
    // paused is false only on first entry, so the canvas and thread are created once; later calls
    // resume the existing canvas.
    if (!paused) {
      display = Display.getDisplay(this);
      screen = new MainCanvas(display);

      screen.setMidlet(this);
      gameThread = new Thread(screen);
      screen.setThread(gameThread);
      // The game thread runs at maximum priority and stops only when the canvas sees
      // exitRequested.
      gameThread.setPriority(Thread.MAX_PRIORITY);
      gameThread.start();
    } else {
      screen.resume();
      paused = false;
    }
  }

  // Pause the canvas and remember we are paused.
  public void pauseApp() {
    screen.pause();
    paused = true;
  }

  // Signal the game loop to exit.
  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    screen.exitRequested = true;
  }
}
