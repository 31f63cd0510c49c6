#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the AARs that Maven copied to target/aars on the class path
# (target/classes), links the app's resources with the AARs' res/ through Debian's aapt, writes the R classes of
# every package that reads them, and the resource APK and test_config.properties that Robolectric loads.
set -euo pipefail
framework_res=$1
target=target
exploded=$target/aar-exploded
rm -rf "$exploded" "$target/generated-sources/r.new"
mkdir -p "$exploded" "$target/classes/com/android/tools" "$target/generated-sources/r.new"

packages=tv.tok:com.galvino.library
res_dirs=()
for aar in "$target"/aars/*.aar; do
  dir=$exploded/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  "${assets[@]}" -I "$framework_res" -J "$target/generated-sources/r.new" --extra-packages "$packages" \
  -F "$target/resources.ap_"
rm -rf "$target/generated-sources/r"
mv "$target/generated-sources/r.new" "$target/generated-sources/r"

base=$(pwd)
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.cymevio.taida
PROPS
