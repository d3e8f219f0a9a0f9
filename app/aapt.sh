#!/bin/sh
# Makes R (and the binary resources Robolectric loads) with Debian's aapt, from the app's res/
# and the res/ of each AAR and stand-in library on the class path.
set -e
cd "$(dirname "$0")"
SRC=../src/main
OUT=target
mkdir -p "$OUT/generated-sources/r"
RES="-S $SRC/res"
PKGS=""
for d in ../build/aars/target/exploded/* ../stubs/*/src/main; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$pkg"
  fi
done
ASSETS=""
[ -d "$SRC/assets" ] && ASSETS="-A $SRC/assets"
aapt package -f -m --auto-add-overlay --extra-packages "${PKGS#:}" \
  -M "$SRC/AndroidManifest.xml" $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"
