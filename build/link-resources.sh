#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (target/classes) and links their res with the app's
# through Debian's aapt: target/resources.ap_, R classes for the app and each library package, and
# Robolectric's test_config.properties.
set -euo pipefail
T=target; A=$T/aars; GEN=$T/generated-sources/r
mkdir -p $T/classes $GEN $T/test-classes/com/android/tools
if [ ! -f $T/aars.done ]; then
  for f in $T/aar-files/*.aar; do
    d=$A/$(basename "$f" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$f")
  done
  # this aapt reads ids declared in values only in their older form <item type="id" .../>
  grep -rl '<id ' $A/*/res/values* 2>/dev/null | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
  for d in $A/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && (cd $T/classes && jar xf "$OLDPWD/$j" && rm -rf META-INF)
    done
  done
  touch $T/aars.done
fi
args=(); pkgs=()
for d in $A/*/; do
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] && args+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s:' "${pkgs[@]}"); extra=${extra%:}
aapt package -f -m --auto-add-overlay -J $GEN -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.example.miaomu
P
