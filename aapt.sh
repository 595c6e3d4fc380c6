#!/bin/sh
# Runs in generate-sources, after maven-dependency-plugin copied every AAR to target/aars.
# Puts each AAR's classes.jar into target/classes, links all res/ with Debian's aapt (v1)
# into target/generated-sources/r (R.java) and target/resources.ap_, and tells Robolectric.
set -e
T=target; S=""; P=""
rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
  fi
done
rm -rf $T/aars   # so a changed dependency version leaves no stale AAR behind
# aapt2-isms that aapt v1 rejects: <id name=".."/>, a format on an android: attr in a
# styleable, and @id/x used before its @+id/x in a layout.
find $T/aar -path '*/res/*' -name '*.xml' -exec sed -i -e 's#<id \(name="[^"]*"\) */>#<item type="id" \1/>#g' \
  -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' -e 's#"@id/#"@+id/#g' {} +
[ ! -d src/main/assets ] || S="$S -A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $S \
  --extra-packages "${P#:}" -J $T/generated-sources/r -F $T/resources.ap_
# What the Android Gradle plugin would write for Robolectric (read by RobolectricTestRunner)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
