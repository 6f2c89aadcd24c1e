#!/bin/bash
# Build step run by Maven in generate-sources: unpacks the support libraries' AARs (classes onto
# the class path, res for aapt), makes R with Debian's aapt and the resource APK that Robolectric
# loads, and builds the NativeKit stand-in (stubs/native) with gcc.
set -euo pipefail
T="${BUILD_DIR:-target}"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/native"

unpack() { # $1 folder of .aar files, $2 classes folder
    local to aar d j
    to=$(realpath "$2")
    for aar in "$1"/*.aar; do
        d="${aar%.aar}"
        if [ -e "$aar" ] && [ ! -d "$d" ]; then
            aar=$(realpath "$aar")
            mkdir -p "$d.tmp" && (cd "$d.tmp" && jar xf "$aar")
            for j in "$d.tmp"/classes.jar "$d.tmp"/libs/*.jar; do
                if [ -e "$j" ]; then
                    j=$(realpath "$j")
                    (cd "$to" && jar xf "$j" && rm -rf META-INF)
                fi
            done
            mv "$d.tmp" "$d"
        fi
    done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

res=(-S src/main/res)
pkgs=com.facebook.ads
for d in "$T"/aar/*/; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets -F "$T/resources.ap_"

# Robolectric loads the app's manifest, resources and assets from these paths.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(realpath "$T")/resources.ap_
android_custom_package=com.rensaro.mymusic
EOP

gcc -shared -fPIC -O2 -o "$T/native/libNativeKit.so" stubs/native/NativeKit.c \
    -I "$JAVA_HOME/include" -I "$JAVA_HOME/include/linux"
