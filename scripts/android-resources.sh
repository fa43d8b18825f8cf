#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars and runs Debian's aapt v1 over the
# app's resources and theirs: R.java (for the app and each AAR package with resources) and the resource
# apk that Robolectric reads. Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aars-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_dirs=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # Robolectric's own test AARs go to the test classpath, the app's to the main one.
    case $name in monitor-*|espresso-idling-resource-*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    # aapt v1 refuses android: attrs redeclared with a format (constraintlayout's values.xml).
    [ -f "$dir/res/values/values.xml" ] && sed -i -E 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g' "$dir/res/values/values.xml"
  fi
  if [ -d "$dir/res" ]; then
    res_dirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
done
# Two material layouts use ids that aapt v1 needs declared.
fix=$target/aapt-fix/values
mkdir -p "$fix"
cat > "$fix/ids.xml" <<'XML'
<resources>
  <item type="id" name="material_clock_period_am_button"/>
  <item type="id" name="material_timepicker_ok_button"/>
</resources>
XML
res_dirs+=(-S "$target/aapt-fix")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_dirs[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
