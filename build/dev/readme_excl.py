#!/usr/bin/env python3
"""Rewrites README.md's excluded-files section from the fixpoint run in DIR (default /tmp/fpme): excluded.txt and
errors/0.log; lasting reasons from lasting.txt (path<TAB>reason)."""
import re, os, sys
HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
d = sys.argv[1] if len(sys.argv) > 1 else '/tmp/fpme'
here = os.path.dirname(os.path.abspath(__file__))
ex = [l.strip() for l in open(d + '/excluded.txt') if l.strip()]
lasting = {}
for l in open(here + '/lasting.txt'):
    if '\t' in l:
        p, r = l.rstrip('\n').split('\t', 1); lasting[p] = r
log = open(d + '/errors/0.log').read()
direct = {}
for m in re.finditer(r'^src/main/java/(\S+\.java):\d+: error: cannot find symbol\n.*\n.*\n\s*symbol:\s+class (\w+)', log, re.M):
    direct.setdefault(m.group(1), set()).add(m.group(2))
names = {f: os.path.basename(f)[:-5] for f in ex}
def waits(f):
    if f in direct:
        return 'waits for the missing ' + ', '.join(sorted(direct[f]))
    src = open(ROOT + '/src/main/java/' + f, encoding='utf-8', errors='replace').read()
    uses = sorted(set(n for g, n in names.items() if g != f and '$' not in n and re.search(r'\b' + re.escape(n) + r'\b', src)))
    return 'waits for ' + ', '.join(uses) + ' (excluded)' if uses else 'waits for a missing class'
body = []
wait = [f for f in ex if f not in lasting]
if wait:
    body.append('Temporary (later issues bring these in):\n')
    body += ['- `%s`: %s' % (f, waits(f)) for f in wait]
    body.append('')
keep = [f for f in ex if f in lasting]
if keep:
    body.append('Stays out for a lasting reason:\n')
    body += ['- `%s`: %s' % (f, lasting[f]) for f in keep]
    body.append('')
readme = open(ROOT + '/README.md').read()
readme = re.sub(r'(<!-- excluded:start -->\n).*?(<!-- excluded:end -->)', lambda m: m.group(1) + '\n'.join(body) + '\n' + m.group(2), readme, flags=re.S)
open(ROOT + '/README.md', 'w').write(readme)
