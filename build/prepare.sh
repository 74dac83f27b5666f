#!/bin/bash
# Run by Maven (generate-sources) from the project root, after copy-dependencies:
# unpacks the AARs and builds R.java + resources.ap_ with aapt for Robolectric.
set -euo pipefail
T=$PWD/target

missing=""
for p in aapt android-framework-res unzip; do
  dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q 'ok installed' || missing="$missing $p"
done
if [ -n "$missing" ]; then
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
  ag() { $SUDO apt-get -o DPkg::Lock::Timeout=600 "$@"; }
  ag install -y -q $missing || { ag update -q && ag install -y -q $missing; }
fi

# unpack each AAR into target/aar-x/<name>/, its jars into the given class folder
unpack() { # $1 aar folder, $2 class folder
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar-x/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

res() { echo "$T/aar-x/com.android.support.$1-28.0.0/res"; }
mkdir -p src/main/assets "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res \
  -S "$(res appcompat-v7)" -S "$(res coordinatorlayout)" -S "$(res recyclerview-v7)" -S "$(res support-compat)" \
  -A src/main/assets -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.compat

P=$T/test-classes/com/android/tools
mkdir -p "$P"
cat > "$P/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.tallalio.seputar.mitos.suara.tokek.terbaru
PROPS
