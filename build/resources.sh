#!/bin/sh
# Makes R and the resource table with Debian's aapt, the way an Android build does: the app's
# resources with those of the support libraries (the AARs that Maven copied to target/aar-libs),
# each library package getting its own R, and the libraries' classes put beside the app's.
set -e
mkdir -p target/generated-sources/r target/classes src/main/assets target/aar-unpacked
for aar in target/aar-libs/*.aar; do
    [ -f "$aar" ] || continue
    d=target/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -o -q "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$d" 2>/dev/null || true
done
libs=""
packages=""
for d in target/aar-unpacked/*/; do
    [ -d "$d" ] || continue
    [ -d "${d}res" ] && libs="$libs -S ${d}res"
    if [ -f "${d}AndroidManifest.xml" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$p"
    fi
    # exit 11: a jar with nothing but META-INF, such as support-v4's
    [ -f "${d}classes.jar" ] && { unzip -o -q "${d}classes.jar" -x 'META-INF/*' -d target/classes || [ $? -eq 11 ]; }
done
aapt package -f -m --auto-add-overlay ${packages:+--extra-packages $packages} \
    -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $libs \
    -A src/main/assets -I "$1" -F target/resources.ap_
