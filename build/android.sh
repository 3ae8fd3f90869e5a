#!/bin/bash
# Unpacks the aar dependencies (classes into target/classes) and makes R and the resource table with aapt.
set -e
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
EXTRA=""; RES=""
for f in $T/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    mkdir -p $T/aar/$n && unzip -qo "$f" -d $T/aar/$n
    [ -f $T/aar/$n/classes.jar ] && unzip -qo $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*'
    for j in $T/aar/$n/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
    case $n in androidx.*) continue ;; esac   # their attributes clash with the support library's
    if [ -d $T/aar/$n/res ] && [ -n "$(ls -A $T/aar/$n/res)" ]; then
        RES="$RES -S $T/aar/$n/res"
        EXTRA="$EXTRA:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res $RES -A src/main/assets \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${EXTRA#:}"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.solleria.greenhouse
PROPS
