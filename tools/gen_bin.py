#!/usr/bin/env python3
"""Writes the placeholder art, sounds and animation data of src/main/resources/bin.

Usage: python3 tools/gen_bin.py [output dir]   (default: src/main/resources/bin)

Animation file (uires.bin, animation.bin), big-endian as DataInputStream reads it:
  u16 animCount, u16 tileCount, s32 offset[animCount + tileCount + 1]
  then animCount animation records and tileCount Tile streams: record i (animations first) starts
  offset[i] bytes after the offset table; the last offset is where the data ends.
Animation record:
  u8 actionCount, u16 stepTotal; per action: u8 steps, steps x (u16 frameWord, u16 infoWord)
      frameWord = frame | duration << 10; infoWord = layer | slot << 4 | group << 8 | subtype << 12
  actionCount x 5 bytes: speedX, speedY, accelX, accelY, 0
  u16 frameCount, u16 entryTotal; per frame: u8 boxA, u8 boxB, u8 n, n x s32 entry
      entry = transform << 28 | info << 18 | (dx & 0x1FF) << 9 | (dy & 0x1FF)
  u16 boxACount, boxACount x 4 s16 (left, top, right, bottom); the same for box B
  u16 infoCount, infoCount x s32 (slot << 16 | tile frame)
  u8 slotCount; per slot: u16 baseTile, s16 defaultFrameSlot, u8 variants, variants x u16 tile
Tile stream: u16 frames, frames x 4 s16 (x, y, w, h in the image), s32 pngLength, PNG bytes.

Map file (map.bin, read by app.map.render.TileMap.load): tables of u8 count, s32 offset[count + 1], the parts
(offsets relative to the end of the offset list): an empty table, the maps, the B sections, the C sections;
then s32 tileOffset[tileCount + 1] and the Tile streams. Map: u8 columns, rows, cellWidth, cellHeight,
sectionB, sectionC; then the columns x rows bytes of cell ids, foreground ids (-1: none) and stored cell kinds.
B (and C) section: u8 n, n x s16 tile, n x (s16 m, m x s16); u8 k, k x (tile, frame); u8 j, j x (entry, transform).

Level file (level.bin, read by game.level.LevelData): layout in that class's comment.
"""
import os, struct, sys, zlib


