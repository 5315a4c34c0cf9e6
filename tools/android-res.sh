#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# (copy-dependencies, includeTypes=aar) has copied every AAR to target/aar-files/.
#  1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes, which is
#     on kotlinc's, javac's and surefire's class path (classes naming the old support
#     library get the AndroidX names first: tools/jetify.py);
#  2. runs Debian's aapt (v1) over src/main/res + every AAR's res/ -> R.java for the app
#     package, the extra R packages and every AAR package (compiled here with javac into
#     target/classes) and the binary resource APK target/android/resources.ap_;
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric;
#  4. runs Debian's aidl over src/main/aidl -> target/generated-sources/aidl.
# usage: android-res.sh BASEDIR BUILDDIR APP_PACKAGE [EXTRA_R_PACKAGES, colon-separated]
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3; EXTRA=${4:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
AARS=$OUT/aar; GEN=$OUT/generated-sources/r; ANDROID=$OUT/android
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$AARS" "$GEN" "$ANDROID"
mkdir -p "$AARS" "$GEN" "$ANDROID/res-aar" "$OUT/classes" "$OUT/test-classes/com/android/tools"

res_args=()
[ -d "$BASE/src/main/res" ] && res_args+=(-S "$BASE/src/main/res")   # first -S wins
pkgs=()
for f in "$OUT"/aar-files/*.aar; do
  name=$(basename "$f" .aar); d=$AARS/$name; mkdir -p "$d"
  unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
  if [ -f "$d/classes.jar" ]; then
    unzip -qo "$d/classes.jar" -d "$d/cls"
    # an AAR built against the old support library gets the AndroidX names (tools/jetify.py)
    if grep -rqa 'android/support/' "$d/cls"; then python3 "$BASE/tools/jetify.py" "$d/cls"; fi
    cp -r "$d/cls/." "$OUT/classes/"
  fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$OUT/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$ANDROID/res-aar/$name"          # patched copy, ~/.m2 untouched
    res_args+=(-S "$ANDROID/res-aar/$name")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && pkgs+=("$p")
  fi
done

# aapt v1 cannot read some things that aapt2-era AARs contain:
#  <id name="x"/>  ("Found tag id where item is expected")       -> <item type="id" name="x"/>
#  <attr format="float" name="android:alpha"/> in a declare-styleable
#                  ("Attribute "android:alpha" has already been defined") -> drop format
#  <attr name="android:lStar"/> (API 31, core >= 1.7) -> a plain app attr of the same R field name
find "$ANDROID/res-aar" -path '*/values*/*.xml' -exec perl -pi -e \
  's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
   s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
   s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
   s{<attr name="android:lStar"\s*/>}{<attr format="float" name="android_lStar"/>}g' {} +
#  "@id/x" used before the "@+id/x" that declares it ("No resource found") -> "@+id/x"
find "$ANDROID/res-aar" \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' \) \
  -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
#  folders for API 30+ (framework-res.apk is API 29): dropped
find "$ANDROID/res-aar" -mindepth 2 -maxdepth 2 -type d -regex '.*-v3[0-9]$' -print \
  -exec rm -rf {} + | sed 's/^/android-res: dropped /'

extra=$(printf '%s\n' "${pkgs[@]}" ${EXTRA//:/ } | sort -u | paste -sd: -)
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$extra" -F "$ANDROID/resources.ap_"

# Compile the R classes here: kotlinc/javac then read class files instead of
# parsing ~2 MB of R.java per package. Fields stay static final constants.
find "$GEN" -name R.java > "$ANDROID/r-sources.txt"
javac -nowarn -g:none -encoding UTF-8 -d "$OUT/classes" @"$ANDROID/r-sources.txt"

cp "$BASE/src/main/AndroidManifest.xml" "$ANDROID/AndroidManifest.xml"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ANDROID/AndroidManifest.xml
android_resource_apk=$ANDROID/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-res: $(ls "$AARS" | wc -l) AARs; R packages: $PKG:$extra"

AIDL_OUT=$OUT/generated-sources/aidl; rm -rf "$AIDL_OUT"; mkdir -p "$AIDL_OUT"
if [ -d "$BASE/src/main/aidl" ]; then
  command -v aidl >/dev/null || { echo "aidl missing: apt-get install -y aidl" >&2; exit 1; }
  find "$BASE/src/main/aidl" -name '*.aidl' -exec aidl --lang=java -I "$BASE/src/main/aidl" -o "$AIDL_OUT" {} +
fi
