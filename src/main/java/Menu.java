/*
 * Runs the title, main menu, top-score pages and name entry from key flags that the key handlers
 * set and that update clears. It also draws whichever of these is current. update dispatches on
 * started and state. choose and enterName change the shared game statics, the soft keys and the
 * score table. Each of their paths ends in showTable or in the new-game flags that hand control to
 * the game. A non-null nameBuffer forces name entry on every frame until FIRE stores the name and
 * clears it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen step 0: the title, the main menu (state 1), the top-five table (states 2 and 3, one page
 * each) and name entry (state 4). update() acts on one key flag a frame and clears it, so a held
 * key acts once.
 */
class Menu {

  String gameLabel = "Select";
  String nextLabel = "Pause";
  String prevLabel = "Resume";
  String startLabel = "Menu";
  String title = "Loading";
  // Main menu entries 0, 1, 2 and 4; 3 is the Back soft key; 5..7 name the difficulties.
  String[] labels = {"New game", "Difficulty", "Top scores", "Back", "Exit", "Normal", "Hard", "Easy"};

  /**
   * State 1 is the main menu, 2 and 3 the two score pages, and 4 name entry. phase is the page
   * that FIRE returns to from the other page.
   */
  int state = 1;
  int phase = 2;
  int selected = 0;
  boolean started = false;

  ScoreTable scoreTable = new ScoreTable();
  int maxNameLength = 6;
  StringBuffer nameBuffer = null;
  int nameIndex = 0;
  int nameCursor = 0;
  Image titleImage;

  /**
   * Read once, when the menu is built, so every new game starts with the lives the game had then,
   * whatever a lost game left behind.
   */
  byte startLives = Globals.lives;
  String[] scoreTexts = new String[5];

  public Menu() {
    Globals.input = this;
    try {
      titleImage = Image.createImage("/title/title.png");
    } catch (IOException e) {
    }
  }

  public void update() {
    // This is checked before the title test, so a pending name skips the title.
    if (nameBuffer != null) {
      started = true;
      state = 4;
    }
    if (!started) {
      if (Globals.fireHeld) {
        Globals.fireHeld = false;
        started = true;
        state = 1;
      }
    } else if (state == 1) {
      if (Globals.upHeld) {
        Globals.upHeld = false;
        // Adding 3 mod 4 steps back with a wrap: from entry 0, UP selects 3, the Exit row.
        selected = (selected + 3) % 4;
      } else if (Globals.downHeld) {
        Globals.downHeld = false;
        selected = (selected + 1) % 4;
      } else if (Globals.fireHeld) {
        Globals.fireHeld = false;
        choose();
      }
    } else if (state == 2 || state == 3) {
      if (Globals.fireHeld) {
        Globals.fireHeld = false;
        // From page 3, FIRE goes back to page 2 (phase). From page 2 it leaves the table and
        // removes the Back soft key that showTable added.
        if (phase != state) {
          state = phase;
        } else {
          Globals.spriteSet.removeSoftKey(Globals.spriteSet.backCommand);
          state = 1;
        }
      }
    } else if (state == 4) {
      enterName();
    }
  }

  void choose() {
    // Entry 0 resets the run and swaps the menu soft keys for the in-game ones. levelDone is then
    // raised for the game side to act on.
    if (selected == 0) {
      Globals.lives = startLives;
      Globals.scoreUnit = 0;
      Globals.scoreBase = 0;
      Globals.levelIndex = 0;
      Globals.loadRequested = false;
      Globals.textScreen.stepCount = 0;
      Globals.spriteSet.removeSoftKey(Globals.spriteSet.gameCommand);
      Globals.spriteSet.removeSoftKey(Globals.spriteSet.backCommand);
      Globals.spriteSet.addSoftKey(Globals.spriteSet.startCommand);
      Globals.spriteSet.addSoftKey(Globals.spriteSet.nextCommand);
      Globals.levelDone = true;
    } else if (selected == 1) {
      // Cycles 0, 1, 2, 0, shown as Normal, Hard and Easy through labels[5 + difficulty].
      Globals.difficulty = (byte) ((Globals.difficulty + 1) % 3);
    } else if (selected == 2) {
      showTable();
    } else {
      // Only entry 3, drawn as Exit, reaches here.
      Globals.spriteSet.requestExit();
    }
  }

  void showTable() {
    Globals.spriteSet.addSoftKey(Globals.spriteSet.backCommand);
    state = 2;
    phase = 2;
  }

