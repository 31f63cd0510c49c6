#!/usr/bin/env bash
# Regenerates the missing resources (genres.py) and the R classes (aapt through Maven), under a lock of this checkout.
# Run it after adding a layout/value by hand or writing code that reads new R names.
cd "$(dirname "$0")/../.." || exit 1
exec 9>"target/regen.lock" 2>/dev/null || { mkdir -p target && exec 9>"target/regen.lock"; }
flock 9
python3 build/dev/genres.py || exit 1
mvn -B -q -o generate-sources > target/regen.log 2>&1 || { grep -v '^\s*at ' target/regen.log | head -40; exit 1; }
echo "R regenerated"
