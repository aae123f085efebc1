#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files/<scope>, then makes R (for the app and
# for each library with resources) and the resource apk that Robolectric reads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
for f in target/aar-files/*/*.aar; do
    d=target/aar/$(basename "$(dirname "$f")")/$(basename "$f" .aar)
    [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$f"); }
done
res=() packages=()
for d in target/aar/main/*; do
    [ -s "$d/R.txt" ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    [ -d "$d/res" ] || continue
    # aapt links against API 29, which has no android:lStar; it also wants ids in the old form.
    find "$d/res" -name '*.xml' -exec sed -i -e 's/ android:lStar="[^"]*"//' -e '/<attr name="android:lStar"/d' \
        -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
    -F target/resources.apk -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")"
# androidx.core reads ColorStateListItem_android_lStar, dropped above: give it the index of lStar.
sed -i 's/public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n        public static final int ColorStateListItem_android_lStar = \1;/' \
    target/generated-sources/r/androidx/core/R.java
