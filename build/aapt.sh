#!/usr/bin/env bash
# Makes R for the app and every unpacked AAR with Debian's aapt, puts each AAR's classes on the
# class paths (target/classes) and writes Robolectric's test_config.properties. Run by Maven.
set -euo pipefail
T=${1:-target}; ROOT=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
args=(); pkgs=()
# unpack each AAR into a folder named by its group, name and version
for a in $(cd "$T/aar-files" && find . -name '*.aar'); do
  d="$T/aars/${a%.aar}"; [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$T/aar-files/$a" -d "$d"; }
done
for m in $(find "$T/aars" -name AndroidManifest.xml | sort); do
  d=$(dirname "$m")
  # aapt 10 can't read <id name="x"/>: write it as <item type="id" name="x"/>
  [ -f "$d/res/values/values.xml" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$d/res/values/values.xml"
  if [ ! -f "$d/.classes-done" ]; then
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x "META-INF/*" >/dev/null 2>&1
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x "META-INF/*" >/dev/null 2>&1; done
    touch "$d/.classes-done"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  case "$p" in androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate|com.seltalio.dropdownview) ;; *) pkgs+=("$p");; esac
  args+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${args[@]}" "${assets[@]}" -I "$FW" --custom-package com.calmeto \
  --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.calmeto
P
