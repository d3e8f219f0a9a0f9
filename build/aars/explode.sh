#!/bin/sh
# Unzips each copied AAR into target/exploded/<name> (its res/ and manifest feed aapt), and the
# classes of all of them into target/classes.
set -e
cd target
rm -rf exploded classes && mkdir -p exploded classes
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "exploded/$n"
  unzip -q -o "$f" -d "exploded/$n"
  if [ -f "exploded/$n/classes.jar" ]; then unzip -q -o "exploded/$n/classes.jar" -d classes -x 'META-INF/MANIFEST.MF'; fi
done
