#!/usr/bin/env bash
# Runs Debian's aapt over the app's manifest and res (first, so they win) and every AAR's res/
# (unpacked by the libs module): R.java for com.lanvino.voip, com.lanvino.common and each
# library package, the binary resource package resources.ap_, and the
# com/android/tools/test_config.properties by which Robolectric finds them.
# Usage: aapt.sh <project root> <this module's target dir>
set -euo pipefail
root=$1 target=$2
libres=$root/libs/target/aars-res
out=$target/generated-sources/aapt
rm -rf "$out"
mkdir -p "$out" "$target/classes/com/android/tools"
S=() extras=(com.lanvino.common)
while read -r pkg name; do
  S+=(-S "$libres/$name/res")
  # androidx.lifecycle.runtime.R is part of src/main/java
  [ "$pkg" = androidx.lifecycle.runtime ] || extras+=("$pkg")
done < "$libres/packages.txt"
# the libraries' assets (unpacked by the libs module) merged with the app's own (src/main/assets)
assets=$target/assets
rm -rf "$assets"
mkdir -p "$assets"
for dir in "$libres/assets" "$root/src/main/assets"; do
  if [ -d "$dir" ]; then cp -r "$dir/." "$assets"; fi
done
A=(-A "$assets")
aapt package -f -m --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${S[@]}" "${A[@]}" \
  --extra-packages "$(IFS=:; echo "${extras[*]}")" \
  -J "$out" -F "$target/resources.ap_"
{
  echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_merged_assets=$assets"
  echo "android_custom_package=com.lanvino.voip"
} > "$target/classes/com/android/tools/test_config.properties"
echo "aapt: R for com.lanvino.voip and ${#extras[@]} more packages"
