#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies
# has copied every AAR into target/aar/.
# 1) installs Debian's aapt + framework-res if missing
# 2) puts each AAR's classes.jar (and libs/*.jar) on the class path by unzipping it into target/classes
# 3) compiles app res + all library res with aapt: R.java for the app and each library package,
#    and target/resources.ap_ (with the app's assets) for Robolectric
# 4) writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=${1:?basedir}; T=${2:?builddir}
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FW" ]; then
  echo "[android-res] installing aapt + android-framework-res"
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
CLS="$T/classes"; GEN="$T/generated-sources/r"; CFG="$T/test-classes/com/android/tools"
rm -rf "$GEN"; mkdir -p "$CLS" "$GEN" "$CFG"
S_ARGS=(); PKGS=()
for a in "$T"/aar/*.aar; do
  d="$T/aar-unpacked/$(basename "$a" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$CLS"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$CLS"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) cannot read three aapt2-era idioms found in AAR res: <id name=".."/> and
    # format="..." on android: attrs inside declare-styleable (values), and forward
    # references "@id/x" to ids declared later in a layout -> rewrite them
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
      's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
       s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g;
       s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="$1"#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
    S_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$CLS"/META-INF/MANIFEST.MF
EXTRA=$(IFS=:; echo "${PKGS[*]}")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${S_ARGS[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FW" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$T/resources.ap_"
set +x
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=pt.armis.appregistoviajante
PROPS
echo "[android-res] ${#PKGS[@]} library packages with res; R.java files: $(find "$GEN" -name R.java | wc -l)"
