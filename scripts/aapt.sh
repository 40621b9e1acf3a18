#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res/ for aapt), then runs Debian's aapt over
# the app's and the libraries' resources: R.java for every package, and the resource apk Robolectric loads.
set -euo pipefail
base=$1 target=$2
aars=$target/aars classes=$target/classes gen=$target/generated-sources/r
mkdir -p "$aars" "$classes" "$gen" "$target/test-classes/com/android/tools"

unpack() { # aar file -> target/aars/NAME, its jars into target/classes
  local aar=$1 dir=$aars/$(basename "$1" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    fixup "$dir"; touch "$dir/.done"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || true
  done
}

fixup() { # what aapt v1 can't read in newer AARs, mended on the unpacked copy
  local res=$1/res
  [ -d "$res" ] || return 0
  find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
    s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
    s{<string name="([^"]*)">((?:(?!</string>).)*%(?:(?!</string>).)*%(?:(?!</string>).)*)</string>}{<string name="$1" formatted="false">$2</string>}gs;
    if (s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar"\/>/g) { s/(<declare-styleable)/<attr name="android_lStar" format="float"\/>\n$1/ }'
  find "$res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
}

extra=() resdirs=()
IFS=: read -r -a runtime < "$target/aars-runtime.txt" || true
IFS=: read -r -a tests < "$target/aars-test.txt" || true
for aar in "${runtime[@]}"; do
  [ -n "$aar" ] || continue
  unpack "$aar"
  dir=$aars/$(basename "$aar" .aar)
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done
for aar in "${tests[@]}"; do [ -n "$aar" ] && unpack "$aar"; done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$base/src/main/res"
packages=$(printf '%s\n' "${extra[@]}" | sort -u | grep -v '^com.galronix.anaalaan$' | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 29 \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.galronix.anaalaan --extra-packages "$packages" \
  -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.galronix.anaalaan
PROPS
