#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven copied to target/aar, puts their classes into
# target/classes, makes R with Debian's aapt from the app's and the libraries' resources, writes an
# R for each library package and the resources apk and config that Robolectric reads.
# Usage: build/resources.sh FRAMEWORK_RES_APK (run from the project root by Maven).
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
app=com.evravan.jfpassport
rm -rf "$t/aar-x" "$t/generated-sources/aapt"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/aapt" "$t/test-classes/com/android/tools"

res_args=(-S src/main/res)
asset_args=(-A src/main/assets)
packages=()
for aar in "$t"/aar/*.aar; do
  d="$t/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*' > /dev/null 2>&1
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  [ -d "$d/assets" ] && asset_args+=(-A "$d/assets")
  [ -d "$d/res" ] || continue
  # Fix-ups that aapt 1 needs before it accepts the libraries' resources.
  rm -rf "$d"/res/*-v3?
  find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
    s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
    s#<id name="([^"]+)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
    s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g;
    s#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr $1#g;
    s#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;
  ' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$d/res")
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res_args[@]}" "${asset_args[@]}" -I "$framework" -J "$t/generated-sources/aapt" -F "$t/resources.ap_"

# Each library's R is a set of empty subclasses of the app R's nested classes.
r="$t/generated-sources/aapt/${app//.//}/R.java"
sed -i 's/public static final class/public static class/' "$r"
classes=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$r")
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$p" = "$app" ] && continue
  mkdir -p "$t/generated-sources/aapt/${p//.//}"
  {
    echo "package $p;"
    echo "public final class R {"
    for c in $classes; do echo "    public static final class $c extends $app.R.$c {}"; done
    echo "}"
  } > "$t/generated-sources/aapt/${p//.//}/R.java"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$app
EOF
