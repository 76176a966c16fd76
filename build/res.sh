#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies that Maven copied into target/, puts their classes beside the
# app's, and runs Debian's aapt over the app's and the libraries' resources: R.java for every package,
# and target/resources.ap_ (with src/main/assets) for Robolectric.
set -e
cd "$1"
mkdir -p lib classes test-classes generated-sources/r
for f in aars/* test-aars/*; do
  [ -f "$f" ] || continue
  d=lib/$(basename "$f"); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  out=classes; case $f in test-aars/*) out=test-classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$out" || [ $? = 11 ]; fi
done
S=""; X=":com.gallador.api:com.gallador.mobile.chat:com.gallador.login"
for d in lib/*/; do
  [ -d "$d/res" ] || continue
  case $d in *androidx.test*) continue ;; esac
  S="$S -S $d/res"
  X="$X:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M "$2/src/main/AndroidManifest.xml" -S "$2/src/main/res" $S -A "$2/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${X#:}" -F resources.ap_
