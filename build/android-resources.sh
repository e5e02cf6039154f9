#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: puts the AARs' classes on the class paths, then runs
# aapt for R.java and the resources apk that Robolectric reads.
# Arguments: the project folder, the framework-res.apk to link against.
set -eu
basedir=$1
framework=$2

# aar/main (compile scope) goes to classes; aar/test (all scopes) to test-classes, less aar/main.
unpack() {
  mkdir -p "$2"
  for aar in $(cd "aar/$1" && find . -name '*.aar'); do
    if [ "$1" = test ] && [ -e "aar/main/$aar" ]; then continue; fi
    unzip -p "aar/$1/$aar" classes.jar > aar/classes.jar
    unzip -qo aar/classes.jar -d "$2"
  done
}
unpack main classes
unpack test test-classes

unzip -qo aar/main/com/android/support/percent/28.0.0/percent-28.0.0.aar 'res/*' -d aar/percent
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages android.support.percent \
  -M "$basedir/src/main/AndroidManifest.xml" -S "$basedir/src/main/res" -S aar/percent/res \
  -I "$framework" -J generated-sources/r -F gallery.ap_
# aapt exits 0 even when it could not write the apk
test -f gallery.ap_
