#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that it copied to target/aars, puts their
# classes into target/classes, and makes R and the resources apk with Debian's aapt.
set -e
cd "$(dirname "$0")"
root="$PWD/target"
rm -rf "$root/aar" "$root/generated-sources/r"
mkdir -p "$root/aar" "$root/classes" "$root/generated-sources/r"
for aar in "$root"/aars/*.aar; do
    dir="$root/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$root/classes" && jar xf "$dir/classes.jar")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res -S "$root/aar/appcompat-v7/res" -S "$root/aar/ultra-ptr/res" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:in.srain.cube.views.ptr \
    -J "$root/generated-sources/r" -F "$root/resources.ap_"
