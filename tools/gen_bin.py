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
"""
import os, struct, sys, zlib


def png(w, h, px):
    raw = b''.join(b'\0' + bytes(px[y * w * 4:(y + 1) * w * 4]) for y in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# 3x5 glyphs, rows top to bottom
FONT = dict(zip('0123456789/SCOREPGITMBLNUYA', (
    '111101101101111', '010110010010111', '111001111100111', '111001111001111', '101101111001001',
    '111100111001111', '111100111101111', '111001001001001', '111101111101111', '111101111001111',
    '001001010100100', '111100111001111', '111100100100111', '111101101101111', '110101110101101',
    '111100111100111', '111101111100100', '111100101101111', '111010010010111', '111010010010010',
    '101111111101101', '110101110101110', '100100100100111', '110101101101101', '101101101101111',
    '101101010010010', '010101111101101')))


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

    def text(self, x, y, s, rgb, k=2):
        for n, ch in enumerate(s):
            for i, bit in enumerate(FONT.get(ch, '')):
                if bit == '1':
                    self.rect(x + n * 4 * k + i % 3 * k, y + i // 3 * k, k, k, rgb)

    def png(self):
        return png(self.w, self.h, self.px)


def picture(w, h, bg, border, label):
    c = Canvas(w, h, bg)
    c.box(0, 0, w, h, border, 2)
    c.text((w - len(label) * 8 + 2) // 2, (h - 10) // 2, label, border)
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


def cell_tile(colours):
    """A tile set of 16x16 map cells in one row, each a filled square of its colour with a darker edge."""
    c = Canvas(16 * len(colours), 16)
    for i, rgb in enumerate(colours):
        c.rect(i * 16, 0, 16, 16, rgb)
        c.box(i * 16, 0, 16, 16, rgb >> 1 & 0x7F7F7F)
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


def placeholder_anim(tile, actions, rgb):
    """One animation drawn from slot 0 = tile `tile`, each frame an outlined rectangle of its size.
    actions: [(motion, [(w, h, dx, dy, duration, boxA, boxB[, info]), ...]), ...].
    Returns (anim_record, tile_stream)."""
    specs = [(a, f) for a, (motion, fs) in enumerate(actions) for f in fs]
    c = Canvas(sum(f[0] for a, f in specs), max(f[1] for a, f in specs))
    rects, frames, steps, x = [], [], [], 0
    for a, f in specs:
        w, h = f[0], f[1]
        c.rect(x, 0, w, h, PALETTE[a % len(PALETTE)]); c.box(x, 0, w, h, rgb, 2)
        c.text(x + 3, 3, str(len(rects) % 10), rgb, 1)
        frames.append((f[5], f[6], [(0, len(rects), f[2], f[3], 0)]))
        rects.append((x, 0, w, h))
        x += w
    x = 0
    for motion, fs in actions:
        steps.append((motion, [(x + i, f[4], f[7] if len(f) > 7 else 0) for i, f in enumerate(fs)]))
        x += len(fs)
    return anim_record(steps, frames, [tile]), tile_stream(c.png(), rects)


def animation_bin(specs):
    """specs: [(colour, actions as for placeholder_anim), ...]; animation i draws with tile i."""
    built = [placeholder_anim(i, actions, rgb) for i, (rgb, actions) in enumerate(specs)]
    return anim_file([b[0] for b in built], [b[1] for b in built])


def uires_bin():
    cur = Canvas(32, 16)                      # menu cursor: arrow pointing left, bright and pale
    for k, rgb in ((0, 0xE06020), (16, 0xF0B080)):
        for r in range(16):
            cur.rect(k + abs(2 * r - 15) // 2 * 2, r, 16 - abs(2 * r - 15) // 2 * 2, 1, rgb)
    panel = Canvas(200, 280, 0xDCE6F2)       # result screen panel
    panel.box(0, 0, 200, 280, 0x4472C4, 3)
    world = Canvas(240, 320, 0xE2EFDA)        # level map picture
    for g in range(40, 320, 40):
        world.rect(g, 0, 1, 320, 0xC5E0B4); world.rect(0, g, 240, 1, 0xC5E0B4)
    world.box(0, 0, 240, 320, 0x548235, 3)
    world.text(108, 292, 'MAP', 0x548235)
    mark = Canvas(24, 12)                     # level cursor: down arrow, two colours
    for k, rgb in ((0, 0xC00000), (12, 0xFF7C80)):
        for r in range(6):
            mark.rect(k + r, 6 + r, 12 - 2 * r, 1, rgb)
        mark.rect(k + 4, 0, 4, 6, rgb)
    tiles = [tile_stream(cur.png(), [(0, 0, 16, 16), (16, 0, 16, 16)]),
             tile_stream(panel.png(), [(0, 0, 200, 280)]),
             tile_stream(world.png(), [(0, 0, 240, 320)]),
             tile_stream(mark.png(), [(0, 0, 12, 12), (12, 0, 12, 12)])]
    anims = [anim_record([((0, 0, 0, 0), [(0, 2, 0), (1, 2, 0)])],
                         [(None, None, [(0, 0, -8, -8, 0)]), (None, None, [(0, 1, -8, -8, 0)])], [0]),
             anim_record([((0, 0, 0, 0), [(0, 1, 0)])], [(None, None, [(0, 0, -100, -140, 0)])], [1]),
             anim_record([((0, 0, 0, 0), [(0, 1, 0)]), ((0, 0, 0, 0), [(1, 3, 0), (2, 3, 0)])],
                         [(None, None, [(0, 0, -120, -160, 0)]), (None, None, [(1, 0, -6, -12, 0)]),
                          (None, None, [(1, 1, -6, -10, 0)])], [2, 3])]
    return anim_file(anims, tiles)


# sample game animations: 0 a 16x32 hero (stand, walk, attack), 1 a 12x12 item, 2 a 24x24 enemy
SAMPLES = [
    (0x2F5597, [((0, 0, 0, 0), [(16, 32, -8, -32, 4, (-6, -30, 6, 0), None)]),
                ((3, 0, 0, 0), [(16, 32, -8, -32, 2, (-6, -30, 6, 0), None), (16, 30, -8, -30, 2, (-6, -28, 6, 0), None)]),
                ((0, 0, 0, 0), [(20, 32, -8, -32, 2, (-6, -30, 6, 0), None, 0),
                                (28, 32, -8, -32, 3, (-6, -30, 6, 0), (6, -24, 20, -12), 0x0011)])]),
    (0xBF9000, [((0, 0, 0, 0), [(12, 12, -6, -12, 3, (-6, -12, 6, 0), None), (10, 12, -5, -12, 3, (-5, -12, 5, 0), None)])]),
    (0x833C0B, [((0, 0, 0, 0), [(24, 24, -12, -24, 4, (-10, -22, 10, 0), None)]),
                ((-2, 0, 0, 0), [(24, 24, -12, -24, 3, (-10, -22, 10, 0), None), (24, 22, -12, -22, 3, (-10, -20, 10, 0), None)])]),
]


def main(out):
    os.makedirs(os.path.join(out, 'sound'), exist_ok=True)
    files = {
        'logo.png': picture(200, 100, 0xFCE4D6, 0xC55A11, 'LOGO'),
        'mainMenu.png': picture(240, 320, 0xDDEBF7, 0x2F5597, 'MENU'),
        'bg.png': picture(240, 320, 0xEDEDED, 0x7F7F7F, 'BG'),
        'story.png': picture(240, 320, 0xFFF2CC, 0xBF9000, 'STORY'),
        'opened.png': picture(16, 16, 0xA9D18E, 0x385723, ''),
        'bestscore.png': picture(60, 16, 0xFFF2CC, 0x7F6000, 'BEST'),
        'score.png': picture(60, 16, 0xDEEBF7, 0x1F4E79, 'SCORE'),
        'progress.png': picture(60, 16, 0xE2EFDA, 0x375623, 'PROG'),
        'item.png': picture(60, 16, 0xFBE5D6, 0x843C0C, 'ITEM'),
        'bar.png': picture(100, 10, 0x70AD47, 0x375623, ''),
        'uires.bin': uires_bin(),
        'animation.bin': animation_bin(SAMPLES),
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
