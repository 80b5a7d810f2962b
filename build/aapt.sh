#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path
# and compiles their resources with the project's own through Debian's aapt into R.java.
set -euo pipefail
root=$(pwd)
out=target
rm -rf "$out/aar-x" && mkdir -p "$out/aar-x" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=()
pkgs=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar-x/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$out/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    # android:lStar (API 31, used by androidx.core 1.9) is not in Debian's framework-res (API 29).
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<attr name="android:lStar"\s*/>##g; s#android:lStar="[^"]*"##g' {} +
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case "$pkg" in androidx.recyclerview|androidx.credentials.play.services.auth) ;; *) pkgs+=("$pkg") ;; esac
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.fenbenix.sdk.account
PROPS
