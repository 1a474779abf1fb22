#!/bin/bash
# Run by Maven in generate-sources; $1 = target dir.
# Links the app's res/ with every AAR's res/ against Debian's framework-res.apk (aapt v1), writing R for the
# app, for com.bralazo.color and for each library package, and unzips the AARs' classes into target/classes.
set -euo pipefail
T=$1; A=$T/aars; B=$(dirname "$0")/src/main
rm -rf $A; mkdir -p $A
for f in $T/aar-files/*.aar; do n=$(basename $f .aar); mkdir -p $A/$n; unzip -q -o $f -d $A/$n 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true; done
# aapt v1 rejects <id name="x"/>
sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' $A/*/res/values/values.xml 2>/dev/null || true
# -S order, first wins: the app, material, appcompat, appcompat-resources, then the rest
ORDERED=$( (ls -d $A/material-* $A/appcompat-[0-9]* $A/appcompat-resources-* 2>/dev/null; ls -d $A/*/) | sed 's#/$##' | awk '!seen[$0]++')
S=(-S $B/res); PK=()
for d in $ORDERED; do
  [ -f $d/AndroidManifest.xml ] || continue
  PK+=("$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then S+=(-S $d/res); fi
done
EXTRA=$(IFS=:; echo "${PK[*]}:com.bralazo.color")
mkdir -p $T/generated-sources/r $T/classes
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $B/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${S[@]}" -A $B/assets --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_
for j in $A/*/classes.jar $A/*/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
echo "linked ${#S[@]} -S args / ${#PK[@]} packages -> $T/resources.ap_"
