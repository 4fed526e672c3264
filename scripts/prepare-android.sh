#!/bin/bash
# Unpacks the AAR and apklib dependencies that Maven copied into target/ and runs Debian's aapt
# over the app's and the libraries' resources: R classes for every package and the resource apk
# that Robolectric reads. Called by the pom (exec-maven-plugin, generate-sources).
set -euo pipefail
base="$1"; target="$2"
framework=/usr/share/android-framework-res/framework-res.apk
libs="$target/libs"
mkdir -p "$libs" "$target/classes" "$target/test-classes"

unpack() { # archive, class output
    local dir="$libs/$(basename "$1")"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$1")
    fi
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$j" && rm -rf META-INF)
    done
    echo "$dir"
}

res_args=(-S "$base/src/main/res"); packages=()
for aar in "$target"/aar-deps/*.aar; do
    dir=$(unpack "$aar" "$target/classes")
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res_args+=(-S "$dir/res"); fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in "$target"/test-aar-deps/*.aar; do
    unpack "$aar" "$target/test-classes" > /dev/null
done

# viewpagerindicator comes as sources: compiled from target/apklib/src (build-helper).
apklib="$target/apklib"
if [ ! -d "$apklib" ]; then
    mkdir -p "$apklib" && (cd "$apklib" && jar xf "$target"/aar-deps/*.apklib)
    rm -f "$apklib/libs/android-support-v4.jar"
    # Its private hasDividerBeforeChildAt clashes with a hidden method of android-all's LinearLayout.
    sed -i 's/hasDividerBeforeChildAt/vpiHasDividerBeforeChildAt/g' \
        "$apklib/src/com/viewpagerindicator/IcsLinearLayout.java"
fi
res_args+=(-S "$apklib/res"); packages+=(com.viewpagerindicator)

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -A "$base/src/main/assets" -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
