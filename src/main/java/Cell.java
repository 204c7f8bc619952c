/**
 * One spawn goto of an object type, as GameScreen.loadObjects reads it from objects.ame.
 */
class Cell {
  byte target;
  byte gotoGroup;
  byte slotIndex;
  /**
   * Always two offset bytes, and each Cell has its own array.
   */
  byte[] offsets = new byte[2];
  byte gotoFlags;
  byte drawAngle;
  byte speed;
  byte gotoTimer;
}
