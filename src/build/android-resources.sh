#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) with the build directory as $1,
# after maven-dependency-plugin:copy-dependencies put the AARs into $1/aar-files/<scope>/.
#  1. unpacks each AAR into $1/aar/<artifactId>-<version>/
#  2. rewrites <id name="x"/> (aapt2-only syntax) to <item type="id" name="x"/> so aapt v1 accepts it
#  3. runs aapt: R.java for the app and for every library package -> $1/generated-sources/r,
#     compiled resources -> $1/resources.ap_ (Robolectric reads it via test_config.properties)
#  4. unzips each AAR's classes.jar (and libs/*.jar) into $1/classes (compile/runtime scope)
#     or $1/test-classes (test scope): Maven puts no AAR on a class path.
#  5. runs Debian's aidl on src/main/aidl -> $1/generated-sources/aidl (a `parcelable X;` file only
#     declares a Parcelable written by hand).
set -euo pipefail
T=${1:?build directory}
B=$(cd "$T/.." && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v aidl >/dev/null || { echo "aidl not found: apt-get install aidl" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r" "$T/generated-sources/aidl"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/generated-sources/aidl" "$T/classes" "$T/test-classes"
res_args=()
pkgs=()
shopt -s nullglob
for scope_dir in "$T"/aar-files/*/; do
  scope=$(basename "$scope_dir")
  for aar in "$scope_dir"*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    out="$T/classes"
    if [ "$scope" = test ]; then out="$T/test-classes"; fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
    if [ "$scope" = test ]; then continue; fi   # test-only AARs (androidx.test:monitor ...) bring no resources
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      while IFS= read -r -d '' x; do
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$x"
      done < <(grep -rlZE '<id name=' "$d/res" --include='*.xml' || true)
      res_args+=(-S "$d/res")
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
if [ -d "$B/src/main/assets" ]; then assets=(-A "$B/src/main/assets"); fi
set -x
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" \
  --extra-packages "$extra"

for f in "$B"/src/main/aidl/*/*/*/*/*.aidl; do
  grep -q '^parcelable' "$f" || aidl -I"$B/src/main/aidl" -o"$T/generated-sources/aidl" "$f"
done
