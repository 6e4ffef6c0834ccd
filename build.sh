#!/bin/sh
# Runs before compile: unpacks the Android libraries and makes R classes with aapt.
set -e
t=target/apklib
for lib in abs vpi ptr monitor; do mkdir -p $t/$lib; (cd $t/$lib && jar xf ../$lib.zip); done
mkdir -p target/classes target/generated-sources/r
(cd target/classes && jar xf ../apklib/abs/classes.jar && jar xf ../apklib/vpi/classes.jar)
rm -f $t/ptr/src/com/handmark/pulltorefresh/library/PullToRefreshListView.java
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res -S $t/abs/res -S $t/vpi/res -S $t/ptr/res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages com.dradador:com.actionbarsherlock:com.viewpagerindicator:com.handmark.pulltorefresh.library -F target/app.ap_
# The tree holds its own Manifest class for the app package.
rm -f target/generated-sources/r/com/dradador/elearning/Manifest.java
