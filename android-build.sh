#!/usr/bin/env bash
# Android part of the Maven build (no Android SDK here): unpacks the AAR dependencies that Maven copied
# into <build dir>/aar, links the app's and the libraries' resources with Debian's aapt, and writes the
# library R classes, the resource apk and Robolectric's test_config.properties.
# Usage: bash android-build.sh <build dir>
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")" && pwd)
X="$T/aar-x"
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# Classes of each AAR (classes.jar and libs/*.jar) go to the class path; META-INF/*.kotlin_module stays.
unpack() {
  local a n d j
  for a in "$1"/*.aar; do
    n=$(basename "$a" .aar); d="$X/$n"
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
unpack "$T/aar/main" "$T/classes"
[ -d "$T/aar/test" ] && unpack "$T/aar/test" "$T/test-classes"

# Library resources: aapt v1 rejects <id name="x"/>, so the unpacked copies say <item type="id" .../>.
res=(-S "$ROOT/src/main/res"); pkgs=()
for d in "$X"/*/; do
  case "$d" in */android-attrs/) continue ;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

# framework-res.apk (API 29) lacks newer attributes; a tiny "android" package declares them with the
# ids that android-all 15 gives them.
A="$X/android-attrs"; mkdir -p "$A/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$A/AndroidManifest.xml"
cat > "$A/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$A/AndroidManifest.xml" -S "$A/res" -F "$A/android-attrs.apk" >/dev/null

FW=/usr/share/android-framework-res/framework-res.apk
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$FW" -I "$A/android-attrs.apk" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | { grep -v 'ResourceType W' || true; }

# The app's R and coil.base.R are checked in with their fixed numbers.
rm -f "$T/generated-sources/r/com/talteto/findmyworker/R.java" "$T/generated-sources/r/coil/base/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.talteto.findmyworker
PROPS
