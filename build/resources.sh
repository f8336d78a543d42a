#!/usr/bin/env bash
# Android build steps that Maven lacks: unpacks the AARs that Maven copied to target/aar-files,
# puts their classes on the class path, compiles and links every resource with Debian's aapt2
# (R.java for the app and each library package) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res-flat $T/generated-sources/r
mkdir -p $T/aar $T/res-flat $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
libs=() packages=()
for aar in $T/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    $AAPT2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
    libs+=(-R $T/res-flat/$name.zip)
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# Public framework symbols newer than the API 29 framework-res.apk, at their real ids.
$AAPT2 compile --dir build/android-sdk35/res -o $T/res-flat/android-sdk35.zip
$AAPT2 link -I $FW \
  --manifest build/android-sdk35/AndroidManifest.xml $T/res-flat/android-sdk35.zip -o $T/android-sdk35.apk
$AAPT2 compile --dir src/main/res -o $T/res-flat/app.zip
$AAPT2 link -o $T/resources.ap_ -I $FW -I $T/android-sdk35.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${libs[@]}" -R $T/res-flat/app.zip --java $T/generated-sources/r \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.bookfastpos.rhythmeast
PROPS
