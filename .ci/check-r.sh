#!/bin/bash
# Fails when src/main/java or stubs/ names an R.<type>.<name> (the app's R, not android.R) that aapt
# did not generate. Run from the project root after `mvn generate-sources`.
R=${1:-target/generated-sources/r/com/braredex/R.java}
[ -f "$R" ] || { echo "no $R: run mvn generate-sources first"; exit 2; }
have=$(awk '/public static final class/ { t = $5 } /public static final int/ { n = $5; sub(/[=;].*/, "", n); print t "." n }' "$R" | sort -u)
used=$(grep -rhoP --include='*.java' '(?<![\w.])R\.[a-z]+\.\w+' src/main/java $([ -d stubs ] && echo stubs) | cut -c3- | sort -u)
missing=$(comm -23 <(echo "$used") <(echo "$have"))
[ -z "$missing" ] || { echo "R names used but not generated:"; sed 's/^/  R./' <<< "$missing"; exit 1; }
echo "all R names used are generated"
