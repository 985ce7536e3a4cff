#!/bin/bash
# Runs in generate-sources: unpacks the AARs that Maven copied (classes into
# target/classes, Robolectric's test AARs into target/test-classes) and runs
# Debian's aapt for the R classes and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
res=() pkgs=()
for aar in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    case $aar in "$t"/aar/*) out=$t/classes ;; *) out=$t/test-classes ;; esac
    mkdir -p "$out" && (cd "$out" && jar xf "$d/classes.jar")
    [ "$out" = "$t/classes" ] || continue
    if [ -d "$d/res" ]; then
        sed -i 's/<id name=/<item type="id" name=/g' "$d"/res/values*/*.xml 2>/dev/null || true
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F "$t/resources.ap_"
