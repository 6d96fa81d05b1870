#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes on the
# class path (target/classes, or target/test-classes for test-only ones), compiles the resources
# with Debian's aapt into R.java and resources.ap_, and makes the stand-ins' TLS key store.
set -euo pipefail
cd "$(dirname "$0")/.."
keystore=$1
out=target/android
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res_args=() packages=()
for scope in main test; do
  dest=target/classes
  [ "$scope" = test ] && dest=target/test-classes
  for aar in target/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    # The test scope's copy holds the compile scope's AARs too: take those once.
    [ "$scope" = test ] && [ -e "target/aars/main/$(basename "$aar")" ] && continue
    dir=$out/$scope/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # unzip exits 11 when the jar has no META-INF to leave out.
      if [ -e "$jar" ]; then unzip -qo "$jar" -x "META-INF/*" -d "$dest" >/dev/null || [ $? -eq 11 ]; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" -S stubs/android/res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J target/generated-sources/r -F "$out/resources.ap_"
if [ ! -f "$keystore" ]; then
  san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sDNS:%s", (n++ ? "," : ""), $i }' stubs/hosts)
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$keystore" -storepass changeit -keypass changeit >/dev/null
fi
