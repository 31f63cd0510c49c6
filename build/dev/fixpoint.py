#!/usr/bin/env python3
"""Compile check of the whole tree, as the Maven build compiles it (src/main/java + stubs/java + generated R).
Usage: fixpoint.py [--tmp DIR] [--show PATH_PREFIX ...]
Compiles everything; files with errors are excluded and the rest compiled again, until nothing fails.
Writes DIR/excluded.txt (paths relative to src/main/java) and DIR/errors/<round>.log.
With --show: prints, for files whose path contains one of the prefixes, the errors they had in the first
round and whether they end in the excluded set (a file can fail only because a class it uses was excluded)."""
import subprocess, re, os, sys, argparse
HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
ap = argparse.ArgumentParser()
ap.add_argument('--tmp', default='/tmp')
ap.add_argument('--show', nargs='*', default=[])
a = ap.parse_args()
os.chdir(ROOT)
cp = open('/tmp/cp.txt').read().strip() + ':target/classes'
def sources(root):
    out = []
    for d, _, fs in os.walk(root):
        out += [os.path.join(d, f) for f in fs if f.endswith('.java')]
    return out
main = sorted(sources('src/main/java'))
lasting = set('src/main/java/' + l.split('\t')[0] for l in open(HERE + '/lasting.txt') if '\t' in l)
extra = sources('stubs/java') + sources('target/generated-sources/r')
excluded = set(f for f in main if f in lasting)
os.makedirs(a.tmp + '/errors', exist_ok=True)
logs = []
for rnd in range(40):
    files = [f for f in main if f not in excluded] + extra
    open(a.tmp + '/srcs.txt', 'w').write('\n'.join(files))
    r = subprocess.run(['javac', '--release', '17', '-proc:none', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8',
                        '-implicit:none', '-d', a.tmp + '/out', '-cp', cp, '@' + a.tmp + '/srcs.txt'], capture_output=True, text=True)
    open(a.tmp + '/errors/%d.log' % rnd, 'w').write(r.stderr)
    logs.append(r.stderr)
    bad = set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error', r.stderr, re.M))
    if bad - set(main):
        print('ERRORS OUTSIDE src/main/java (stubs or R):', sorted(bad - set(main))[:30])
        print('\n'.join(l for l in r.stderr.splitlines() if not l.startswith('src/main/java'))[:5000])
    badmain = bad & set(main)
    print('round', rnd, 'errors in', len(badmain), 'files')
    if not badmain:
        break
    excluded |= badmain
open(a.tmp + '/excluded.txt', 'w').write('\n'.join(sorted(f[len('src/main/java/'):] for f in excluded)) + '\n')
print('excluded', len(excluded), 'of', len(main))
if a.show:
    blocks = re.split(r'(?m)^(?=\S+\.java:\d+: error)', logs[0])
    for p in a.show:
        for b in blocks:
            if b.split(':', 1)[0].find(p) >= 0:
                print(b.rstrip())
        ex = sorted(f for f in excluded if p in f)
        print('== excluded under %s: %d' % (p, len(ex)))
        for f in ex:
            print('  ', f)
