#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin has copied the AARs
# (<name>-<version>.aar) into $AARS_DIR and $TEST_AARS_DIR.
#  0. unzips each AAR into a directory beside it (<name>-<version>/);
#  1. merges each AAR's classes.jar into target/classes (test AARs into target/test-classes),
#     so javac and surefire see them on the compile / test class path;
#  2. runs Debian's aapt (aapt1) over the app's res + every AAR's res against the API 29 framework-res.apk,
#     producing R.java for the app and for every library package whose R.txt is non-empty or that has
#     resources (--extra-packages),
#     and the binary resources apk that Robolectric loads (android_resource_apk in test_config.properties).
# All paths come from environment variables set in pom.xml.
set -euo pipefail

: "${AAPT:=aapt}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
for v in MANIFEST APP_RES AARS_DIR CLASSES_DIR TEST_CLASSES_DIR GEN_DIR APK; do
  [ -n "${!v:-}" ] || { echo "android-resources.sh: $v is not set" >&2; exit 2; }
done
command -v "$AAPT" >/dev/null || { echo "android-resources.sh: '$AAPT' not found (apt-get install -y aapt android-framework-res)" >&2; exit 2; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-resources.sh: $FRAMEWORK_RES not found (apt-get install -y android-framework-res)" >&2; exit 2; }

mkdir -p "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$GEN_DIR" "$(dirname "$APK")"

merge_classes() {  # <dir of .aar files> <destination>
  local root=$1 dest=$2 d aar name stamp
  [ -d "$root" ] || return 0
  mkdir -p "$dest/META-INF/merged-aars"
  for aar in "$root"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}; name=$(basename "$d"); stamp=$dest/META-INF/merged-aars/$name
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d" && touch "$d"
    fi
    if [ ! -f "$stamp" ] || [ "$d" -nt "$stamp" ]; then
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$dest"
      done
      touch "$stamp"
    fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  return 0
}
merge_classes "$AARS_DIR" "$CLASSES_DIR"
merge_classes "${TEST_AARS_DIR:-}" "$TEST_CLASSES_DIR"

res_args=(-S "$APP_RES")
pkgs=()
for aar in "$AARS_DIR"/*.aar; do
  d=${aar%.aar}
  # resources of the library
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # an R class for the library's package when its R.txt is non-empty (the library's code reads
  # <package>.R.*, possibly for resources of its own dependencies), as the Android Gradle plugin does
  if [ -s "$d/R.txt" ] || { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; }; then
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

# up to date? (the apk is newer than the manifest, the app's res and every AAR, and the package list is unchanged)
args_file=$GEN_DIR.args
args="${res_args[*]} --extra-packages $extra"
if [ -f "$APK" ] && [ -d "$GEN_DIR" ] && [ -f "$args_file" ] && [ "$(cat "$args_file")" = "$args" ] \
   && [ -z "$(find "$MANIFEST" "$APP_RES" "$AARS_DIR" ${APP_ASSETS:+$( [ -d "$APP_ASSETS" ] && echo "$APP_ASSETS")} -newer "$APK" -print -quit)" ]; then
  echo "android-resources.sh: $APK and R classes are up to date"
  exit 0
fi

rm -rf "$GEN_DIR" && mkdir -p "$GEN_DIR"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  ${APP_ASSETS:+$( [ -d "$APP_ASSETS" ] && echo -A "$APP_ASSETS")} \
  -J "$GEN_DIR" \
  -F "$APK" \
  --extra-packages "$extra"
{ set +x; } 2>/dev/null
echo "$args" > "$args_file"
