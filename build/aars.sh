#!/usr/bin/env bash
# Build step: unpacks the AARs that Maven copied into TARGET/aars (their classes go to TARGET/classes, where
# javac and the tests find them), runs Debian's aapt on src/main/res and the AARs' res to make R and the
# resource apk, and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=() packages=()
classes() { unzip -qqo "$1" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }  # 11: nothing under META-INF
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then classes "$dir/classes.jar"; fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for jar in "$target"/aars/*.jar; do
  [ -f "$target/aar/$(basename "$jar").done" ] || { classes "$jar"; touch "$target/aar/$(basename "$jar").done"; }
done
extra=$(IFS=:; echo "${packages[*]}:com.talviren.httplib")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
mkdir -p "$base/src/main/assets"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.talviren.clouddocumentary
PROPS
