import java.io.DataInputStream;

class AngleTable {
  static byte angleTable[] = new byte[256];
  static int dx, absDx, dy, absDy, sector, quadrant;
  static int[] outVec = new int[2];

  public AngleTable() {
    GameState.angles = this;
    try {
      DataInputStream in = null;
      in = new DataInputStream(getClass().getResourceAsStream("/sets/rot.set"));
      // The first two bytes are read and then overwritten by the 256-byte read from the next
      // stream position, so they act as a skipped header.
      in.readFully(angleTable, 0, 2);
      in.readFully(angleTable, 0, 256);
      in.close();
    } catch (Exception e) {
    }
  }

  // Convert an angle + speed magnitude into (x,y) velocity in outVec.
  // The angle is wrapped into 0..127; the table pair is scaled by speed / 16.
  public static void computeVelocity(int speed, int angle) {
    // These two steps together flip the angle by half a turn: 10 becomes 138 then 10 again, 130
    // becomes 2, so the result is always in 0..127 for input 0..255.
    if (angle < 128) {
      angle += 128;
    }
    if (angle >= 128) {
      angle -= 128;
    }
    // Each angle owns two bytes, x then y; example value 64 at speed 4 gives 64*4/16 = 16.
    outVec[0] = angleTable[angle * 2] * speed / 16;
    outVec[1] = angleTable[angle * 2 + 1] * speed / 16;
  }


  // Compute direction index (0-127, 8 quadrants x 16 fine steps) from
  // source (srcX,srcY) to destination (destX,destY). The table stores
  // 2 bytes per angle = 256 slots for 128 indices.
  //
  // Algorithm pipeline:
  //   1. diff = dest - source
  //   2. sector is the fine step from the axis ratio
  //   3. quadrant is chosen from the signs and the dominant axis
  //   4. final index = sector + quadrant*16, wrapped into [0, 127]
  public static int directionIndex(int srcX, int srcY, int destX, int destY) {
    dx = destX - srcX;
    dy = destY - srcY;
    absDx = dx;
    absDy = dy;
    if (absDx < 0) {
      absDx = -absDx;
    }
    if (absDy < 0) {
      absDy = -absDy;
    }

    // Dominant-axis classification: pick which axis has larger magnitude
    // (controls sector refinement) and which signs choose the quadrant.
    if (dx < 0) {
      // Dest is to the left of source (dx < 0).
      if (dy < 0) {
        if (absDy > absDx) {
          // Left, above, mostly vertical — sector biased by horizontal share.
          sector = absDx * 1024 / absDy * 15 / 1024;
          quadrant = 0;
        } else if (absDy < absDx) {
          sector = 15 - absDy * 1024 / absDx * 15 / 1024;
          quadrant = 1;
        } else {
          sector = 15;
          quadrant = 0;
        }
      } else if (dy > 0) {
        // Left, below.
        if (absDy > absDx) {
          sector = 15 - absDx * 1024 / absDy * 15 / 1024;
          quadrant = 3;
        } else if (absDy < absDx) {
          sector = absDy * 1024 / absDx * 15 / 1024;
          quadrant = 2;
        } else {
          // Exact diagonals and pure axes set the full index in sector with quadrant 0, bypassing
          // the quadrant*16 step.
          sector = 47;
          quadrant = 0;
        }
      } else {
        // Pure left (dx<0, dy==0).
        quadrant = 0;
        sector = 31;
      }
    } else if (dx > 0) {
      if (dy < 0) {
        // Right, above.
        if (absDy > absDx) {
          sector = 15 - absDx * 1024 / absDy * 15 / 1024;
          quadrant = 7;
        } else if (absDy < absDx) {
          sector = absDy * 1024 / absDx * 15 / 1024;
          quadrant = 6;
        } else {
          sector = 111;
          quadrant = 0;
        }
      } else if (dy > 0) {
        // Right, below.
        if (absDy > absDx) {
          sector = absDx * 1024 / absDy * 15 / 1024;
          quadrant = 4;
        } else if (absDy < absDx) {
          sector = 15 - absDy * 1024 / absDx * 15 / 1024;
          quadrant = 5;
        } else {
          sector = 79;
          quadrant = 0;
        }
      } else {
        // Pure right (dx>0, dy==0).
        quadrant = 0;
        sector = 95;
      }
    } else {
      // dx == 0, point is directly above or below.
      quadrant = 0;
      if (dy < 0) {
        sector = 0;
      } else {
        sector = 63;
      }
    }

    // Sector stays within 0..15 in the ratio branches, so the result is quadrant*16 + sector
    // before wrapping.
    quadrant *= 16;
    quadrant += sector;
    if (quadrant < 0) {
      quadrant += 128;
    }
    if (quadrant >= 128) {
      quadrant -= 128;
    }
    return quadrant;
  }
}
