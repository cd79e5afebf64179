#!/bin/bash
# Run by exec-maven-plugin in generate-sources (after maven-dependency-plugin has copied
# the AAR files to target/aar-files/{main,test} in initialize).
#  1. unpack every AAR to target/aar/{main,test}/<group>/<artifact>/
#  2. put each AAR's classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes)
#  3. aapt: R.java for the app package and every AAR package (same ids) + target/resources.ap_
# Usage: android-resources.sh <basedir> <build-dir>
set -euo pipefail
BASE="$1"
BUILD="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack() { # $1 = main|test, $2 = class output dir
  local src="$BUILD/aar-files/$1" dst="$BUILD/aar/$1" f rel dir
  rm -rf "$dst"; mkdir -p "$dst" "$2"
  [ -d "$src" ] || return 0
  while IFS= read -r f; do
    rel=${f#"$src"/}
    dir="$dst/$(dirname "$rel")"
    mkdir -p "$dir"
    unzip -qo "$f" -d "$dir"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done < <(find "$src" -name '*.aar' | sort)
  rm -rf "$2/META-INF"
}
unpack main "$BUILD/classes"
unpack test "$BUILD/test-classes"

res_args=(-S "$BASE/src/main/res")
pkgs=()
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)")
  fi
done < <(find "$BUILD/aar/main" -name AndroidManifest.xml -not -path "$BUILD/aar/main/*/res/*" | sort)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

GEN="$BUILD/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
echo "aapt: app res + ${#pkgs[@]} AAR res dirs; --extra-packages $extra"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$BUILD/resources.ap_"
