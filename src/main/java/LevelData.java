// One object type: its sprite group, animation states, spawn gotos, hit boxes and score.
class LevelData {
  byte spriteId;
  byte frameSet;
  /**
   * Per-row arrays take their length from tileRows at construction, so LevelData must be created
   * after game.ame is read for sizes to match.
   */
  byte[] stateKinds = new byte[GameState.tileRows];
  byte[] stateMins = new byte[GameState.tileRows];
  byte[] stateMaxs = new byte[GameState.tileRows];
  byte[] stateDelays = new byte[GameState.tileRows];
  byte[] stateOffsets = new byte[GameState.tileRows];
  byte[] stateSteps = new byte[GameState.tileRows];
  Cell[] gotos = new Cell[GameState.tileCols];
  byte shape, attachable, role, flags;
  byte[] boxEnabled = new byte[3];
  byte[][] boxOffsets = new byte[3][2];
  byte[][] boxSizes = new byte[3][2];
  byte points;
  byte hitPoints;
  byte levelMask;
  byte laterLevelMask;

  public LevelData() {
    // Every cell is filled here, so gotos holds no null entries.
    for (int i = 0; i < GameState.tileCols; i += 1) {
      gotos[i] = new Cell();
    }
  }
}
