import javax.microedition.lcdui.Font;

// Global game-state container. Holds pointers to every major subsystem
// (renderer, world, hud, angles, loader, etc.), the current level/score/lives,
// and runtime flags. All fields are static so any class can read/write them
// without plumbing references around.
class GameState {
  /**
   * Tag strings and dimension bytes are shared by every subsystem.
   */
  static String platformTag = "dom2";
  static String deviceTag = "s40";

  static boolean loaded = false;

  static final byte STATE_IDLE = 0;
  static final byte NO_VALUE = -1;

  static int viewWidth = 128;
  static int viewHeight = 128;
  static int screenWidth = 0;
  static int screenHeight = 0;

  // Sizes of an object type; gotoCount and stateCount are read from game.ame.
  static byte gotoCount = 5; // spawn gotos per type
  static byte stateCount = 5; // animation states per type
  /**
   * Array sizes in SpriteCache and LevelData are taken from these values when those objects are
   * created, so changes after construction do not resize them.
   */
  static byte maxSprites = 40; // sprite slots
  static byte maxGroups = 40; // sprite-group slots
  static byte maxCount = 40;
  static byte tileUnit = 9;
  static int recordSize = gotoCount * 9 + stateCount * 6 + 25;
  static byte frameStep = 10;

  static byte mode = 0;
  static int level = 0;
  static int[] cameraBounds = {0, 0, 0, 0};
  static int cameraStep = 0;
  static byte stage = 0;
  static byte totalLevels = 0;

  // Frames per second and the derived frame delay in ms.
  static byte fps = 20;
  /**
   * frameDelay is 50 ms at the default 20 fps; startApp recomputes it from the file value.
   */
  static long frameDelay = 1000 / fps;

  static byte dirty = 0;
  static byte nextState = STATE_IDLE;
  static byte difficulty = 0;
  static boolean soundOn = false;

  static int bonus = 0;
  static int spare = 0;
  static int[] vectorA = new int[2];
  static boolean flagB = false;
  static byte timeBase = 0;
  static byte lastX = 0;
  static byte lastY = 0;
  static byte offset = 0;

  // Config, mostly read from game.ame.
  static byte playerStep = 48;
  static byte idleState = 0;
  static byte leftState = 1;
  static byte rightState = 2;
  static byte upState = 1;
  static byte downState = 2;
  static byte playerMode = 0;
  static byte lastEvent = 0;
  static int scoreUnit = 0;
  static byte lives = 3;
  static byte selectedItem = 0;
  static byte fadeLevel = 0;
  static byte bossPhase = 0;
  static byte nextScreen = 0;
  static byte fireFrames = 0;

  // Screen-step machine
  static final byte SCREEN_TITLE = 0;
  static final byte SCREEN_GAME = 1;
  static final byte SCREEN_MENU = 2;
  static byte screenStep = SCREEN_TITLE;
  static byte levelIndex = 0;
  static boolean loadRequested = false;
  static int charCount = 0;
  static int lastSlot = 0;
  static int hits = 0;
  static int moveCount = 0;

  static boolean moveDone = false;
  static boolean ended = false;
  static boolean won = false;
  static boolean soundEnabled = true;

  static int cameraX = 0;
  static Font smallFont;
  static Font largeFont;
  static int menuX = 0;
  static int menuY = 0;
  static int reserve = 0;

  // Keys held down; leftRepeat and rightRepeat pulse on every third frame of a hold
  static boolean upHeld = false;
  static boolean downHeld = false;
  static boolean leftHeld = false;
  static boolean rightHeld = false;
  static boolean fireHeld = false;
  static boolean leftRepeat = false;
  static boolean rightRepeat = false;

  // Subsystem references
  static TextScreen textScreen;
  static Level renderer;
  static GameScreen world;
  static ScriptManager hud;
  static AngleTable angles;
  static PlayerController menuScreen;
  static Timer loader;
  static MainCanvas spriteSet;
  static FadeTransition sound;
  static Menu input;

  // Colours
  static int colorRed = 0xff0000; // red
  static int colorGreen = 0x00ff00; // green
  static int colorYellow = 0xffff00; // yellow
  static int colorBlue = 0x0000ff; // blue
  static int colorWhite = 0xffffff; // white
  static int colorGray = 0x646464; // gray
  static int colorLight = 0xc79d7c;
  static int colorDark = 0x966450;
  static int colorShadow = 0x64503c;
  static int tempColor = 0;
  static int tempCount = 0;

  // Key codes
  final static byte KEY_UP = 0;
  final static byte KEY_DOWN = 1;
  final static byte KEY_LEFT = 2;
  final static byte KEY_RIGHT = 3;



  static boolean levelDone = false;
  static boolean gameOver = false;

  static int scoreBase = 0;
}
