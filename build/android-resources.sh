#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied to target/aar,
# puts their classes on the class paths (test-only ones in target/test-classes), compiles the app's
# and the libraries' resources with Debian's aapt (R.java for every package, target/app.ap_), writes
# the test config that Robolectric reads, and makes the TLS key of the server stand-in in stubs/.
set -euo pipefail
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    [[ -d $d ]] && continue
    unzip -q -o "$aar" -d "$d"
    out=$t/test-classes
    [[ $aar == */main/* ]] && out=$t/classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [[ -f $jar ]] && unzip -q -o "$jar" -d $out
    done
    [[ $aar == */main/* && -d $d/res ]] || continue
    # aapt v1 reads neither the newer id and attr forms nor references to ids declared elsewhere
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
    res+=(-S "$d/res")
    if [[ -s $d/R.txt ]]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw \
    -S src/main/res "${res[@]}" --extra-packages "$extra" -J $t/generated-sources/r -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.ralrano.trackingapp
PROPS
[[ -f $t/stub-tls.p12 ]] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=backend.example -ext SAN=dns:backend.example,dns:gps-service.example,dns:device-portal.example \
    -storetype PKCS12 -keystore $t/stub-tls.p12 -storepass stubpass -keypass stubpass
