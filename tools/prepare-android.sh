#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-runtime and target/aar-test, puts their classes
# on Maven's class path (target/classes, test-only ones in target/test-classes), then runs Debian's
# aapt once to make R.java and the resources file (.ap_) that Robolectric loads.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/aapt"
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"

unpack() { # $1 aar file, $2 classes folder
    local name dir
    name=$(basename "$1" .aar)
    dir=$aars/$name
    [ -d "$dir" ] && return
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
    done
    # This aapt rejects <id name="x"/>.
    for xml in "$dir"/res/values*/*.xml; do
        [ -f "$xml" ] && sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' "$xml"
    done
    return 0
}

for aar in "$target"/aar-runtime/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-test/*.aar; do unpack "$aar" "$target/test-classes"; done

res=(-S "$root/src/main/res")
packages=com.raldatra.loadingviewlib
for aar in "$target"/aar-runtime/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=:$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" -A "$root/src/main/assets" \
    --extra-packages "$packages" \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
