#!/bin/bash
# Puts AAR classes on the class path and compiles Android resources with aapt (v1).
# Run by exec-maven-plugin in generate-sources:  android-res.sh <project.basedir> <project.build.directory>
# Inputs : target/aar-files/main/*.aar  AARs of scope compile/runtime (maven-dependency-plugin copy-dependencies)
#          target/aar-files/test/*.aar  AARs of every scope: those not in main/ (scope test) are used
#          src/main/AndroidManifest.xml, src/main/res, src/main/assets
# Outputs: target/classes/**              classes.jar (and libs/*.jar) of every main AAR
#          target/test-classes/**         the same for every test AAR
#          target/generated-sources/r/**  R.java of the app and of every AAR package that has resources
#          target/android/resources.ap_   resources.arsc + compiled res/ + AndroidManifest.xml + assets/,
#                                         the file Robolectric loads (android_resource_apk)
# Needs  : apt-get install aapt android-framework-res unzip
set -euo pipefail
BASE=$1
OUT=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
GEN=$OUT/generated-sources/r
APK=$OUT/android/resources.ap_
STAMP=$OUT/android/.inputs-stamp

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

# Up to date? Same AAR files and same res/manifest/assets/script as last time: leave R.java alone,
# so that javac does not recompile everything.
SIG=$(cd "$BASE" && { find src/main/res src/main/AndroidManifest.xml src/main/assets "$0" "$OUT/aar-files" \
        -type f -printf '%p %s %T@\n' 2>/dev/null || true; } | sort | md5sum)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$SIG" ] && [ -f "$APK" ] && [ -d "$GEN" ]; then
  exit 0
fi

unpack_aars() { # $1 = dir of .aar files, $2 = dir to unpack each into <groupId.artifactId-version>/,
                # $3 = dir of .aar files to skip (the test copy holds the main AARs too)
  rm -rf "$2"; mkdir -p "$2"
  for f in "$1"/*.aar; do
    if [ -f "$f" ] && { [ -z "${3:-}" ] || [ ! -f "$3/$(basename "$f")" ]; }; then
      unzip -q -o "$f" -d "$2/$(basename "$f" .aar)"
    fi
  done
}
extract_classes() { # $1 = dir of unpacked AARs, $2 = class output dir
  mkdir -p "$2"
  for d in "$1"/*/; do
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2"; fi
    for j in "$d"/libs/*.jar; do   # jars an AAR bundles; lint.jar beside classes.jar is only lint checks
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
}
unpack_aars "$OUT/aar-files/main" "$OUT/aar"
unpack_aars "$OUT/aar-files/test" "$OUT/aar-test" "$OUT/aar-files/main"
extract_classes "$OUT/aar" "$OUT/classes"
extract_classes "$OUT/aar-test" "$OUT/test-classes"

# aapt (v1) does not know the short form <id name="x"/> that newer AARs use (aapt2 syntax)
for f in "$OUT"/aar/*/res/values*/*.xml; do
  if [ -f "$f" ]; then sed -i -E 's#<id( +name=)#<item type="id"\1#g; s#</id>#</item>#g' "$f"; fi
done

S_ARGS=(-S "$BASE/src/main/res")   # with several -S, the first one wins
PKGS=()
for d in "$OUT"/aar/*/; do
  if [ -d "$d/res" ]; then S_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then        # the library's classes use its own R class: generate it
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
A_ARGS=()
if [ -d "$BASE/src/main/assets" ]; then A_ARGS=(-A "$BASE/src/main/assets"); fi
EXTRA=$(IFS=:; echo "${PKGS[*]}")

rm -rf "$GEN" "$OUT/android"; mkdir -p "$GEN" "$OUT/android"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${S_ARGS[@]}" "${A_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  --custom-package resources \
  -J "$GEN" \
  -F "$APK"
echo "$SIG" > "$STAMP"
