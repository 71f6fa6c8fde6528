#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml), from the project's root.
# 1. Unpacks each AAR that Maven copied to target/aar: its classes go onto the class path (target/classes),
#    its res/ and assets/ are handed to aapt, its package gets its own R.
# 2. Runs Debian's aapt over the manifest, src/main/res, src/main/assets and the AARs' parts: R.java for the
#    app and every library package, and the resources apk that Robolectric loads.
# 3. Writes com/android/tools/test_config.properties, where Robolectric finds the manifest and that apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK is missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p $T/classes $T/aar-res $T/aar-assets $T/generated-sources/r $T/test-classes/com/android/tools
stamp=$T/aar-res/.unpacked
if [ ! -f $stamp ] || [ -n "$(find $T/aar pom.xml -newer $stamp -print -quit)" ]; then
    rm -rf $T/aar-res/* $T/aar-assets/*
    for aar in $T/aar/*.aar; do
        name=$(basename "$aar" .aar)
        work=$T/aar-unpack/$name
        rm -rf "$work"; mkdir -p "$work"
        unzip -q -o "$aar" -d "$work"
        for jar in "$work"/classes.jar "$work"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d $T/classes
        done
        if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
            mkdir -p $T/aar-res/$name
            cp -r "$work/res" $T/aar-res/$name/
            sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1 > $T/aar-res/$name/package
        fi
        [ -d "$work/assets" ] && cp -r "$work/assets/." $T/aar-assets/
    done
    # Debian's aapt (Android 10) reads the AARs' res after three rewrites
    find $T/aar-res -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' {} +
    find $T/aar-res -name '*.xml' -path '*/values*' -exec perl -0pi -e \
        's{(<declare-styleable\b.*?</declare-styleable>)}{ my $s = $1; $s =~ s{(<attr\b[^>]*name="android:[^>]*>)}{ my $a = $1; $a =~ s/\s*format="[^"]*"//; $a }ge; $s }gse' {} +
    find $T/aar-res -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    rm -rf $T/aar-unpack
    touch $stamp
fi

res_args=(-S src/main/res)
packages=()
for dir in $T/aar-res/*/; do
    res_args+=(-S "$dir/res")
    packages+=("$(cat "$dir/package")")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^mirario\.diary\.journal$' | paste -sd: -)
asset_args=(-A $T/aar-assets)
[ -d src/main/assets ] && asset_args=(-A src/main/assets -A $T/aar-assets)

{ aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
    -I "$FRAMEWORK" --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.apk 2>&1; } | { grep -v 'nothing matches overlay' || true; }

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=mirario.diary.journal
EOF