  // UP/DOWN step the letter under the cursor, LEFT/RIGHT move the cursor, FIRE stores the name.
  void enterName() {
    if (Globals.upHeld || Globals.downHeld) {
      // Adding 25 mod 26 is a step back: from A (0), DOWN gives Z (25), and UP from Z wraps to A.
      // If both keys are held, UP wins.
      nameIndex = (nameIndex + (Globals.upHeld ? 1 : 25)) % 26;
      Globals.upHeld = false;
      Globals.downHeld = false;
      nameBuffer.setCharAt(nameCursor, (char) ('A' + nameIndex));
    } else if (Globals.leftRepeat && nameCursor > 0) {
      nameCursor--;
      nameIndex = nameBuffer.charAt(nameCursor) - 'A';
    } else if (Globals.rightRepeat && (nameCursor < nameBuffer.length() - 1 || nameBuffer.length() < maxNameLength)) {
      nameCursor++;
      if (nameCursor == nameBuffer.length()) {
        nameBuffer.append('A');
      }
      // A '-' that the cursor reaches becomes 'A', so that place counts as part of the name.
      if (nameBuffer.charAt(nameCursor) == '-') {
        nameBuffer.setCharAt(nameCursor, 'A');
      }
      nameIndex = nameBuffer.charAt(nameCursor) - 'A';
    } else if (Globals.fireHeld) {
      Globals.fireHeld = false;
      String name = nameBuffer.toString();
      // Places never visited still hold '-' and are not part of the name.
      if (name.indexOf('-') > 0) {
        name = name.substring(0, name.indexOf('-'));
      }
      // The name is stored, saved and sent before nameBuffer is cleared. Clearing it stops update
      // from forcing state 4.
      scoreTable.insertScore(name);
      scoreTable.saveScores();
      scoreTable.uploadScore();
      nameBuffer = null;
      showTable();
    }
  }

  public void draw(Graphics g) {
    g.setColor(Globals.colorShadow);
    g.fillRect(0, 0, Globals.viewWidth, Globals.viewHeight);
    if (!started) {
      if (titleImage != null) {
        g.drawImage(titleImage, Globals.viewWidth / 2, Globals.viewHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
      return;
    }
    g.setFont(Globals.largeFont);
    if (state == 1) {
      for (int i = 0; i < 4; i++) {
        // Row 3 shows labels[4], Exit, because labels[3] is the Back soft key text.
        String text = labels[i == 3 ? 4 : i];
        if (i == 1) {
          text = text + ": " + labels[5 + Globals.difficulty];
        }
        g.setColor(i == selected ? Globals.colorYellow : Globals.colorWhite);
        g.drawString(text, 8, 24 + i * (Globals.menuY + 6), Graphics.TOP | Graphics.LEFT);
      }
    } else if (state == 2 || state == 3) {
      // The texts are refilled on every frame, so the pages follow the table as it changes.
      scoreTable.formatScores(scoreTexts);
      for (int i = 0; i < 5; i++) {
        g.setColor(Globals.colorWhite);
        g.drawString((i + 1) + " " + scoreTable.names[i], 4, 16 + i * (Globals.menuY + 4), Graphics.TOP | Graphics.LEFT);
        // Page 2: the score; page 3: the level reached and the difficulty.
        String text = state == 2 ? scoreTexts[i] : "L" + scoreTable.difficulties[i] + " " + labels[5 + scoreTable.levels[i]];
        g.drawString(text, Globals.viewWidth - 4, 16 + i * (Globals.menuY + 4), Graphics.TOP | Graphics.RIGHT);
      }
    } else if (state == 4) {
      g.setColor(Globals.colorWhite);
      g.setFont(Globals.smallFont);
      int x = (Globals.viewWidth - Globals.smallFont.stringWidth(nameBuffer.toString())) / 2;
      g.drawString(nameBuffer.toString(), x, 48, Graphics.TOP | Graphics.LEFT);
      // x moves from the start of the centred name to the cursor's letter. That letter's width
      // sizes the two-pixel bar drawn under it.
      x += Globals.smallFont.substringWidth(nameBuffer.toString(), 0, nameCursor);
      g.setColor(Globals.colorYellow);
      g.fillRect(x, 48 + Globals.reserve, Globals.smallFont.charWidth(nameBuffer.charAt(nameCursor)), 2);
    }
  }
}
