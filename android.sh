#!/usr/bin/env bash
# Puts each AAR's classes on the class paths and makes R and target/app.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")"
w=target/aar; rm -rf $w; mkdir -p $w target/generated-sources/r
res=(); pkgs=()
for a in target/dependency/*/*.aar; do
    scope=$(basename "$(dirname "$a")"); x=$w/$(basename "$a" .aar)
    unzip -qo "$a" -d "$x"
    out=target/classes; [ "$scope" = test ] && out=target/test-classes
    for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    [ "$scope" = test ] && continue
    pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)")
    if [ -d "$x/res" ]; then
        find "$x/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
        res+=(-S "$x/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/generated-sources/r -F target/app.ap_
