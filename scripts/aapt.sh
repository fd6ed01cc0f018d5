#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go into target/classes,
# their res/ folders and packages into one Debian aapt run that makes R.java and the resource APK.
set -euo pipefail
top=$PWD; t=target; mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(); pkgs=(com.facebook app.mobile.shared.main)
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "$top/$d/classes.jar" -x "META-INF/*" >/dev/null 2>&1)
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && unzip -qo "$top/$j" -x "META-INF/*" >/dev/null 2>&1); done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_ > $t/aapt.log 2>&1; then
  cat $t/aapt.log; exit 1
fi
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/resources.ap_
android_custom_package=sk.quavania.android
P
