#!/usr/bin/env bash
# Unpacks the AndroidX AARs (classes on the class path, res/ linked by Debian's aapt with the app's
# resources into R sources and a resource apk for Robolectric) and builds the native stand-in libyrf.so.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/native" \
    "$out/test-classes/com/android/tools"
resdirs=() packages=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$out/aar/$name"
    [ -f "$out/aar/$name/classes.jar" ] && unzip -q -o "$out/aar/$name/classes.jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || true
    if [ -d "$out/aar/$name/res" ] && [ -n "$(ls -A "$out/aar/$name/res")" ]; then
        resdirs+=(-S "$out/aar/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/aar/$name/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$out"/aars-test/*.aar; do
    [ -f "$out/aars/$(basename "$aar")" ] && continue
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" classes.jar -d "$out/aar/$name"
    unzip -q -o "$out/aar/$name/classes.jar" -d "$out/test-classes" -x 'META-INF/*' 2>/dev/null || true
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
    --extra-packages "$extra" -I "$framework" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.valtavio.touch
PROPS
gcc -shared -fPIC -o "$out/native/libyrf.so" "$base/stubs/yrf.c"
