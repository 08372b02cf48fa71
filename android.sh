#!/bin/sh
# What the Android Gradle plugin would do, for Maven (run by exec-maven-plugin in a module's base dir).
#   android.sh unpack  (libs) every AAR that maven-dependency-plugin copied to target/aar/{main,test} (some jetified):
#                      classes.jar (+ libs/*.jar) -> target/classes | target/test-classes, res/ + manifest kept for aapt
#   android.sh aapt    (app)  R.java for the app and every AAR package + binary resources (.ap_) for Robolectric,
#                             and ViewBinding classes for src/main/res/layout*/*.xml (AGP's generator, see libs)
set -eu
T=target
case "$1" in
unpack)
  # AARs whose bytecode names android.support classes: rewritten to androidx first, as AGP's android.enableJetifier does
  # (Jetify.java, with jetifier-processor from the tools class path that libs' pom writes)
  JETIFY=""
  for aar in "$T"/aar/main/arouter-api-*.aar; do [ -f "$aar" ] && JETIFY="$JETIFY $aar"; done
  [ -z "$JETIFY" ] || java -cp "$(cat "$T/viewbinding-gen.classpath")" src/main/java/Jetify.java $JETIFY
  for scope in main:classes test:test-classes; do
    for aar in "$T/aar/${scope%:*}"/*.aar; do
      [ -f "$aar" ] || continue
      d="${aar%.aar}"
      rm -rf "$d" && unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
      for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$T/${scope#*:}" 2>/dev/null
      done
    done
  done
  # aapt2-era syntax that Debian's aapt (v1) rejects: <id name=".."/>, and a format on an android: attr
  find "$T/aar/main" -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="\(android:[^"]*\)"|<attr name="\1"|g' {} +
  ;;
aapt)
  LIBS=../libs/$T/aar/main RES="-S src/main/res" PKGS=""
  for aar in "$LIBS"/*.aar; do
    d="${aar%.aar}"
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  done
  PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)
  mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
  (cd "$T/framework-res" && jar cfM ../framework-res.apk resources.arsc AndroidManifest.xml)
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I "${FRAMEWORK_RES:-$T/framework-res.apk}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
  rm -rf "$T/generated-sources/viewbinding"
  java -cp "$(cat ../libs/$T/viewbinding-gen.classpath):../libs/$T/classes" GenViewBinding io.legado.app src/main/res "$T/generated-sources/viewbinding"
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=io.legado.app
PROPS
  ;;
esac
