# Unpacks the AAR dependencies (classes into target/classes, or target/test-classes for the
# test-only ones; res folders for aapt), makes R with Debian's aapt and writes the config through
# which Robolectric finds the resources.
set -e
T=target; mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/classes src/main/assets
S=""; P=""
unpack() { # $1 = aar, $2 = classes folder
  d=$T/aar/$(basename $1 .aar); mkdir -p $d; unzip -q -o $1 -d $d
  if [ -f $d/classes.jar ]; then unzip -q -o $d/classes.jar -d $2 -x 'META-INF/*' || [ $? = 11 ]; fi
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
}
for f in $T/aar-files/*.aar; do unpack $f $T/classes; done
for f in $T/aar-test-files/*.aar; do [ -f $T/aar-files/$(basename $f) ] || unpack $f $T/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J $T/generated-sources/r -F $T/resources.ap_
# aapt takes no asset name outside ASCII (the agreement PDF has one), so jar adds the assets
jar -u -0 -f $T/resources.ap_ -C src/main assets
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.velvalin.hzphcard\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > $T/test-classes/com/android/tools/test_config.properties
