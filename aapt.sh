# Build step (called by pom.xml): unpacks the AARs' classes, makes R and the resource package with aapt,
# and tells Robolectric where they are.
set -e
cd target
res=() packages=()
for kind in main test; do
  out=$([ $kind = main ] && echo classes || echo test-classes)
  mkdir -p $out
  for aar in aar/$kind/*.aar; do
    dir=aar/x/$(basename $aar .aar)
    mkdir -p $dir && unzip -qo $aar -d $dir
    for jar in $dir/classes.jar $dir/libs/*.jar; do if [ -f $jar ]; then unzip -qo $jar -d $out; fi; done
    if [ $kind = main ]; then
      if [ -n "$(ls -A $dir/res 2>/dev/null)" ]; then res+=(-S $dir/res); fi
      packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml))
    fi
  done
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r --custom-package com.elbelix.launcher \
  --extra-packages $(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:) -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.elbelix.launcher\n' \
  "$(realpath ../src/main/AndroidManifest.xml)" "$(realpath resources.ap_)" > test-classes/com/android/tools/test_config.properties
