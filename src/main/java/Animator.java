/**
 * Block stack of a running script: the start offset, kind and counter of each open block.
 */
class Animator {
  int[] positions = new int[16];
  int[] kinds = new int[16];
  int[] counts = new int[16];
  int depth;

  public void reset() {
    // Depth 0 empties the stack; only entry 0 is zeroed, and deeper entries keep their old values.
    depth = 0;
    positions[0] = 0;
    kinds[0] = 0;
  }
}
