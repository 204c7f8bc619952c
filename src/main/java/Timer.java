import java.io.DataInputStream;

/**
 * The level's spawn timeline. Resource /maps/<name>: the number of entries as two bytes, then 8
 * bytes an entry, in frame order: frame (two bytes), object type, script slot, variant, x, y (pixels
 * from the view centre) and direction. A type of 40 or more ends the level.
 */
class Timer {

    byte entries[] = new byte[0];
    int next;

    public Timer() {
        Globals.loader = this;
    }

    public void loadFile(String name) {
        entries = new byte[0];
        next = 0;
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/maps/" + name));
            // The count is of entries, 8 bytes each. A missing resource leaves entries empty, so
            // advance spawns nothing.
            entries = new byte[in.readUnsignedShort() * 8];
            in.readFully(entries);
            in.close();
        } catch (Exception e) {
        }
    }

    // Spawns every entry due at or before this frame that has not been spawned yet.
    public void advance(int frame) {
        // The frame is two bytes, big-endian and unsigned (0..65535). The loop stops at the first
        // later entry, so entries out of frame order wait behind it.
        while (next * 8 < entries.length && (((entries[next * 8] & 0xff) << 8) | (entries[next * 8 + 1] & 0xff)) <= frame) {
            Globals.world.spawnUnit(entries[next * 8 + 2], entries[next * 8 + 3], entries[next * 8 + 4], entries[next * 8 + 5], entries[next * 8 + 6], entries[next * 8 + 7]);
            next++;
        }
    }
}
