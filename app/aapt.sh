#!/bin/bash
# Runs Debian's aapt over src/main/res and the unpacked AARs' res (aars/target/aar): writes R.java
# for the app's package, for com.cyvelix.library and for each AAR's package, the resource package
# (resources.ap_) and Robolectric's test_config.properties that points at it.
set -e
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
target=$app/target
gen=$target/generated-sources/r
manifest=$root/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk

res_args=(-S "$root/src/main/res")
packages=com.cyvelix.library
for aar in "$root"/aars/target/aar/*/; do
  if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
    res_args+=(-S "$aar/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  fi
done

rm -rf "$gen"
mkdir -p "$gen" "$target/generated-test-resources/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$gen" -M "$manifest" "${res_args[@]}" -I "$framework" \
  -A "$root/src/main/assets" --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.yodoo.fkb.brcc.android
PROPS
