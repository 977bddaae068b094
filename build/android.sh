#!/usr/bin/env bash
# Android build steps Maven has no plugin for here (run by exec-maven-plugin at generate-sources):
# unpacks the AARs that dependency:copy-dependencies left in target/aar, makes the database asset
# from its SQL text, links the resources with Debian's aapt into the table Robolectric loads, and
# writes the libraries' R classes and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP_PKG=com.mivelix.user.gbd
APP_ID=com.mivelix.user.gbd.colombia
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt $T/aar/x

# 1. AAR classes onto the class paths; runtime AARs' resources for aapt.
res_args=() packages=()
unpack() { # $1 aar, $2 classes dir
  local aar=$1 dir=$T/aar/x/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}
for aar in $T/aar/runtime/*.aar; do
  unpack "$aar" $T/classes
  dir=$T/aar/x/$(basename "$aar" .aar)
  if [ -d "$dir/res" ]; then
    # aapt1 reads no <id name="x"/> in values
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/aar/provided/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar/test/*.aar; do
  name=$(basename "$aar")
  [ -f $T/aar/runtime/$name ] || [ -f $T/aar/provided/$name ] || unpack "$aar" $T/test-classes
done

# 2. Assets: the shipped files and the database made from its SQL text.
rm -rf $T/assets && mkdir -p $T/assets
cp -r src/main/assets/. $T/assets/
sqlite3 $T/assets/MiveLix.db < src/main/db/MiveLix.sql

# 3. Resources. The committed R classes of the app and of recyclerview stay; the others come from aapt.
rm -rf $T/aapt-r && mkdir -p $T/aapt-r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/aapt-r \
  --custom-package $APP_PKG --extra-packages "$extra" --rename-manifest-package $APP_ID
rm -rf $T/aapt-r/com/mivelix $T/aapt-r/androidx/recyclerview
rm -rf $T/generated-sources/aapt && cp -r $T/aapt-r $T/generated-sources/aapt

# 4. Robolectric reads the table, a text manifest under the application id, and the R package.
sed "s/package=\"$APP_PKG\"/package=\"$APP_ID\"/" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_custom_package=$APP_PKG
EOF
