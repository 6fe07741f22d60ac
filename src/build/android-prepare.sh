#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources). No Android SDK needed:
#  1. unzip each AAR; its classes.jar (+ libs/*.jar) go into target/classes (test-only AARs: target/test-classes)
#  2. Debian's aapt compiles src/main/res + every AAR's res/ into one resource apk and writes R.java
#     for the app package and for every AAR package that has an R.txt (same ids everywhere)
#  3. writes com/android/tools/test_config.properties, which Robolectric reads (binary resources)
# usage: android-prepare.sh BASEDIR BUILD_DIR AAR_LIST_MAIN AAR_LIST_TEST APP_PACKAGE
set -euo pipefail
base=$1 out=$2 main_list=$3 test_list=$4 pkg=$5
aar=$out/aar gen=$out/generated-sources/r apk=$out/resources.ap_
rm -rf "$aar" "$gen"; mkdir -p "$aar" "$gen" "$out/classes" "$out/test-classes/com/android/tools"
main_aars=$(tr ':' '\n' < "$main_list")
res=() pkgs=()
for f in $(tr ':' '\n' < "$test_list"); do
  d=$aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  dest=$out/test-classes; grep -qxF "$f" <<< "$main_aars" && dest=$out/classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
pkgs+=(jp.cybevel.ebookset.app1.creatine7)
extra=$(IFS=:; echo "${pkgs[*]}")
assets=; [ -d "$base/src/main/assets" ] && assets=$base/src/main/assets
aapt package -f -m --auto-add-overlay ${assets:+-A "$assets"} \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$apk" ${extra:+--extra-packages "$extra"}
rm -f "$gen/jp/cybevel/ebookset/app1/creatine7/Manifest.java"  # the project holds its own (creatine7/Manifest.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$apk" "$base/src/main/AndroidManifest.xml" "$pkg" > "$out/test-classes/com/android/tools/test_config.properties"
