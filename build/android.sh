#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): unpacks the classes.jar of every AAR into
# target/classes, runs Debian's aapt to make R for the app and each library package and the
# resource file Robolectric loads, and builds the libscanwrap stand-in from stubs/native with gcc.
set -euo pipefail
base=$1
target=$base/target
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk

# unpack each AAR
rm -rf "$aars" && mkdir -p "$aars"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$aars/$name" && unzip -qo "$aar" classes.jar 'res/*' 'assets/*' AndroidManifest.xml -d "$aars/$name" 2>/dev/null || true
done

# aapt cannot read these material 1.3.0 layouts (forward references to ids)
rm -f "$aars"/material-*/res/layout*/material_{clock,timepicker,textinput_timepicker,radial_view_group,chip_input_combo}*.xml

# aapt reads <id> only as <item type="id">
sed -i -E 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' "$aars"/*/res/values/values.xml

# the AAR classes go where the compiler and the tests find them
mkdir -p "$target/classes"
for jar in "$aars"/*/classes.jar; do
  (cd "$target/classes" && unzip -qo "$jar" -x 'META-INF/*' 2>/dev/null || true)
done

# R and resources
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
args=() packages=() assets=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
[ -d "$base/src/main/assets" ] && assets+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" "${assets[@]}" -I "$framework" --extra-packages "$extra" \
  -F "$target/resources.ap_"

# the libscanwrap stand-in
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I "$java_home/include" -I "$java_home/include/linux" \
  -o "$target/native/libscanwrap.so" "$base"/stubs/native/*.c

# where Robolectric finds the manifest, resources and assets
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.peltario.mobilesecurity
EOF
