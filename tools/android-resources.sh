#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). Inputs: ${TARGET}/aars/*.aar (copied by
# maven-dependency-plugin:copy-dependencies in initialize). Outputs:
#   - AAR classes.jar + libs/*.jar extracted into ${TARGET}/classes (so javac, kotlinc, surefire see them)
#   - R.java for the app package + every AAR package + EXTRA packages -> ${TARGET}/generated-sources/r
#   - compiled resources ${TARGET}/resources.ap_ and the Robolectric test_config.properties
# Usage: android-resources.sh <basedir> <build-dir> [extra R packages, colon separated]
set -euo pipefail
BASE=$1; TARGET=$2; EXTRA=${3:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

EXPL=$TARGET/aar-exploded; GEN=$TARGET/generated-sources/r; CLS=$TARGET/classes
TCFG=$TARGET/generated-test-resources/robolectric/com/android/tools
rm -rf "$EXPL" "$GEN"; mkdir -p "$EXPL" "$GEN" "$CLS" "$TCFG"

APP_PKG=$(perl -ne 'if(/\bpackage="([^"]+)"/){print $1; exit}' "$MANIFEST")
RES_ARGS=(); PKGS=()
for aar in "$TARGET"/aars/*.aar; do
  [ -e "$aar" ] || continue
  d=$EXPL/$(basename "$aar" .aar); mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  [ -f "$d/classes.jar" ] && (cd "$CLS" && jar xf "$d/classes.jar")
  for lib in "$d"/libs/*.jar; do [ -e "$lib" ] && (cd "$CLS" && jar xf "$lib"); done
  # the old support library (for ARouter's calls) brings only its classes: androidx holds its resources
  case $(basename "$aar") in support-*) rm -rf "$d/res";; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # AAR values.xml are written for aapt2; make them acceptable to Debian's aapt (v1, API 29 framework):
    #  <id name=x/> -> <item type="id" name=x/>; no format= on android: attrs; android:lStar (API 31) -> local attr
    find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
      s#<id\s+name="([^"]+)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
      s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;
      s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g;
      s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g;'
    # aapt v1 rejects forward references (@id/x before @+id/x) that aapt2 accepts
    find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's#"\@id/#"\@+id/#g'
    RES_ARGS+=(-S "$d/res")
  fi
  pkg=$(perl -ne 'if(/\bpackage="([^"]+)"/){print $1; exit}' "$d/AndroidManifest.xml" 2>/dev/null || true)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
rm -f "$CLS/module-info.class"
IFS=: read -r -a EXTRA_ARR <<< "$EXTRA"
EXTRAS=$(printf '%s\n' "${PKGS[@]}" "${EXTRA_ARR[@]}" | grep -v "^$APP_PKG\$" | grep . | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$TARGET/resources.ap_" \
  ${EXTRAS:+--extra-packages "$EXTRAS"}

cat > "$TCFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-resources: R for $APP_PKG + $(echo "$EXTRAS" | tr ':' '\n' | grep -c .) extra packages, ${#RES_ARGS[@]} arg(s) of AAR res"
