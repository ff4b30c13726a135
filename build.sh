#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar, makes R for this package and each
# AAR's, R2 (R with final ids, for ButterKnife) and the resource apk with Debian's aapt, and writes
# the AAR class path and Robolectric's config.
set -e
t=$PWD/target x=$PWD/target/aar-x g=$PWD/target/generated-sources/r
rm -rf $x $g; mkdir -p $x/ids/values $g $t/test-classes/com/android/tools
res=() pk= jars=
for a in $t/aar/*.aar; do
  d=$x/$(basename $a .aar); unzip -qo $a -d $d
  jars+=:$d/classes.jar
  [ -d $d/res ] || continue
  res+=(-S $d/res)
  pk+=:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  find $d/res -path '*/values*' -name '*.xml' | xargs -r sed -i -E \
    -e 's|<attr format="[^"]*" (name="android:)|<attr \1|g' -e 's|<id name="([^"]*)"/>|<item type="id" name="\1"/>|g' -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g'
  awk '$2 == "id" {print $3}' $d/R.txt >> $x/ids.txt
done
{ echo '<resources>'; sort -u $x/ids.txt | sed 's|.*|<item type="id" name="&"/>|'; echo '</resources>'; } > $x/ids/values/ids.xml
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -S $x/ids \
  -A src/test/assets -J $g --extra-packages ${pk#:} -F $t/resources.ap_
r=$g/com/ixberia/iom_learning_lib
sed -e 's/class R /class R2 /' -e 's/public static int /public static final int /' $r/R.java > $r/R2.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ixberia.iom_learning_lib\n' \
  $PWD/src/main/AndroidManifest.xml $t/resources.ap_ > $t/test-classes/com/android/tools/test_config.properties
printf 'aarcp=%s\naarjars=%s\n' ${jars#:} $(tr : , <<<"${jars#:}") > $t/aar.properties
