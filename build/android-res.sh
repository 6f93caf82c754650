#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and links the app's resources with theirs
# through Debian's aapt: R for the app, the miniui package and each library, and the resource
# table that Robolectric loads. Argument: the Maven build directory.
set -euo pipefail
out=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
packages=com.netease.cloudmusic.miniui
libres=()
for file in "$out"/aars/*.aar; do
    aar=${file%.aar}
    sum=$(cksum < "$file")
    if [ "$(cat "$aar.sum" 2>/dev/null)" != "$sum" ]; then
        rm -rf "$aar" && unzip -qo "$file" -d "$aar"
        # aapt 1 knows ids only as <item type="id">
        [ -d "$aar/res" ] && find "$aar/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$out/classes"
        echo "$sum" > "$aar.sum"
    fi
    # support-compat's resources are androidx core's under the same names, with older formats
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && [ "$(basename "$aar")" != support-compat ]; then
        libres+=(-S "$aar/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages=$packages:$package
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${libres[@]}" "${assets[@]}" -I "$framework" \
    -J "$out/generated-sources/r" --extra-packages "$packages" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.netease.wyclx
PROPS
