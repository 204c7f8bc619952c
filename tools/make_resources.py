#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources, in the formats the code reads them.

Run from the project root: python3 tools/make_resources.py
The images are flat-colour placeholders.
"""
import math, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def write(path, data):
    path = os.path.join(OUT, path.lstrip("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def png(path, w, h, rgb):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    write(path, b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
          + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def signed(values):
    return bytes(v & 0xff for v in values)


# /sets/game.ame: 17 signed bytes in ampe.startApp's order.
write("/sets/game.ame", signed([
    2,      # totalLevels
    20,     # fps
    0,      # stage
    1,      # level: Motion keeps the camera on the map
    1,      # playerMode: the player slides in from the left
    1, 2, 3, 4,   # player states for LEFT, RIGHT, UP, DOWN (idle is 0)
    32,     # player step, 1/16 px
    -40, 40, -40, 40,  # camera push bounds in pixels: top, bottom, left, right
    32,     # camera push step, 1/16 px
    5,      # states per type
    5,      # spawn slots per type
]))

# /sets/rot.set: 2 skipped bytes, then 128 (x, y) pairs; heading 0 points down, 32 right.
rot = [0, 0]
for a in range(128):
    t = 2 * math.pi * a / 128
    rot += [round(16 * math.sin(t)), round(16 * math.cos(t))]
write("/sets/rot.set", signed(rot))

# /sets/objects.ame: 40 records of 100 bytes (5 states, 5 spawn slots).
ROWS, COLS = 5, 5


def record(group, frame_set, states, gotos=(), shape=0, attachable=0, flags=0, role=0, box=None,
           points=0, hp=1, levels=3):
    """states: (kind, first, last, delay); gotos: (type, when, script, dx, dy, mode, dir, speed, delay);
    box: (half width, half height) in pixels, centred."""
    r = [group, frame_set]
    states = list(states) + [(1, 0, 0, 1)] * (ROWS - len(states))
    for i in range(4):
        r += [s[i] for s in states]
    gotos = list(gotos) + [(0,) * 9] * (COLS - len(gotos))
    for c in gotos:
        r += list(c)
    r += [shape, attachable, flags, role]
    r += [1, 0, 0] if box else [0, 0, 0]
    r += [0, 0] * 3
    r += (list(box) if box else [0, 0]) + [0, 0] * 2
    r += [points, hp, levels & 0x7f, levels >> 7]
    r += [0] * ROWS + [0] * ROWS
    assert len(r) == ROWS * 6 + COLS * 9 + 25
    return signed(r)


EXPLOSION_ON_DEATH = (3, 3, 0, 0, 0, 0, 0, 0, 0)
types = {
    # player: group 0, solid, states idle, left, right, up, down (one frame each)
    0: record(0, 0, [(1, s, s, 4) for s in range(5)], [EXPLOSION_ON_DEATH], flags=4, role=1, box=(4, 4), hp=5),
    # player's shot
    1: record(2, 1, [(1, 0, 0, 4)], shape=1, role=2, box=(3, 2), hp=1),
    # enemy of level 0: explodes on death, fires an aimed shot every 30 frames (scaled by difficulty)
    2: record(1, 2, [(1, 0, 1, 4)], [EXPLOSION_ON_DEATH, (4, 1, 0, 0, 0, 18, 0, 48, 30)],
              shape=2, flags=2, role=1, box=(5, 5), points=10, hp=3, levels=1),
    # explosion: one pass over four frames
    3: record(4, 3, [(3, 0, 3, 2)], flags=2),
    # enemy shot
    4: record(5, 4, [(1, 0, 0, 4)], shape=1, role=2, box=(2, 2), hp=1),
    # pick-up
    5: record(3, 5, [(1, 0, 0, 4)], shape=2, flags=2, role=3, box=(4, 4), points=25),
    # enemy of level 1: tougher, fires more often
    6: record(1, 6, [(1, 0, 1, 3)], [EXPLOSION_ON_DEATH, (4, 1, 0, 0, 0, 18, 0, 64, 20)],
              shape=2, flags=2, role=1, box=(6, 6), points=20, hp=5, levels=2),
}
write("/sets/objects.ame", b"".join(types.get(t, bytes(100)) for t in range(40)))

# /sets/text.ame: 25 strings; level n's loading screen shows strings 3n, 3n+1, 3n+2.
texts = ["Level 1", "The outer rim", "FIRE to start", "Level 2", "The core", "FIRE to start"]
write("/sets/text.ame", b"".join(struct.pack(">H", len(t.encode())) + t.encode() for t in texts + [""] * (25 - len(texts))))

# /scripts/object3.ame: enemy script, turns its heading toward the player by 1 each frame.
# /scripts/level<n>.ame: the camera heads right (32) at speed n, then the script ends.
write("/scripts/object3.ame", bytes([1, 6, 0, 0, 25, 1, 99, 0]))
write("/scripts/level0.ame", bytes([1, 6, 8, 32, 10, 8, 0, 0]))
write("/scripts/level1.ame", bytes([1, 6, 8, 32, 10, 12, 0, 0]))

# /maps/level<n>.map: cols, rows, cell size, id count, flags per id, camera start cell, cells.
# Ids: 0 floor, 1 wall (blocks), 2 pit (kills), 3 floor with marks.
FLAGS = [0x00, 0x1f, 0x0f, 0x00]


def level_map(name, cols, walls, pits):
    cells = []
    for r in range(10):
        for c in range(cols):
            cell = 3 if (r * 7 + c * 3) % 11 == 0 else 0
            if r in (0, 9) or (c, r) in walls:
                cell = 1
            elif (c, r) in pits:
                cell = 2
            cells.append(cell)
    write("/maps/" + name, bytes([cols, 10, 16, len(FLAGS)] + FLAGS + [0, 1] + cells))


def block(c0, r0, w, h):
    return {(c, r) for c in range(c0, c0 + w) for r in range(r0, r0 + h)}


level_map("level0.map", 48, block(14, 1, 2, 3) | block(24, 6, 3, 3) | block(36, 1, 2, 4), block(19, 5, 2, 2) | block(31, 3, 2, 2))
level_map("level1.map", 56, block(12, 5, 2, 4) | block(22, 1, 3, 3) | block(34, 4, 2, 5) | block(46, 1, 2, 3),
          block(17, 2, 2, 2) | block(28, 6, 3, 2) | block(40, 3, 2, 2))


# /maps/adder<n>.ame: entry count (2 bytes), then frame (2 bytes), type, script, variant, x, y, dir.
def timeline(name, entries):
    data = struct.pack(">H", len(entries))
    for frame, kind, script, variant, x, y, d in sorted(entries):
        data += struct.pack(">H", frame) + signed([kind, script, variant, x, y, d])
    write("/maps/" + name, data)


timeline("adder0.ame", [(60 + 40 * i, 2, 3, 0, 70, (-40, 0, 35, -20, 20)[i % 5], 96) for i in range(12)]
         + [(130 + 150 * i, 5, 0, 0, 70, (-30, 30)[i % 2], 96) for i in range(3)] + [(600, 40, 0, 0, 0, 0, 0)])
timeline("adder1.ame", [(50 + 35 * i, 6, 3, 0, 70, (-35, 10, 40, -10, 25)[i % 5], 96) for i in range(15)]
         + [(110 + 140 * i, 5, 0, 0, 70, (25, -25)[i % 2], 96) for i in range(4)] + [(640, 40, 0, 0, 0, 0, 0)])

# Placeholder images.
png("/title/title.png", 128, 128, (40, 40, 110))
png("/title/splash1.png", 128, 128, (120, 20, 20))
png("/title/splash2.png", 128, 128, (20, 110, 40))
png("/title/fade.png", 16, 16, (0xc7, 0x9d, 0x7c))
for i, rgb in enumerate([(30, 30, 50), (120, 120, 130), (170, 30, 30), (45, 45, 70)]):
    png("/maps/tile%d.png" % i, 16, 16, rgb)
chars = {
    0: (10, 10, [(240, 240, 240), (120, 200, 255), (255, 200, 120), (120, 255, 160), (255, 120, 200)]),
    1: (6, 4, [(255, 255, 0)]),
    2: (12, 12, [(220, 60, 60), (160, 30, 30)]),
    3: (12, 12, [(255, 230, 80), (255, 160, 40), (230, 90, 20), (120, 40, 10)]),
    4: (4, 4, [(255, 90, 255)]),
    5: (8, 8, [(60, 230, 90)]),
    6: (14, 14, [(200, 90, 255), (130, 50, 190)]),
}
for frame_set, (w, h, colours) in chars.items():
    for frame, rgb in enumerate(colours):
        png("/chars/img%da%d.png" % (frame_set, frame), w, h, rgb)
