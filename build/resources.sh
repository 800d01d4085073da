#!/usr/bin/env bash
# Build step run by Maven (antrun): copies the sources less the excluded files, unpacks the AARs'
# classes onto the class path and lets Debian's aapt make R and the resource package.
# Usage: build/resources.sh TARGET_DIR [EXCLUDED_SOURCE ...]
set -euo pipefail
target=$1; shift
src=$target/src; gen=$target/generated-sources/r; work=$target/aar-unpacked
rm -rf "$src" "$gen" && mkdir -p "$src" "$gen" "$work" "$target/classes" "$target/test-classes"
cp -al src/main/java/. "$src/"
for f in $*; do rm "$src/$f"; done

unpack() { # AAR dir, class output dir; prints the res dirs and packages of AARs with resources
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$work/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF'
    done
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      echo "$dir/res $pkg"
    fi
  done
}
unpack "$target/aars" "$target/classes" > "$work/libs.txt"
unpack "$target/test-aars" "$target/test-classes" > /dev/null

args=(); pkgs=()
while read -r res pkg; do args+=(-S "$res"); pkgs+=("$pkg"); done < "$work/libs.txt"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ru.ixsalix.quantool
PROPS
