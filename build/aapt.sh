#!/usr/bin/env bash
# Unpacks AARs (classes into target/classes, res into target/aar-res), runs aapt for R + resources.ap_, writes Robolectric's test_config.
set -euo pipefail
B=$(cd "$(dirname "$0")/.." && pwd); T=$B/target
rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=(-S "$B/src/main/res")
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar-res/$n
  mkdir -p "$d"; unzip -qo "$a" 'classes.jar' 'res/*' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" && rm "$d/classes.jar"
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    S+=(-S "$d/res")
  fi
done
A=(); [ -d "$B/src/main/assets" ] && A=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  "${S[@]}" "${A[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=yo.app\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
