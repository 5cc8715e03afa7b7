#!/usr/bin/env bash
# Does what Maven can't for this Android project (see the README):
# unpacks the AARs onto the class paths, runs Debian's aapt over the app's and the
# libraries' resources to write R.java and resources.ap_, writes Robolectric's config,
# and makes the TLS material the tests' local HTTPS server uses.
set -euo pipefail
BASE="$1"
BUILD="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

for tool in aapt unzip keytool; do
  command -v "$tool" >/dev/null || { echo "android-res.sh: '$tool' is missing (apt-get install aapt unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK is missing (apt-get install android-framework-res)" >&2; exit 1; }

unz() { unzip -qqo "$@" 2>/dev/null || [ $? -eq 11 ]; }

EXPLODED="$BUILD/aar/exploded"
rm -rf "$EXPLODED"
mkdir -p "$EXPLODED" "$BUILD/classes" "$BUILD/test-classes" "$BUILD/generated-sources/r"

RES_ARGS=()
PACKAGES=()
for kind in main test; do
  [ "$kind" = main ] && dest="$BUILD/classes" || dest="$BUILD/test-classes"
  for aar in "$BUILD/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$EXPLODED/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unz "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unz "$jar" -x 'META-INF/*' -d "$dest"
    done
    if [ "$kind" = main ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && PACKAGES+=("$pkg")
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec \
          sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
        RES_ARGS+=(-S "$dir/res")
      fi
    fi
  done
done

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")

aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" -J "$BUILD/generated-sources/r" -F "$BUILD/resources.ap_"

mkdir -p "$BUILD/test-classes/com/android/tools"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_custom_package=com.sellevia.promarket
PROPS

# TLS material for the stand-in server that answers the code's fixed host names.
TLS="$BUILD/tls"
if [ ! -f "$TLS/truststore.p12" ]; then
  rm -rf "$TLS"; mkdir -p "$TLS"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.market.example \
    -ext SAN=dns:www.market.example,dns:download.market.example,dns:stats.appvendor.example \
    -keystore "$TLS/server.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  keytool -exportcert -alias server -keystore "$TLS/server.p12" -storepass changeit -rfc -file "$TLS/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file "$TLS/server.crt" -keystore "$TLS/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
