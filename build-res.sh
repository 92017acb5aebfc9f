#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class path, and has Debian's aapt build the resources and the R classes.
set -euo pipefail
t=$1
cd "$(dirname "$0")"
rm -rf "$t/aar/x"; mkdir -p "$t/aar/x"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=ltd.onestep.unikeydefault:com.qmuiteam.qmui
for aar in $(find "$t/aar" -name '*.aar' | sort); do
    x=$t/aar/x/$(echo "${aar#$t/aar/}" | tr / _)
    out=$t/classes
    case $aar in "$t/aar/test/"*) out=$t/test-classes ;; esac
    unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ "$out" = "$t/classes" ]; then
        [ -d "$x/res" ] && res+=(-S "$x/res")
        pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$pkgs"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/resources.ap_" \
    "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
