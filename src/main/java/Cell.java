/**
 * One spawn slot of an object type, as GameScreen.loadObjects reads it from objects.ame.
 */
class Cell {
  byte kind;
  byte flag;
  byte group;
  byte[] offset = new byte[2];
  byte mode;
  byte dir;
  byte size;
  byte delay;
}
