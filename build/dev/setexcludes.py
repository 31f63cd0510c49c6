#!/usr/bin/env python3
"""Rewrites the <excludes> list of pom.xml from /tmp/excluded.txt (paths relative to src/main/java), keeping lasting ones."""
import re, sys
import os
HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
pom = open(ROOT + '/pom.xml').read()
files = [l.strip() for l in open(sys.argv[1] if len(sys.argv) > 1 else '/tmp/excluded.txt') if l.strip()]
lines = '\n'.join('            <exclude>%s</exclude>' % f.replace('$', '?') for f in files)
pom = re.sub(r'(<excludes>\n\s*<!--[^\n]*-->\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + lines + m.group(3), pom, flags=re.S)
open(ROOT + '/pom.xml', 'w').write(pom)
