#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for here, run by the pom in generate-sources:
# unpacks the AARs, compiles the resources with Debian's aapt (the R classes and the resource package
# Robolectric loads) and builds the native library that URLS loads, from build.properties.
set -euo pipefail
target=$1
java_home=$2
root=$(pwd)
libs=$target/android-libs

# 1. AARs: their classes into one folder on the class paths, their res/ folders to aapt.
if [ ! -f "$libs/stamp" ] || [ -n "$(find "$target/aars" -newer "$libs/stamp" -name '*.aar')" ]; then
    rm -rf "$libs"
    mkdir -p "$libs/classes"
    for aar in "$target"/aars/*.aar; do
        dir=$libs/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$libs/classes" -x 'META-INF/*'
        done
        # Debian's aapt rejects <id name=".."/> (lifecycle, savedstate): the same ids as items.
        [ -d "$dir/res" ] && find "$dir/res" -path '*values*' -name '*.xml' \
            -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    done
    touch "$libs/stamp"
fi
res=()
packages=(com.belbeto.mathanupipayment)
for dir in "$libs"/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.cardview's R is in src/main/java; res/values/public.xml keeps its numbers.
    [ "$package" = androidx.cardview ] || packages+=("$package")
done

# 2. Resources: R classes of the app, of each AAR package and of the payment library.
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"

# 3. Where Robolectric finds the app's manifest, resources and assets.
mkdir -p "$target/test-config/com/android/tools"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.talverio
PROPERTIES

# 4. The native library: the server's base URLs and Basic-auth pair, Base64-encoded as URLS decodes them.
setting() { sed -n "s/^$1=//p" build.properties; }
encoded() { printf '%s' "$1" | base64 -w0; }
host="http://127.0.0.1:$(setting server.port)"
mkdir -p "$target/native"
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -DAPI_BASE="\"$(encoded "$host/api/")\"" -DAPI_USER="\"$(encoded "$(setting server.user)")\"" \
    -DAPI_PASSWORD="\"$(encoded "$(setting server.password)")\"" -DWEB_BASE="\"$(encoded "$host/web/")\"" \
    src/main/cpp/native-lib.c -o "$target/native/libnative-lib.so"
