#!/usr/bin/env python3
"""png.py OUT.png RRGGBB [W H] : writes a solid-colour PNG placeholder."""
import sys, zlib, struct
def png(path, rgb, w=48, h=48):
    r, g, b = (int(rgb[i:i+2], 16) for i in (0, 2, 4))
    raw = b''.join(b'\0' + bytes((r, g, b)) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)
if __name__ == '__main__':
    a = sys.argv
    png(a[1], a[2], *(int(x) for x in a[3:5]))
