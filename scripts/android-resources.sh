#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpack the AARs onto the class path, link the app's and the AARs'
# resources with Debian's aapt into R classes and a resource apk, and point Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools
mkdir -p $T/aar/jetified
args=(); for a in $T/support-aar/*.aar; do
  [ -f "$T/aar/jetified/$(basename "$a")" ] || args+=("$a" "$T/aar/jetified/$(basename "$a")")
done
[ ${#args[@]} -eq 0 ] || java -cp "$(ls $T/jetifier/*.jar | paste -sd:)" scripts/Jetify.java "${args[@]}"
stamp=$T/aar-res/.unpacked
if [ ! -f $stamp ] || [ -n "$(find $T/aar -name '*.aar' -newer $stamp | head -1)" ]; then
  rm -rf $T/aar-res/*
  for aar in $(find $T/aar -name '*.aar' | sort); do
    name=$(basename "$aar" .aar)
    d=$T/aar-res/$name
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d $T/classes
    done
    if [ -d "$d/res" ]; then
      # aapt1 against API-29 framework-res: no android:lStar, no aapt2-only <id name=.../>, no redefined android: attrs
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch $stamp
fi
S_ARGS=(-S src/main/res)
PKGS=()
for d in $T/aar-res/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S_ARGS+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ -d "$d/res" ] && PKGS+=("$p")
  fi
done
A_ARGS=()
[ -d src/main/assets ] && A_ARGS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${S_ARGS[@]}" "${A_ARGS[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.galbeto.threefan
PROPS
