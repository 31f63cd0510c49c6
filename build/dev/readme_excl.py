#!/usr/bin/env python3
"""Rewrites README.md's excluded-files section from /tmp/excluded.txt; lasting reasons from /work/main/build/dev/lasting.txt (path<TAB>reason)."""
import re, os
ex = [l.strip() for l in open('/tmp/excluded.txt') if l.strip()]
lasting = {}
if os.path.exists('/work/main/build/dev/lasting.txt'):
    for l in open('/work/main/build/dev/lasting.txt'):
        if '\t' in l:
            p, r = l.rstrip('\n').split('\t', 1); lasting[p] = r
wait = [f for f in ex if f not in lasting]
body = []
if wait:
    body.append('Waits for a missing class (temporary; later issues bring these in):\n')
    body += ['- `%s`' % f for f in wait]
    body.append('')
keep = [f for f in ex if f in lasting]
if keep:
    body.append('Stays out for a lasting reason:\n')
    body += ['- `%s`: %s' % (f, lasting[f]) for f in keep]
    body.append('')
readme = open('/work/main/README.md').read()
readme = re.sub(r'(<!-- excluded:start -->\n).*?(<!-- excluded:end -->)', lambda m: m.group(1) + '\n'.join(body) + '\n' + m.group(2), readme, flags=re.S)
open('/work/main/README.md', 'w').write(readme)