def png(w, h, px):
    raw = b''.join(b'\0' + bytes(px[y * w * 4:(y + 1) * w * 4]) for y in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# 3x5 glyphs, rows top to bottom
FONT = dict(zip('0123456789/', (
    '111101101101111', '010110010010111', '111001111100111', '111001111001111', '101101111001001',
    '111100111001111', '111100111101111', '111001001001001', '111101111101111', '111101111001111',
    '001001010100100')))


class Canvas:
    def __init__(self, w, h, bg=None):
        self.w, self.h, self.px = w, h, bytearray(w * h * 4)
        if bg is not None:
            self.rect(0, 0, w, h, bg)

    def rect(self, x, y, w, h, rgb):
        x0, x1 = max(x, 0), min(x + w, self.w)
        row = bytes((rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, 255)) * max(x1 - x0, 0)
        for yy in range(max(y, 0), min(y + h, self.h)):
            self.px[(yy * self.w + x0) * 4:(yy * self.w + x1) * 4] = row

    def box(self, x, y, w, h, rgb, t=1):
        self.rect(x, y, w, t, rgb); self.rect(x, y + h - t, w, t, rgb)
        self.rect(x, y, t, h, rgb); self.rect(x + w - t, y, t, h, rgb)

    def text(self, x, y, s, rgb):
        """Draws s in FONT, each glyph pixel 2x2."""
        for n, ch in enumerate(s):
            for i, bit in enumerate(FONT.get(ch, '')):
                if bit == '1':
                    self.rect(x + n * 8 + i % 3 * 2, y + i // 3 * 2, 2, 2, rgb)

    def png(self):
        return png(self.w, self.h, self.px)


def picture(w, h, bg, border, t=2):
    c = Canvas(w, h, bg)
    c.box(0, 0, w, h, border, t)
    return c.png()


def wav(samples=800):
    return (b'RIFF' + struct.pack('<I', 36 + samples) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + struct.pack('<I', samples) + b'\x80' * samples)


def midi():
    track = bytes([0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0x81, 0x40, 0xFF, 0x2F, 0])
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def tile_stream(png_bytes, rects):
    """A Tile: rects are the frames (x, y, w, h) inside the PNG; png_bytes None for a palette variant."""
    out = struct.pack('>H', len(rects)) + b''.join(struct.pack('>4h', *r) for r in rects)
    return out + struct.pack('>i', len(png_bytes or b'')) + (png_bytes or b'')


def grid_rects(cols, rows, size=16):
    """Frame rectangles of a tile set of map cells, row by row."""
    return [(c * size, r * size, size, size) for r in range(rows) for c in range(cols)]


def cell_tile(colours, slopes=()):
    """A tile set of 16x16 map cells in one row, each a filled square of its colour with a darker edge; the first
    colour is the plain background, which also fills the upper left half of the cells listed in slopes."""
    c = Canvas(16 * len(colours), 16, colours[0])
    for i, rgb in enumerate(colours[1:], 1):
        c.rect(i * 16, 0, 16, 16, rgb)
        c.box(i * 16, 0, 16, 16, rgb >> 1 & 0x7F7F7F)
        for r in range(15 if i in slopes else 0):
            c.rect(i * 16, r, 15 - r, 1, colours[0])
    return tile_stream(c.png(), grid_rects(len(colours), 1))


def anim_record(actions, frames, slots):
    """actions: [(motion (sx, sy, ax, ay), [(frame, duration, info), ...]), ...]
    frames: [(boxA (l, t, r, b), boxB, [(slot, tileFrame, dx, dy, transform), ...]), ...]
    slots: [baseTile or (baseTile, [variant tiles], defaultFrameSlot), ...]"""
    boxes, infos = ([], []), []

    def index(table, item):
        if item not in table:
            table.append(item)
        return table.index(item)
    out = struct.pack('>BH', len(actions), sum(len(steps) for motion, steps in actions))
    for motion, steps in actions:
        out += struct.pack('>B', len(steps)) + b''.join(struct.pack('>HH', f | d << 10, i) for f, d, i in steps)
    out += b''.join(struct.pack('>4bx', *motion) for motion, steps in actions)
    body = b''
    for a, b, parts in frames:
        body += struct.pack('>BBB', index(boxes[0], tuple(a or (0, 0, 0, 0))), index(boxes[1], tuple(b or (0, 0, 0, 0))), len(parts))
        for slot, fid, dx, dy, tr in parts:
            body += struct.pack('>I', tr << 28 | index(infos, slot << 16 | fid) << 18 | (dx & 0x1FF) << 9 | dy & 0x1FF)
    out += struct.pack('>HH', len(frames), sum(len(f[2]) for f in frames)) + body
    for table in boxes:
        out += struct.pack('>H', len(table)) + b''.join(struct.pack('>4h', *box) for box in table)
    out += struct.pack('>H', len(infos)) + b''.join(struct.pack('>i', i) for i in infos)
    out += struct.pack('>B', len(slots))
    for s in slots:
        base, variants, default = s if isinstance(s, tuple) else (s, [], 0)
        out += struct.pack('>HhB', base, default, len(variants)) + b''.join(struct.pack('>H', v) for v in variants)
    return out


def anim_file(anims, tiles):
    """anims: animation records (anim_record), tiles: Tile streams (tile_stream); returns the file bytes."""
    offsets, pos = [], 0
    for rec in anims + tiles + [b'']:
        offsets.append(pos)
        pos += len(rec)
    return struct.pack('>HH', len(anims), len(tiles)) + b''.join(struct.pack('>i', o) for o in offsets) + b''.join(anims) + b''.join(tiles)


PALETTE = (0xF4B183, 0x9DC3E6, 0xA9D18E, 0xFFD966, 0xC9A0DC, 0xF8CBAD)


def placeholder_anim(tile, actions, rgb, fills=PALETTE):
    """One animation drawn from slot 0 = tile `tile`, each frame a rectangle of its size filled with the colour of
    its action (fills[action]) and outlined with rgb.
    actions: [(motion, [(w, h, dx, dy, duration, boxA, boxB[, info]), ...]), ...].
    Returns (anim_record, tile_stream)."""
    specs = [(a, f) for a, (motion, fs) in enumerate(actions) for f in fs]
    c = Canvas(sum(f[0] for a, f in specs), max(f[1] for a, f in specs))
    rects, frames, steps, x = [], [], [], 0
    for a, f in specs:
        w, h = f[0], f[1]
        c.rect(x, 0, w, h, fills[a % len(fills)]); c.box(x, 0, w, h, rgb, 2)
        frames.append((f[5], f[6], [(0, len(rects), f[2], f[3], 0)]))
        rects.append((x, 0, w, h))
        x += w
    x = 0
    for motion, fs in actions:
        steps.append((motion, [(x + i, f[4], f[7] if len(f) > 7 else 0) for i, f in enumerate(fs)]))
        x += len(fs)
    return anim_record(steps, frames, [tile]), tile_stream(c.png(), rects)


def animation_bin(specs):
    """specs: {animation id: (colour, actions as for placeholder_anim[, fills])}; the ids missing below the largest
    are empty records (never to be asked for); the animations draw with tiles 0, 1, ... in id order."""
    ids = sorted(specs)
    built = dict((a, placeholder_anim(t, specs[a][1], specs[a][0], *specs[a][2:])) for t, a in enumerate(ids))
    return anim_file([built[a][0] if a in built else b'' for a in range(ids[-1] + 1)], [built[a][1] for a in ids])


def uires_bin():
    cur = Canvas(32, 16)                      # menu cursor: arrow pointing left, bright and pale
    for k, rgb in ((0, 0xE06020), (16, 0xF0B080)):
        for r in range(16):
            cur.rect(k + abs(2 * r - 15) // 2 * 2, r, 16 - abs(2 * r - 15) // 2 * 2, 1, rgb)
    mark = Canvas(24, 12)                     # level cursor: down arrow, two colours
    for k, rgb in ((0, 0xC00000), (12, 0xFF7C80)):
        for r in range(6):
            mark.rect(k + r, 6 + r, 12 - 2 * r, 1, rgb)
        mark.rect(k + 4, 0, 4, 6, rgb)
    tiles = [tile_stream(cur.png(), [(0, 0, 16, 16), (16, 0, 16, 16)]),
             tile_stream(picture(200, 280, 0xDCE6F2, 0x4472C4, 3), [(0, 0, 200, 280)]),   # result screen panel
             tile_stream(picture(240, 320, 0xE2EFDA, 0x548235, 3), [(0, 0, 240, 320)]),   # level map picture
             tile_stream(mark.png(), [(0, 0, 12, 12), (12, 0, 12, 12)])]
    anims = [anim_record([((0, 0, 0, 0), [(0, 2, 0), (1, 2, 0)])],
                         [(None, None, [(0, 0, -8, 47, 0)]), (None, None, [(0, 1, -8, 47, 0)])], [0]),
             anim_record([((0, 0, 0, 0), [(0, 1, 0)])], [(None, None, [(0, 0, -100, -140, 0)])], [1]),
             anim_record([((0, 0, 0, 0), [(0, 1, 0)]), ((0, 0, 0, 0), [(1, 3, 0), (2, 3, 0)])],
                         [(None, None, [(0, 0, -120, -160, 0)]), (None, None, [(1, 0, -6, -12, 0)]),
                          (None, None, [(1, 1, -6, -10, 0)])], [2, 3])]
    return anim_file(anims, tiles)


def fr(n, w, h, dur, box=None, reach=None, info=0, dx=None, dy=None):
    """n frames of w x h drawn left of / above the position by dx / dy (default: centred, standing on it)."""
    return [(w, h, -(w // 2) if dx is None else dx, -h if dy is None else dy, dur, box, reach, info)] * n


STILL, HB, EB = (0, 0, 0, 0), (-6, -30, 6, 0), (-10, -22, 10, 0)
GREEN, YELLOW, PURPLE = 0x70AD47, 0xFFD966, 0xB4A7D6
# animation id (= class type code): (outline, actions, fill colour of each action)
ANIMS = {
    0: (0x1F3864, [(STILL, fr(2, 16, 32, 4, HB)), (STILL, fr(2, 16, 32, 6, HB)),            # hero: IDLE, IDLE2
                   ((3, 0, 0, 0), fr(4, 16, 32, 2, HB)), ((6, 0, 0, 0), fr(4, 16, 32, 1, HB)),  # WALK, RUN
                   (STILL, fr(1, 16, 32, 2, HB) + fr(2, 28, 32, 3, HB, (0, -28, 26, -6), 1 << 12, -8)),  # ATTACK
                   (STILL, [(16 + 4 * i, 32 - 6 * i, -8 - 2 * i, 6 * i - 32, 4, HB, None) for i in range(4)]),  # DIE
                   (STILL, fr(2, 16, 32, 3, HB)), ((0, -9, 0, 1), fr(2, 16, 32, 3, HB)),      # HURT, JUMP
                   ((0, 0, 0, 1), fr(2, 16, 32, 12, HB)), (STILL, fr(2, 16, 28, 2, HB)),       # FALL (long: a restart resets its speed), LAND
                   ((8, 0, 0, 0), fr(2, 16, 32, 2, HB)), ((0, -6, 0, 1), fr(2, 16, 32, 3, HB))],  # DASH, BOUNCE
        (0x9DC3E6, 0xBDD7EE, 0x8FAADC)),
    29: (0x375623, [(STILL, fr(2, 16, 8, 4))], (GREEN,)),                           # HUD: shoes, shield, ink
    30: (0x7F6000, [(STILL, fr(2, 16, 8, 4))], (YELLOW,)),
    32: (0x3F3151, [(STILL, fr(2, 16, 8, 4))], (PURPLE,)),
    44: (0x7F6000, [(STILL, fr(2, 10, 10, 4, (-5, -10, 5, 0))),                     # coin: idle, pickup
                    (STILL, [(k, k, -k // 2, -k, 2, (-k // 2, -k, k // 2, 0), None) for k in (12, 8, 4)])], (0xFFC000,)),
    52: (0xC00000, [(STILL, fr(2, 24, 24, 4, EB)), ((1, 0, 0, 0), fr(4, 24, 24, 3, EB)),   # enemy: idle, walk,
                    (STILL, fr(2, 24, 24, 3, EB)), (STILL, fr(2, 24, 24, 3, EB)),          # walk2, attack,
                    (STILL, fr(2, 24, 24, 2, EB)), (STILL, fr(3, 24, 24, 3, EB)),          # hit, die,
                    (STILL, fr(2, 24, 8, 3, (-10, -8, 10, 0))), (STILL, fr(2, 24, 24, 2, EB))],  # squashed, turn
         (0xFF7C80, 0xF4B183, 0xFF9999)),
    81: (0x404040, [(STILL, fr(2, 12, 12, 4, (-6, -12, 6, 0)))] * 3, (GREEN, YELLOW, PURPLE)),  # shoes, shield, ink
    103: (0x000000, [(STILL, fr(2, 16, 48, 6, (-8, -48, 8, 0)))], (0xFFFFFF,)),       # goal flag
    104: (0xC55A11, [(STILL, fr(3, 16, 16, 2, dy=-8))] * 5, (0xFFFFFF, YELLOW, 0xF4B183, 0xFF7C80, PURPLE)),  # hit
}

LEVELS, ROWS = 16, 22
SKY, GROUND, PLATFORM, SLOPE, SPIKES = range(5)         # map cell pictures
# actor classes: (type code, flags, kind); 0 hero, 1 small enemy, 2 big enemy, 3 item, 4 coin, 5 goal, 6 hit effect
CLASSES = ((0, 8, 0), (52, 29, 1), (52, 25, 1), (81, 0, 2), (44, 0, 2), (103, 0, 2), (104, 0, 2))


def layout(level):
    """Columns, first pit column (middle third) and slope foot column of a level."""
    cols = 80 + 4 * level
    pit = cols // 3 + 4 + level * 5 % 7
    return cols, pit, pit + 22 + level % 3


def level_map(level):
    """Ground rows 18-21 with walls at both ends, a pit, a slope up onto a 2 rows high step, a one-way platform.
    Stored kinds: 12 solid, 13 deadly pit bottom, 14 one-way platform, 19 slope rising right, 7 fill under a slope."""
    cols, pit, s = layout(level)
    ids, kinds = bytearray(cols * ROWS), bytearray(cols * ROWS)

    for c0, c1, r0, r1, cell, kind in ((0, cols, 18, ROWS, GROUND, 12), (0, 1, 0, ROWS, GROUND, 12),
                                       (cols - 1, cols, 0, ROWS, GROUND, 12), (pit, pit + 3, 18, 21, SKY, 0),
                                       (pit, pit + 3, 21, ROWS, SPIKES, 13), (s + 2, s + 8, 16, 18, GROUND, 12),
                                       (s, s + 1, 17, 18, SLOPE, 19), (s + 1, s + 2, 16, 17, SLOPE, 19),
                                       (s + 1, s + 2, 17, 18, GROUND, 7), (s + 10, s + 16, 14, 15, PLATFORM, 14)):
        for r in range(r0, r1):
            ids[r * cols + c0:r * cols + c1] = bytes([cell]) * (c1 - c0)
            kinds[r * cols + c0:r * cols + c1] = bytes([kind]) * (c1 - c0)
    return struct.pack('>6B', cols, ROWS, 16, 16, 0, 0) + bytes(ids) + b'\xff' * (cols * ROWS) + bytes(kinds)


def table(parts):
    """u8 count, s32 offsets of the parts (and of their end), the parts."""
    ends = [sum(len(p) for p in parts[:i]) for i in range(len(parts) + 1)]
    return struct.pack('>B%di' % len(ends), len(parts), *ends) + b''.join(parts)


def map_bin():
    section_b = (struct.pack('>bhh', 1, 0, 0) + bytes([5]) + bytes(v for i in range(5) for v in (0, i))
                 + bytes([5]) + bytes(v for i in range(5) for v in (i, 0)))
    tile = cell_tile((0xBDE3F7, 0x8B5A2B, 0xD2B48C, 0xA0522D, 0x909090), slopes=(SLOPE,))
    return (table([]) + table([level_map(n) for n in range(LEVELS)]) + table([section_b]) + table([bytes(3)])
            + struct.pack('>2i', 0, len(tile)) + tile)


def actor(cls, x, y=287, anim=0, params=(0,), flags=8, bounds=(0, 0, 0, 0)):
    """Attributes of a level record: class, flags, starting action of its animation, position of its feet."""
    return [cls, 0, flags, 0, 0, 1, 0, anim, x, y] + list(bounds) + [0] + list(params)


def enemy(cls, col, hp, score):
    return actor(cls, col * 16 + 8, params=[hp, 1, 0, 0, 0, 60, 60, 0, 100, 100] + [0] * 7 + [10] * 3 + [0] * 6 + [-1]
                 + [0] * 4 + [score])


def level_records(level):
    """0 hero, 1 hit-effect template, enemies, power-ups, coins, goal."""
    cols, pit, s = layout(level)
    goal = (cols - 4) * 16
    coins = [(8, 287), (s + 12, 223), (pit + 4, 287), (s + 4, 255), (pit + 1, 255), (cols - 8, 287)]
    return ([actor(0, 48, params=[1]), actor(6, -100, -100, flags=2)]
            + [enemy(1, c, 1, 100) for c in (20, pit + 9, s + 12)[:1 + level % 3]] + [enemy(2, pit + 16, 4, 300)]
            + [actor(3, c * 16 + 8, anim=a, params=[k, 100, 0, 0, 0]) for c, a, k in ((12, 0, 0), (24, 1, 1), (26, 2, 3))]
            + [actor(4, c * 16 + 8, y, params=[10]) for c, y in coins[:4 + level % 3]]
            + [actor(5, goal, bounds=(goal - 8, 240, goal + 24, 300))])


def level_bin():
    levels = [[struct.pack('>b%dh' % len(r), len(r), *r) for r in level_records(n)] for n in range(LEVELS)]
    anims = sorted(ANIMS)
    out = struct.pack('>h', len(CLASSES)) + b''.join(struct.pack('>hhb', *c) for c in CLASSES)
    out += struct.pack('>hhhb', max(anims) + 1, 104, 1, LEVELS)      # animations, default animation, map tiles
    out += struct.pack('>h%dh' % len(anims), len(anims), *anims) * LEVELS
    out += b''.join(struct.pack('>hi', len(recs), sum(map(len, recs))) for recs in levels)
    return out + b''.join(b''.join(recs) for recs in levels)


def main(out):
    os.makedirs(os.path.join(out, 'sound'), exist_ok=True)
    files = {
        'logo.png': picture(200, 100, 0xFCE4D6, 0xC55A11),
        'mainMenu.png': picture(240, 320, 0xDDEBF7, 0x2F5597),
        'bg.png': picture(240, 320, 0xEDEDED, 0x7F7F7F),
        'story.png': picture(240, 320, 0xFFF2CC, 0xBF9000),
        'opened.png': picture(16, 16, 0xA9D18E, 0x385723),
        'bestscore.png': picture(60, 16, 0xFFF2CC, 0x7F6000),
        'score.png': picture(60, 16, 0xDEEBF7, 0x1F4E79),
        'progress.png': picture(60, 16, 0xE2EFDA, 0x375623),
        'item.png': picture(60, 16, 0xFBE5D6, 0x843C0C),
        'bar.png': picture(100, 10, 0x70AD47, 0x375623),
        'uires.bin': uires_bin(),
        'animation.bin': animation_bin(ANIMS),
        'map.bin': map_bin(),
        'level.bin': level_bin(),
        'sound/mainMenu.mid': midi(),
    }
    select = Canvas(24, 24)
    select.box(0, 0, 24, 24, 0xC00000, 3)
    files['select.png'] = select.png()
    digits = Canvas(110, 14)                  # 0-9 and '/', 10x14 each
    for i, ch in enumerate('0123456789/'):
        digits.text(i * 10 + 2, 2, ch, 0x203864)
    files['digits.png'] = digits.png()
    for name in ('get', 'attack', 'jump', 'jumpAttack'):
        files['sound/%s.wav' % name] = wav()
    for name, data in files.items():
        with open(os.path.join(out, name), 'wb') as f:
            f.write(data)


if __name__ == '__main__':
    main(sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), '..', 'src/main/resources/bin'))
