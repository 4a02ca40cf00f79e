#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
# Inputs written just before by maven-dependency-plugin:build-classpath:
#   target/android/aars-main.txt  AAR files of compile scope, in Maven's dependency order
#   target/android/aars-test.txt  AAR files of all scopes (test-only ones = difference)
# Outputs:
#   target/android/aar/<name>/          each AAR unpacked
#   target/classes/                     classes.jar (+ libs/*.jar) of every main AAR
#   target/test-classes/                classes.jar of test-only AARs (androidx.test:monitor, ...)
#   target/generated-sources/r/         R.java for the app and for every AAR package
#   target/android/app.ap_              binary resources (resources.arsc, compiled xml, assets)
set -euo pipefail
BASE=$1; OUT=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: run scripts/install-deps.sh" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: run scripts/install-deps.sh" >&2; exit 1; }
A=$OUT/android
rm -rf "$A/aar" "$OUT/generated-sources/r"
mkdir -p "$A/aar" "$OUT/generated-sources/r" "$OUT/classes" "$OUT/test-classes"

IFS=: read -ra MAIN <<< "$(cat "$A/aars-main.txt")"
IFS=: read -ra ALL  <<< "$(cat "$A/aars-test.txt")"

unpack() { # aar -> dir ; then its jars -> class dir
  local aar=$1 dir=$2 classes=$3
  unzip -q -o "$aar" -d "$dir"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$classes"
  done
  return 0
}

RES=(); PKGS=()
for aar in "${MAIN[@]}"; do
  [ -n "$aar" ] || continue
  d=$A/aar/$(basename "$aar" .aar)
  unpack "$aar" "$d" "$OUT/classes"
  if [ -d "$d/res" ]; then
    # aapt2-only syntax in AAR values -> aapt v1 equivalents:
    #   <id name="x"/>                       -> <item type="id" name="x"/>
    #   <attr format="float" name="android:alpha"/> in a declare-styleable -> no format
    #   (aapt v1 reads a format on an android: attr as a redefinition)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    RES+=(-S "$d/res")
  fi
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  # an R class for every library package (library code reads its own R at run time)
  if [ -n "$pkg" ] && [ "$pkg" != "locker.app.safe.applocker" ]; then PKGS+=("$pkg"); fi
done
for aar in "${ALL[@]}"; do
  [ -n "$aar" ] || continue
  case ":$(cat "$A/aars-main.txt"):" in *":$aar:"*) continue;; esac
  unpack "$aar" "$A/aar/$(basename "$aar" .aar)" "$OUT/test-classes"
done

# aapt v1 rejects a forward @id/x reference that aapt2 accepts (x declared later by @+id/x):
# declare every id named in the libraries' res up front.
IDS=$A/ids-res/values; mkdir -p "$IDS"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  if [ ${#RES[@]} -gt 0 ]; then
    for ((i=1; i<${#RES[@]}; i+=2)); do grep -rhoE '@\+?id/[A-Za-z0-9_]+' "${RES[$i]}" || true; done \
      | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  fi
  echo '</resources>'; } > "$IDS/ids.xml"
RES+=(-S "$A/ids-res")

PKGS+=(com.prisario.deepcleanmodel)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FW" \
  -J "$OUT/generated-sources/r" \
  --extra-packages "$EXTRA" \
  -F "$A/app.ap_"
