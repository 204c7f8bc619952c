import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Level loading and text screen; most hooks are empty here.
public class TextScreen {
  String[] texts = new String[50];
  int itemIndex;
  int pageCount;
  int stepCount = 0;
  String label1 = "1p";
  String label2 = "L:";
  int textOffset = 0;
  int tileX, tileY, tileSize;
  int charIndex = 0;
  boolean shown = false;

  public TextScreen() {
    GameState.textScreen = this;
    GameState.hud.loadObjects();
    GameState.world.loadObjects();
    onEnter();
    GameState.scoreBase = 0;
    stepCount = 0;
    try {
      DataInputStream in = null;
      int i = 0;
      in = new DataInputStream(getClass().getResourceAsStream("/sets/text.ame"));
      // Strings go to the even slots only.
      for (i = 0; i < texts.length; i += 2) {
        texts[i] = in.readUTF();
      }
      in.close();
    } catch (Exception e) {
    }
  }

  // Loading state machine: each call advances stepCount, loads one
  // resource (scene reset, level pool, HUD script, renderer map, etc.) and
  // returns the progress increment for the loading bar. After the 5th
  // step, starts the level once it is ready.
  public int advanceStage(int levelNumber) {
    // stepCount persists across calls and is reset to 0 only in nextLevel and the constructor, so
    // each load sequence starts from step 1.
    stepCount += 1;
    if (stepCount == 1) {
      GameState.world.resetAll();
      System.gc();
      // Returned increments for steps 1-6 sum to 100 (5+40+10+15+25+5), one full loading bar.
      return 5;
    } else if (stepCount == 2) {
      GameState.world.cache.updateFrames(levelNumber);
      return 40;
    } else if (stepCount == 3) {
      GameState.hud.loadScript("level" + levelNumber + ".ame");
      return 10;
    } else if (stepCount == 4) {
      GameState.renderer.loadMap("level" + levelNumber + ".map");
      return 15;
    } else if (stepCount == 5) {
      GameState.loader.loadFile("adder" + levelNumber + ".ame");
      return 25;
    } else if (stepCount > 5) {
      // gameOver stays true each tick until fireHeld is set elsewhere, holding the game idle
      // while waiting.
      GameState.gameOver = true;
      if (GameState.fireHeld) {
        GameState.fireHeld = false;
        GameState.gameOver = false;
        System.gc();
        GameState.hud.globalScript.runOnTarget(GameState.renderer.animator, GameState.renderer.motion);
        GameState.renderer.motion.update();
        onTick(levelNumber);
        GameState.levelDone = false;
        GameState.screenStep = 1;
        GameState.lastSlot = 0;
        GameState.menuScreen.resetOrLoseLife(false);
        resetState(GameState.levelIndex);
      }
      // Only the first waiting step returns progress; later waiting steps return 0 so the bar does
      // not pass 100.
      if (stepCount == 6) {
        return 5;
      }
    }
    return 0;
  }

  public void markReady() {
    GameState.loadRequested = true;
    // charCount is one past the last used slot index.
    GameState.charCount = GameState.lastSlot + 1;
  }

  public void nextLevel() {
    GameState.levelDone = true;
    GameState.scoreBase = 0;
    stepCount = 0;
    GameState.levelIndex += 1;
    GameState.loadRequested = false;
    // Equality check: levelIndex is a byte incremented by one, so reaching totalLevels returns to
    // the title.
    if (GameState.levelIndex == GameState.totalLevels) {
      resetGame();
    }
  }

  // Reset to title screen: swap the soft keys, start name entry if the score
  // qualifies, clear all live game flags / levelIndex, load the title image
  // if missing.
  public void resetGame() {
    GameState.spriteSet.removeSoftKey(GameState.spriteSet.startCommand);
    GameState.spriteSet.removeSoftKey(GameState.spriteSet.nextCommand);
    GameState.spriteSet.removeSoftKey(GameState.spriteSet.prevCommand);
    GameState.spriteSet.addSoftKey(GameState.spriteSet.gameCommand);

    // Threshold score is scoreUnit times 150.
    if (GameState.input.scoreTable.qualifies(GameState.scoreUnit * 150)) {
      GameState.input.maxNameLength = 6;
      // delete(0, 2) on the empty buffer removes nothing; the buffer ends as "A--" with the cursor
      // on the first letter.
      GameState.input.nameBuffer = new StringBuffer(3);
      GameState.input.nameBuffer.delete(0, 2);
      GameState.input.nameBuffer.append("A--");
      GameState.input.nameIndex = 0;
      GameState.input.nameCursor = 0;
    }

    GameState.levelIndex = 0;
    GameState.levelDone = false;
    GameState.screenStep = 0;
    GameState.rightHeld = false;
    GameState.leftHeld = false;
    GameState.upHeld = false;
    GameState.downHeld = false;
    GameState.fireHeld = false;
    if (GameState.input.titleImage == null) {
      try {
        GameState.input.titleImage = Image.createImage("/title/title.png");
        return;
      } catch (IOException e) {
        return;
      }
    }
  }


  public void onEnter() {
  }

  // Each index picks a textOffset into texts[] (0/6/12/18) and draws the
  // three strings at (2,22),(2,38),(2,54) anchored top-left.
  public void drawMenu(Graphics g, int index) {
    // Offsets step by 6 because each menu page uses three even-indexed strings; any index other
    // than 0-3 keeps the previous offset.
    if (index == 0) {
      textOffset = 0;
    }
    if (index == 1) {
      textOffset = 6;
    }
    if (index == 2) {
      textOffset = 12;
    }
    if (index == 3) {
      textOffset = 18;
    }
    g.setColor(0);
    // 16 is Graphics.TOP, giving a top-left anchor.
    g.drawString(texts[0 + textOffset], 2, 22, 16 | Graphics.LEFT);
    g.drawString(texts[2 + textOffset], 2, 38, 16 | Graphics.LEFT);
    g.drawString(texts[4 + textOffset], 2, 54, 16 | Graphics.LEFT);
  }

  public void drawHint(Graphics g) {
  }

  public void onEvent(int a, int b, int c) {
  }

  public void drawItem(Graphics g, Actor a, int sx, int sy) {
  }

  public void onKey(int key) {
    if (key == 0) {
      markReady();
    }
  }

  public void onTick(int level) {
  }

  public void setFlag(int mask, boolean on) {
  }


  public void clearGrid(int frame) {
    GameState.world.sprites[0][0].active = 0;
  }

  public void onPointer(int x, int y) {
  }

  public void onHide() {
  }

  public void onShow() {
  }

  public void onPause(int level) {
  }

  public void firePressed() {
  }

  public void fireReleased(int frames) {
  }

  // Set up state for the next level.
  public void resetState(int level) {
    GameState.nextScreen = 4;
    charIndex = 0;
    shown = false;
    GameState.moveDone = false;
  }

  public void spawnMonsters(int tilesPerMonster, int cols) {
    GameState.world.spawnAtPlayer(1, 2, 2, -1, 32, 120);
  }

}
