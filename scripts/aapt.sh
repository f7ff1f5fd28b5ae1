#!/usr/bin/env bash
# Unpacks the AARs that Maven lists in target/aars.txt (their classes into target/classes, their
# resources and manifests under target/aars/) and has aapt compile src/main/res into
# target/resources.ap_ and the R classes under target/generated-sources/r.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
out=target/aars; mkdir -p "$out" target/classes target/generated-sources/r
res_args=(); packages=()
for aar in $(tr ':' ' ' < target/aars.txt); do
  dir=$out/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && { unzip -qo "$jar" -d target/classes -x 'META-INF/*' || [ $? -eq 11 ]; }; done
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
packages+=(com.lannoro.geuisdk com.lannoro.vis.applications.resources com.lannoro.vis.applications.tizi
  com.lannoro.vis.applications.eagvismarket com.lannoro.vis.applications.eagvisphone
  com.lannoro.vis.applications.eagvisplayer com.lannoro.vis.applications.eagvisresmanager
  com.lannoro.vis.applications.eagvissettings com.lannoro.vis.services.apcontrolservice
  com.lannoro.vis.services.applicationservice com.lannoro.vis.services.vehiclelocationservice
  com.lannoro.vis.services.communicationservice)
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.lannoro.vis.applications.single$' | sort -u | paste -sd:)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
