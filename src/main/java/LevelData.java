// One object type: its sprite group, animation states, spawn gotos, hit boxes and score.
class LevelData {
  byte spriteId;
  byte frameSet;
  /**
   * Per-state arrays take their length from stateCount at construction, so LevelData must be created
   * after game.ame is read for sizes to match.
   */
  byte[] stateKinds = new byte[GameState.stateCount];
  byte[] stateMins = new byte[GameState.stateCount];
  byte[] stateMaxs = new byte[GameState.stateCount];
  byte[] stateDelays = new byte[GameState.stateCount];
  byte[] stateOffsets = new byte[GameState.stateCount];
  byte[] stateSteps = new byte[GameState.stateCount];
  Cell[] gotos = new Cell[GameState.gotoCount];
  byte shape, attachable, role, flags;
  byte[] boxEnabled = new byte[3];
  byte[][] boxOffsets = new byte[3][2];
  byte[][] boxSizes = new byte[3][2];
  byte points;
  byte hitPoints;
  byte levelMask;
  byte laterLevelMask;

  public LevelData() {
    // Every goto is filled here, so gotos holds no null entries.
    for (int i = 0; i < GameState.gotoCount; i += 1) {
      gotos[i] = new Cell();
    }
  }
}
