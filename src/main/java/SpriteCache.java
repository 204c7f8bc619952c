public class SpriteCache {
  SpriteImage[][] frames = new SpriteImage[GameState.maxGroups][16];
  boolean[] loadedFlags = new boolean[GameState.maxGroups];
  boolean[] neededFlags = new boolean[GameState.maxGroups];
  int[] frameMasks = {1, 2, 4, 8, 16, 32, 64, 1, 2, 4, 8, 16, 32, 64};
  int currentMask;
  int groupIndex;
  int frameIndex;
  int tmpBits;
  int slot;

  public SpriteCache() {
    for (groupIndex = 0; groupIndex < GameState.maxGroups; groupIndex++) {
      loadedFlags[groupIndex] = false;
      // 16 frames per group.
      for (frameIndex = 0; frameIndex < 16; frameIndex++) {
        frames[groupIndex][frameIndex] = new SpriteImage();
      }
    }
  }

  // Reconcile loaded sprite groups against what the scene needs.
  // Mode picks the mask and which level mask of a type to AND against it.
  // Flow: clear the neededFlags buffer, walk the object types and flag the
  // frame set of any type whose bits & mask == mask. Then free groups we no longer
  // need (drop images + System.gc()) and load groups we now need.
  public void updateFrames(int mode) {
    // frameMasks repeats 1..64 so modes 0-6 test levelMask bits and modes 7-13 test the same bits
    // in laterLevelMask; any mode above 13 throws ArrayIndexOutOfBounds.
    currentMask = frameMasks[mode];
    for (groupIndex = 0; groupIndex < GameState.maxGroups; groupIndex++) {
      neededFlags[groupIndex] = false;
    }
    // Walks maxSprites type slots but flags by each type's own frameSet, which must be below
    // maxGroups or the write throws.
    for (groupIndex = 0; groupIndex < GameState.maxSprites; groupIndex++) {
      if (GameState.world.types[groupIndex] != null) {
        if (mode > 6) {
          tmpBits = GameState.world.types[groupIndex].laterLevelMask & currentMask;
        } else {
          tmpBits = GameState.world.types[groupIndex].levelMask & currentMask;
        }
        // Requires every bit of the mask, though the masks here are single bits, so this is a
        // plain bit test.
        if (tmpBits == currentMask) {
          neededFlags[GameState.world.types[groupIndex].frameSet] = true;
        }
      }
    }
    // Eviction runs before loading so memory from dropped groups can be reclaimed before new PNGs
    // are decoded.
    for (groupIndex = 0; groupIndex < GameState.maxGroups; groupIndex++) {
      if ((neededFlags[groupIndex] == false) && (loadedFlags[groupIndex] == true)) {
        // Group is no longer needed but still resident — evict cached images.
        for (frameIndex = 0; frameIndex < frames[0].length; frameIndex++) {
          frames[groupIndex][frameIndex].image = null;
          System.gc();
        }
        loadedFlags[groupIndex] = false;
      }
    }
    for (groupIndex = 0; groupIndex < GameState.maxGroups; groupIndex++) {
      if ((neededFlags[groupIndex] == true) && (loadedFlags[groupIndex] == false)) {
        // Group newly needed — pull each frame PNG from /chars/img<g>a<f>.png.
        for (frameIndex = 0; frameIndex < frames[0].length; frameIndex++) {
          // Path example: group 3, frame 12 gives "/chars/img3a12.png".
          frames[groupIndex][frameIndex].loadImage(
              "/chars/img" + groupIndex + "a" + frameIndex + ".png");
        }
        loadedFlags[groupIndex] = true;
      }
    }
    System.gc();
  }
}
