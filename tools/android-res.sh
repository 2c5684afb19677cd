#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:  android-res.sh <basedir> <build-dir>
# 1. unpack the AARs that maven-dependency-plugin copied to target/aars (+ target/aars-test)
# 2. rewrite their res/ so Debian's aapt v1 accepts it
# 3. link app + library resources with aapt -> target/aapt/resources.ap_ and R.java per package
# 4. patch R.java so it has every symbol the libraries' R.txt promise (android:lStar, API 31)
# 5. unpack every classes.jar (+ libs/*.jar) into target/classes (monitor into target/test-classes)
# 6. write com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1
T=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
OUT=$T/aapt
GEN=$T/generated-sources/r
command -v "$AAPT" >/dev/null || { echo "aapt not found (apt-get install aapt)" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found (apt-get install android-framework-res?)" >&2; exit 1; }

rm -rf "$OUT" "$GEN"
mkdir -p "$OUT/un" "$OUT/extra/values" "$OUT/assets" "$GEN" "$T/classes" "$T/test-classes"

# framework attrs known to aapt (API 29)
"$AAPT" dump resources "$FW" 2>/dev/null | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$OUT/fw-attrs.txt"

S_ARGS=()
PKGS=()
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar)
  d=$OUT/un/$n
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  # --- classes ---
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done; fi
  # --- R package (every library with symbols gets an R class) ---
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  # --- res ---
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S_ARGS+=(-S "$d/res")
  fi
done

for aar in "$T"/aars-test/*.aar; do
  [ -f "$aar" ] || continue
  n=$(basename "$aar" .aar); d=$OUT/un-test/$n
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/test-classes"
done

# rewrite library values for aapt v1
#  - <id name="x"/>                       -> <item type="id" name="x"/>
#  - <attr name="android:x" format=".."/> -> format dropped
#  - <attr name="android:x"/> that framework-res (API 29) lacks (lStar) -> dropped
find "$OUT/un" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 perl -i -pe '
  BEGIN { open my $f, "<", "'"$OUT"'/fw-attrs.txt" or die; while (<$f>) { chomp; $fw{$_}=1 } close $f }
  s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
  s{<attr\b([^>]*\bname="android:[^"]*"[^>]*)>}{ my $t=$1; $t=~s/\s+format="[^"]*"//; "<attr$t>" }ge;
  s{<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>}{ $fw{$1} ? $& : "" }ge;
'

# every @+id/ used in library files, declared up front
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$OUT"/un/*/res 2>/dev/null | sed 's/@+id\///' | sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$OUT/extra/values/ids.xml"

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" -S "$OUT/extra" "${S_ARGS[@]}" \
  -I "$FW" -F "$OUT/resources.ap_" -J "$GEN" \
  --extra-packages "$EXTRA"

# the app's own R classes (toolroom and pwsk) are committed; res/values/public.xml pins their ids
rm -f "$GEN/$(echo "$APP_PKG" | tr . /)/R.java"

# R.txt symbols that aapt v1 could not produce (styleable indexes for android: attrs newer than API 29)
java "$BASE/tools/PatchR.java" "$GEN" "$OUT/un"

cp "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
mkdir -p "$T/generated-test-config/com/android/tools"
cat > "$T/generated-test-config/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_assets=$OUT/assets
android_custom_package=$APP_PKG
EOF
echo "android-res: linked $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages into $OUT/resources.ap_"
