#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven resolved, puts their
# classes into target/classes, links the app's and the AARs' resources with Debian's aapt into
# target/resources.ap_ and R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

# nothing to do while the linked resources are newer than everything they are made from
if [ -f "$target/resources.ap_" ] && [ -f "$target/test-classes/com/android/tools/test_config.properties" ] &&
   [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$0" "$target/aars.txt" -newer "$target/resources.ap_" | head -1)" ]; then
  exit 0
fi

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=()
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
  # group/artifact from the repository path keeps same-named artifacts apart
  name=$(dirname "$(dirname "$aar")" | sed 's|.*/repository/||; s|/|.|g')
  dir=$target/aar/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # this aapt reads neither <id name="x"/> in values files nor android:lStar (not in API 29)
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# framework-res is API 29, which has no shortService (API 34) for foregroundServiceType; Robolectric
# reads that attribute from the manifest itself
sed 's/ android:foregroundServiceType="[^"]*"//' "$base/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$target/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# android:lStar was dropped from core's values above, but core's colour-state-list inflater still
# reads ColorStateListItem_android_lStar: point it at core's own lStar attribute
sed -i 's/^\(\s*\)public static int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static int ColorStateListItem_android_lStar = \2;/' \
  "$target/generated-sources/r/androidx/core/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.garlatix.playlock
PROPS
