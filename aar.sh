#!/bin/bash
# Run by Maven (generate-sources) after maven-dependency-plugin copied every AAR, transitive and test ones too, to target/aar.
# 1) unzips each AAR; its classes.jar (and libs/*.jar) go into target/classes, i.e. onto the compile and test class paths;
# 2) rewrites the few aapt2-only constructs in the AARs' res/ so that Debian's aapt 1 (linking against API 29) takes them;
# 3) aapt: the app's R.java (constant ids) and target/resources.ap_ (binary resources for Robolectric);
# 4) one R.java per library package, cut from the app's R down to the names in that library's R.txt.
set -eu
A=target/aar; G=target/generated-sources/r; S=(); L=()
for aar in "$A"/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d target/classes; done
  [ ! -s "$d/R.txt" ] || L+=("$d")
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v[3-9][0-9]                 # API 30+ qualifiers: framework-res.apk is API 29
  S+=(-S "$d/res")
done
# <macro name="m">?attr/x</macro> (material 1.8+): inline every @macro/m, then drop the macros
find "$A" -path '*/res/values*/*.xml' -exec sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\b|\2|g#p' {} + > "$A/macros.sed"
find "$A" -path '*/res/*/*.xml' -exec grep -l '@macro/' {} + | xargs -r sed -i -f "$A/macros.sed"
# <id name>, <dimen>N%</dimen>, android: attrs re-declared with a format, android:lStar (API 31; keeps R field ..._android_lStar)
find "$A" -path '*/res/values*/*.xml' -exec sed -i -E -e '/<macro /d' -e 's#<id name=#<item type="id" name=#' \
  -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' {} +
# aapt 1 wants an id declared before "@id/x" refers to it
find "$A" -path '*/res/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
mkdir -p $G
aapt package -f -m --no-crunch --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk -J $G -F target/resources.ap_
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
R=$G/$(pkg src/main/AndroidManifest.xml | tr . /)/R.java
for d in "${L[@]}"; do
  p=$(pkg "$d/AndroidManifest.xml"); f=$G/${p//.//}/R.java; mkdir -p "${f%/*}"
  awk -v p="$p" 'FNR == NR { k[$2 " " $3]; next }
    /^package / { print "package " p ";"; next }
    /\/\*\*/ { c = !/\*\//; next }
    c { c = !/\*\//; next }
    /^    public static final class / { t = $5 }
    /^        public static final int/ { n = $5; sub(/[=;].*/, "", n); on = (t " " n) in k }
    /^        / && !on { next }
    { print }' "$d/R.txt" "$R" > "$f"
done
