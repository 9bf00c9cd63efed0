#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no aar on a class path: this unpacks the aars that
# dependency:copy-dependencies left in target/aar-main and target/aar-test, unzips their classes
# into target/classes (test-only ones into target/test-classes), and runs Debian's aapt over the
# app's resources and the libraries' into target/voicerecorder.ap_ and the libraries' R classes.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
t=target
out=$t/aars
gen=$t/generated-sources/r
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" $t/classes $t/test-classes

unpack() {  # aar, class folder
    local d=$out/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}

res=()
pkgs=()
for aar in $t/aar-main/*.aar; do
    unpack "$aar" $t/classes
    d=$out/$(basename "$aar" .aar)
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    # aapt1 knows no resource qualified above v29 and rejects a few newer forms: rewrite them.
    for q in "$d"/res/*-v[0-9]*; do
        v=${q##*-v}
        [ "$v" -gt 29 ] && rm -rf "$q"
    done
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

for aar in $t/aar-test/*.aar; do
    [ -f "$t/aar-main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done

extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -J "$gen" --custom-package "${pkgs[0]}" --extra-packages "$extra" \
    -F $t/voicerecorder.ap_
