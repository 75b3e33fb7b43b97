#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar/main, target/aar/test) into the class folders,
# links the app's resources with Debian's aapt (R for the app and each AAR package), writes
# Robolectric's test_config.properties and builds the app's JNI library (src/main/c).
set -euo pipefail
FRAMEWORK_RES="$1"
T=${2:-target}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/native $T/test-classes/com/android/tools
RES_ARGS=(); PKGS=()
unpack() { # $1 aar folder, $2 class folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar/x/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qqo "$jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
    if [ "$2" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES_ARGS+=(-S "$d/res")
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack $T/aar/main $T/classes
unpack $T/aar/test $T/test-classes
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" ${EXTRA:+--extra-packages "$EXTRA"} \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.privira.battery
PROPS
if [ -d src/main/c ]; then
  JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" src/main/c/*.c -o $T/native/libgalab.so
fi
