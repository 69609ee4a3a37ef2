#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (target/classes) and links the app's and the AARs'
# resources with aapt2 against Debian's framework-res.apk; writes R.java for every package and the
# test_config.properties through which Robolectric finds the linked resources and the manifest.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/res-compiled" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

packages=()
links=()
for file in "$t"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  aar="$t/aars/$name"
  [ -d "$aar" ] || { mkdir -p "$aar" && (cd "$aar" && unzip -qo "$file" 'classes.jar' 'res/*' 'libs/*' 'AndroidManifest.xml' 2>/dev/null || true); }
  [ "$name" = monitor ] && continue
  if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.unzipped" ]; then
    (cd "$t/classes" && unzip -qo "$aar/classes.jar")
    for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && (cd "$t/classes" && unzip -qo "$lib"); done
    touch "$aar/.unzipped"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    [ -f "$t/res-compiled/$name.zip" ] || aapt2 compile --dir "$aar/res" -o "$t/res-compiled/$name.zip"
    links+=(-R "$t/res-compiled/$name.zip")
    pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

app=()
if [ -d "$base/src/main/res" ]; then
  rm -f "$t/res-compiled/app.zip"
  aapt2 compile --dir "$base/src/main/res" -o "$t/res-compiled/app.zip"
  app=(-R "$t/res-compiled/app.zip")
fi
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

extra=$(IFS=:; echo "${packages[*]}:com.calvevik.common:com.tencent.qcloud.ugckit")
aapt2 link -o "$t/resources.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  --auto-add-overlay --java "$t/generated-sources/r" --extra-packages "$extra" \
  "${links[@]}" "${app[@]}" "${assets[@]}"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.calvevik.date
PROPS
