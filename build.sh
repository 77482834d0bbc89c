#!/bin/sh
# Builds the app and runs its test.
set -e
B=build C=build/node_modules/@capacitor/android/capacitor/src/main
A=$B/lib/android-all-14-robolectric-10818077.jar
npm i --prefix $B @capacitor/android@6.2.1
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -retrieve "$B/lib/[artifact]-[revision].[ext]" -types jar aar bundle
mkdir -p $B/flat $B/gen
CP=src/test/resources P=
for f in $B/lib/*.?ar; do
  case $f in *.jar) CP=$CP:$f; continue;; esac
  d=${f%.aar}
  unzip -qo $f -d $d
  CP=$CP:$d/classes.jar P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ ! -d $d/res ] || aapt2 compile --dir $d/res -o $B/flat/${d##*/}.zip
done
aapt2 compile --dir $C/res -o $B/flat/capacitor.zip
aapt2 compile --dir src/main/res -o $B/app.zip
awk '/class [a-z]+ \{/{t=$5} /= 0x/{n=$4; if(t=="style")gsub("_",".",n); sub(";","",$6); print "com.drameria.shortfactory.personal:" t "/" n " = " $6}' \
  src/main/java/com/drameria/shortfactory/personal/R.java > $B/ids.txt
aapt2 link -o $B/app.apk -I $A --manifest src/main/AndroidManifest.xml -A src/main/assets -A $C/assets $B/flat/*.zip -R $B/app.zip \
  --auto-add-overlay --java $B/gen --custom-package com.getcapacitor.android --extra-packages ${P#:} --stable-ids $B/ids.txt
javac -d $B/classes -cp $CP:$A $(find src $C/java $B/gen -name '*.java')
java -cp $B/classes:$CP:$A org.junit.runner.JUnitCore com.drameria.shortfactory.personal.MainActivityTest
