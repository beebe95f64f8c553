#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class paths, and runs
# Debian's aapt over the app's and the AARs' resources: R for the app and every library package
# (each library R keeps only the fields its R.txt lists) and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
ex=$target/aars-x
apk=$target/resources.ap_
framework=/usr/share/android-framework-res/framework-res.apk
test_aars="monitor espresso-idling-resource"

if [ ! -f "$target/classes/.aars-unpacked" ] || [ ! -f "$target/test-classes/.aars-unpacked" ]; then
  rm -rf "$ex"; mkdir -p "$ex" "$target/classes" "$target/test-classes"
  for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$ex/$name"
    out=$target/classes
    case " $test_aars " in *" $name "*) out=$target/test-classes ;; esac
    for jar in "$ex/$name/classes.jar" "$ex/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$ex/$name/res" ]; then
      # aapt v1 does not read some aapt2-era resources
      find "$ex/$name/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      find "$ex/$name/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$ex/$name/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch "$target/classes/.aars-unpacked" "$target/test-classes/.aars-unpacked"
  rm -f "$apk"
fi

inputs=("$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/src/main/assets" "$0")
if [ -f "$apk" ] && [ -z "$(find "${inputs[@]}" -newer "$apk" -print -quit 2>/dev/null)" ]; then
  exit 0
fi

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$ex"/*/; do
  name=$(basename "$dir")
  case " $test_aars " in *" $name "*) continue ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] && packages+=("$pkg:$dir/R.txt")
done
extra=$(printf '%s\n' "${packages[@]}" | cut -d: -f1 | sort -u | paste -sd: -)

full=$target/generated-sources/r-full
rm -rf "$full" "$target/generated-sources/r"; mkdir -p "$full"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" -J "$full" -F "$apk.tmp"
mv "$apk.tmp" "$apk"

python3 "$base/tools/prune-r.py" "$full" "$target/generated-sources/r" gov.fenvara.epss "${packages[@]}"
