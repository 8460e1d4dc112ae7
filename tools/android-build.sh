#!/usr/bin/env bash
# android-build.sh BASEDIR BUILD_DIR APP_PACKAGE JAVA_HOME ANDROID_ALL_JAR [extra-packages|subclass]
set -euo pipefail; export LC_ALL=C
base=$1 out=$2 pkg=$3 jhome=$4 aall=$5 rmode=${6:-extra-packages} fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "apt-get install aapt android-framework-res" >&2; exit 1; }
st="$out/android-build.stamp"; src="$base/src/main"
if [ "$(cat "$st" 2>/dev/null)" = "$rmode" ] && [ -z "$(find "$base/pom.xml" "$0" "$src/AndroidManifest.xml" "$src/res" \
   "$src/assets" "$base/stubs" "$out/aars" -newer "$st" 2>/dev/null | head -1)" ]; then echo "android-build: up to date"; exit 0; fi
rm -f "$st" && rm -rf "$out/aar" && mkdir -p "$out/aar" "$out/classes/META-INF"
# 1. unpack AARs; classes.jar + libs/*.jar -> target/classes; *.kotlin_module renamed per AAR (no clashes)
for f in "$out"/aars/*.aar; do n=$(basename "$f" .aar); d="$out/aar/$n"; unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$out/classes" -x 'META-INF/*.kotlin_module' 'META-INF/MANIFEST.MF' 2>/dev/null
    for m in $(unzip -Z1 "$j" 'META-INF/*.kotlin_module' 2>/dev/null || true); do
      unzip -p "$j" "$m" > "$out/classes/META-INF/$n-$(basename "$m")"; done; done; done
# 2. rewrite aapt2-only syntax in the unpacked AAR res
find "$out/aar" -path '*/res/*' -name '*.xml' | perl -e '
  my (%m, %t); chomp(my @fs = <STDIN>);
  for my $f (@fs) { local $/; open my $h, "<", $f or next; $t{$f} = <$h>;
    while ($t{$f} =~ m{<macro name="([^"]+)">(.*?)</macro>}gs) { $m{$1} = $2 } }
  for my $f (@fs) { my $s = $t{$f}; my $o = $s;
    $s =~ s{[ \t]*<macro name="[^"]+">.*?</macro>\n?}{}gs;
    for (1..3) { $s =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge }
    $s =~ s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    $s =~ s{"\@id/}{"\@+id/}g unless $f =~ m{/res/values[^/]*/};
    $s =~ s{<dimen name="([^"]+)">\s*([-0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    $s =~ s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
    $s =~ s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
    if ($s ne $o) { open my $w, ">", $f or die; print $w $s; close $w } }'
# 3. fwext.apk: 2nd "android" package holding the API 30+ attrs/colors/... the res uses, real ids from android-all
fx="$out/fwext"; rm -rf "$fx"; mkdir -p "$fx/res/values"
aapt dump resources "$fw" 2>/dev/null | sed -n 's/.* spec resource 0x[0-9a-f]* android:\([a-z]*\/[A-Za-z0-9_.]*\):.*/\1/p' | sort -u > "$fx/have"
grep -rhoE '"android:[A-Za-z0-9_]+"|\?android:(attr/)?[A-Za-z0-9_]+|@android:[a-z]+/[A-Za-z0-9_.]+|android:[A-Za-z0-9_]+=' \
    "$out"/aar/*/res "$src/res" 2>/dev/null \
  | sed -E 's/^"android:(.*)"$/attr\/\1/; s/^\?android:(attr\/)?/attr\//; s/^@android://; s/^android:(.*)=$/attr\/\1/' \
  | sort -u | comm -23 - "$fx/have" > "$fx/want" || true
{ echo '<resources>'; for t in $(cut -d/ -f1 "$fx/want" | sort -u); do
    javap -constants -cp "$aall" "android.R\$$t" 2>/dev/null | sed -n 's/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p' > "$fx/ids" || true
    grep "^$t/" "$fx/want" | cut -d/ -f2 | while read -r n; do
      id=$(awk -v n="${n//./_}" '$1==n{print $2}' "$fx/ids"); [ -n "$id" ] || continue
      case $t in attr) echo "<attr name=\"$n\" format=\"reference|color|float|integer|boolean|dimension|string|fraction\"/>";;
        color) echo "<color name=\"$n\">#f000</color>";; dimen) echo "<dimen name=\"$n\">0dp</dimen>";;
        style) echo "<style name=\"$n\"/>";; *) echo "fwext: no stand-in for android:$t/$n" >&2; continue;; esac
      printf '<public type="%s" name="%s" id="0x%08x"/>\n' "$t" "$n" "$id"; done; done; echo '</resources>'
} > "$fx/res/values/public.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$fx/AndroidManifest.xml"
aapt package -f -x -M "$fx/AndroidManifest.xml" -S "$fx/res" -F "$out/fwext.apk"
# 4. app res first (wins), AAR res as overlays -> resources.ap_ + R.java
res=(); pkgs=(); assets=(); extra=(); [ -d "$src/assets" ] && assets=(-A "$src/assets")
for d in "$out"/aar/*/; do [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -s "$d/R.txt" ] && [ "$p" != "$pkg" ] && pkgs+=("$p"); done
[ "$rmode" = extra-packages ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
rd="$out/generated-sources/r"; rm -rf "$rd"; mkdir -p "$rd"
aapt package -f -m --auto-add-overlay -M "$src/AndroidManifest.xml" -S "$src/res" "${res[@]}" "${assets[@]}" \
  -I "$fw" -I "$out/fwext.apk" "${extra[@]}" -J "$rd" -F "$out/resources.ap_" \
  2> >(grep -vE 'ResourceType W|Package not found for resource #0101' >&2)
if [ "$rmode" = subclass ]; then   # library R nested classes extend the app's: getstatic finds inherited fields
  ar="$rd/${pkg//.//}/R.java"; sed -i 's/public static final class \([a-z]*\) {/public static class \1 {/' "$ar"
  types=$(sed -n 's/^ *public static class \([a-z]*\) {.*/\1/p' "$ar")
  for p in "${pkgs[@]}"; do mkdir -p "$rd/${p//.//}"; { echo "package $p; public final class R {"
    for t in $types; do echo "public static final class $t extends $pkg.R.$t {}"; done; echo "}"; } > "$rd/${p//.//}/R.java"; done
fi
# BuildConfig, as the Android build writes it (a release build)
printf 'package %s;\npublic final class BuildConfig {\n  public static final String APPLICATION_ID = "%s";\n  public static final String BUILD_TYPE = "release";\n  public static final boolean DEBUG = false;\n}\n' \
  "$pkg" "$pkg" > "$rd/${pkg//.//}/BuildConfig.java"
# 5. Robolectric config on the test class path; 6. JNI
cfg="$out/generated-test-resources/android/com/android/tools"; mkdir -p "$cfg" "$out/native"
printf '%s\n' "android_resource_apk=$out/resources.ap_" "android_merged_manifest=$src/AndroidManifest.xml" \
  "android_merged_assets=$src/assets" "android_custom_package=$pkg" > "$cfg/test_config.properties"
for c in "$base"/stubs/*.c; do [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -Wall -I"$jhome/include" -I"$jhome/include/linux" -o "$out/native/lib$(basename "$c" .c).so" "$c"; done
echo "$rmode" > "$st"
