#!/usr/bin/env bash
# Unpacks the AAR dependencies that copy-dependencies put in target/aar-main and target/aar-test:
# their classes go to target/classes (test-only ones to target/test-classes), and their resources
# are linked with the app's by ONE aapt call, which writes R for the app and every AAR package.
set -euo pipefail
base=$1
t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res_args=()
packages=()
for aar in "$t"/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -q -o "$aar" -d "$dir"
    dest=$t/test-classes
    [ -f "$t/aar-main/$name.aar" ] && dest=$t/classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    if [ -f "$t/aar-main/$name.aar" ] && [ -d "$dir/res" ]; then
        # aapt2 writes ids as <id name="x"/>; aapt v1 reads only <item type="id" name="x"/>.
        find "$dir/res" -name '*.xml' -path '*values*' -exec \
            sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$t/resources.ap_"
