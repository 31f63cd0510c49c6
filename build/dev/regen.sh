#!/usr/bin/env bash
# Regenerates the missing resources (genres.py) and the R classes (aapt through Maven), under a lock.
# Run it after adding a layout/value by hand or writing code that reads new R names.
exec 9>/tmp/regen.lock
flock 9
cd /work/main
python3 /work/main/build/dev/genres.py || exit 1
mvn -B -q -o generate-sources > /tmp/regen.log 2>&1 || { grep -v '^\s*at ' /tmp/regen.log | head -40; exit 1; }
echo "R regenerated"
