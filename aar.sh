#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes go into the class path folders) and runs
# Debian's aapt once over the app's resources and every AAR's: R classes and target/resources.ap_.
# Usage: aar.sh <folder of copied AARs> <target folder>
set -euo pipefail
aars=$1 target=$2
res=() packages=()
for dir in "$aars" "$aars-test"; do
  classes="$target/classes"
  [ "$dir" = "$aars-test" ] && classes="$target/test-classes"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    out="${aar%.aar}"
    rm -rf "$out" && mkdir -p "$out" "$classes"
    unzip -qo "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$classes"
    if [ -d "$out/res" ] && [ "$dir" = "$aars" ]; then
      res+=(-S "$out/res")
      package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
      [ "$package" != androidx.core ] && packages+=("$package")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
