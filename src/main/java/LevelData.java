// Single-level snapshot of arena geometry + spawn/win conditions.
class LevelData {
  byte tileType;
  byte spawnCount;
  /**
   * Per-row arrays take their length from tileRows at construction, so LevelData must be created
   * after game.ame is read for sizes to match.
   */
  byte[] heights = new byte[GameState.tileRows];
  byte[] widths = new byte[GameState.tileRows];
  byte[] flags = new byte[GameState.tileRows];
  byte[] colors = new byte[GameState.tileRows];
  byte[] layers = new byte[GameState.tileRows];
  byte[] tags = new byte[GameState.tileRows];
  Cell[] cells = new Cell[GameState.tileCols];
  byte startX, startY, endX, endY;
  byte[] rowCounts = new byte[3];
  byte[][] offsetsTable = new byte[3][2];
  byte[][] targetOffsets = new byte[3][2];
  byte priority;
  byte minHp;
  byte maxHp;
  byte speedTier;

  public LevelData() {
    // Every cell is filled here, so cells holds no null entries.
    for (int i = 0; i < GameState.tileCols; i += 1) {
      cells[i] = new Cell();
    }
  }
}
