#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources: build-res.sh <basedir> <build dir> <excluded sources>
# Lays the sources that build (src/main/java + stubs/, less the excluded ones), unzips the AARs and puts
# their classes on the classpath, runs aapt over app + library res (R of every package + resources.ap_),
# writes BuildConfig, the stand-in native library and Robolectric's test_config.properties.
set -euo pipefail
BASE=$1; T=$2; EXCLUDED=${3:-}
SRC=$T/generated-sources/main; GEN=$T/generated-sources/r; X=$T/aar
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$SRC" "$GEN" "$X" "$T/classes"; mkdir -p "$SRC" "$GEN" "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/native"
cp -r "$BASE/src/main/java/." "$SRC/"
[ -d "$BASE/stubs" ] && cp -r "$BASE/stubs/." "$SRC/"
( cd "$SRC"; shopt -s globstar nullglob; for p in $EXCLUDED; do rm -rf -- $p; done )
unjar() { for j in "$1/classes.jar" "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done; return 0; }
res=(-S "$BASE/src/main/res"); pkgs=(com.peltator.user com.quarivik.commons com.tordavia.basekit com.ixdetro.adsdk)
for a in "$T"/aars/*.aar; do                 # compile/runtime AARs
  d=$X/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  unjar "$d" "$T/classes"
  if [ -d "$d/res" ]; then
    # aapt(1) vs aapt2-generated values: <id name=x/> -> <item type="id" .../>; no format= on android: attrs
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    # aapt(1) needs @+id/ for ids that are only declared later in the same file
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
for a in "$T"/aars-test/*.aar; do            # test-only AARs: classes only
  [ -f "$T/aars/$(basename "$a")" ] && continue
  d=$X/test-$(basename "$a" .aar); unzip -qo "$a" -d "$d"; unjar "$d" "$T/test-classes"
done
# a stubs/ class that replaces a library class of the same name: drop the library's copy (and its inner classes)
if [ -d "$BASE/stubs" ]; then
  ( cd "$BASE/stubs"; find . -name '*.java' -o -name '*.kt' ) | while read -r f; do
    c=${f#./}; c=${c%.*}; rm -f "$T/classes/$c.class" "$T/classes/$c"\$*.class
  done
fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" -I "$FW" \
  -J "$GEN" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$GEN/com/peltator/gif/BuildConfig.java" <<JAVA
package com.peltator.gif;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.peltator.gif";
  public static final boolean GOOGLE_MARKET = false;
}
JAVA
# the device-ID SDK's native library (System.loadLibrary("msaoaidsec")): an empty stand-in
echo 'void msaoaidsec_stand_in(void) {}' > "$T/native/msaoaidsec.c"
gcc -shared -fPIC -o "$T/native/libmsaoaidsec.so" "$T/native/msaoaidsec.c"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=com.peltator.gif
PROPS
# the backend replacement's certificate (stubs/backend): a key store for it, a trust store for the app's clients
B=$T/backend; rm -rf "$B"; mkdir -p "$B"
SAN=dns:api.example,dns:cipher-api.example,dns:diy-service.example,dns:diy.example,dns:search.example
SAN=$SAN,dns:gif-search.example,dns:vip.paysvc.example,dns:time.paysvc.example,dns:api.weixin.qq.com,dns:uc.qbox.me,dns:upload.qiniup.com
keytool -genkeypair -keystore "$B/backend.p12" -storetype PKCS12 -storepass changeit -alias backend -keyalg RSA \
  -keysize 2048 -validity 3650 -dname CN=backend.replacement -ext "SAN=$SAN" 2>/dev/null
keytool -exportcert -keystore "$B/backend.p12" -storepass changeit -alias backend -file "$B/backend.cer" 2>/dev/null
keytool -importcert -noprompt -keystore "$B/trust.p12" -storetype PKCS12 -storepass changeit -alias backend \
  -file "$B/backend.cer" 2>/dev/null
