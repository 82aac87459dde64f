#!/bin/bash
# Android build steps that Maven has no plugin for here: unpack the AARs (classes onto the class path),
# one aapt call for R of the app and every library package plus the resource APK Robolectric reads,
# aidl for src/main/aidl, and the stand-in servers' key store (names from stubs/hosts).
set -e
FRAMEWORK="$1"; STOREPASS="$2"
T=target; GEN=$T/generated-sources/android
mkdir -p $T/aar $T/classes $GEN
RES=(); PKGS=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J $GEN --extra-packages "$EXTRA" -F $T/resources.ap_
for f in $(find src/main/aidl -name '*.aidl'); do aidl -Isrc/main/aidl -o $GEN "$f"; done
if [ ! -f $T/stubs.p12 ]; then
  SAN="ip:127.0.0.1$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf ",dns:%s", $i}' stubs/hosts)"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$SAN" -keystore $T/stubs.p12 -storetype PKCS12 -storepass "$STOREPASS" -keypass "$STOREPASS"
fi
