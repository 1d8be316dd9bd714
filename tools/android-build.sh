#!/usr/bin/env bash
# Build step for what Maven does not know of Android (called by pom.xml in generate-sources):
# aapt makes R.java and the resource package from src/main/res, and the classes of each Android
# archive (AAR) that Maven copied to target/aar are put on the class path.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
out=$top/target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"

# Archives whose code reads its own resource values at run time (dm7 core: the viewfinder's colours
# and sizes): their res/ joins the app's resource table, as an app build merges it, and aapt writes
# their R classes with those ids.
merged="core-1.9.8=me.dm7.barcodescanner.core"
res_args=() packages=()
for entry in $merged; do
    name=${entry%%=*}
    rm -rf "$out/aar-res/$name" && mkdir -p "$out/aar-res/$name"
    (cd "$out/aar-res/$name" && jar xf "$out/aar/$name.aar" res)
    res_args+=(-S "$out/aar-res/$name/res") packages+=("${entry#*=}")
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

# Robolectric reads the app's manifest, resources and assets through this file.
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=de.garvovel.msm2
PROPS

for aar in "$out"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    case "$name" in
        monitor-*|espresso-*) dest=$out/aar-test-classes ;;
        *) dest=$out/aar-classes ;;
    esac
    stamp=$out/aar/.$name.done
    [ -f "$stamp" ] && continue
    mkdir -p "$dest"
    tmp=$(mktemp -d)
    (cd "$tmp" && jar xf "$aar" classes.jar && if [ -f classes.jar ]; then cd "$dest" && jar xf "$tmp/classes.jar"; fi)
    rm -rf "$tmp"
    touch "$stamp"
done
cp -a "$out/aar-classes/." "$out/classes/"

# The R classes of the archives, as an app build makes them: one id a name across all of them,
# from each archive's R.txt (an archive whose R class the project holds itself is left to it).
python3 - "$out/aar" "$out/generated-sources/r" $merged <<'PY'
import glob, os, re, sys, zipfile
ids, count = {}, {}
merged = {entry.split("=")[0] for entry in sys.argv[3:]}
for aar in sorted(glob.glob(sys.argv[1] + "/*.aar")):
    if os.path.basename(aar)[:-4] in merged:
        continue
    with zipfile.ZipFile(aar) as z:
        if "R.txt" not in z.namelist():
            continue
        package = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
        rows = z.read("R.txt").decode().splitlines()
    path = package.replace(".", "/") + "/R.java"
    if not rows or os.path.exists("src/main/java/" + path):
        continue
    classes = {}
    for row in rows:
        kind, rtype, name, value = row.split(" ", 3)
        if kind == "int" and rtype != "styleable":
            if (rtype, name) not in ids:
                count.setdefault(rtype, [0x70 + len(count), 0])
                ids[rtype, name] = "0x7f%02x%04x" % tuple(count[rtype])
                count[rtype][1] += 1
            value = ids[rtype, name]
        classes.setdefault(rtype, []).append("        public static %s %s = %s;" % (kind, name, value))
    os.makedirs(os.path.dirname(sys.argv[2] + "/" + path), exist_ok=True)
    with open(sys.argv[2] + "/" + path, "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for rtype, lines in classes.items():
            f.write("    public static final class %s {\n%s\n    }\n" % (rtype, "\n".join(lines)))
        f.write("}\n")
PY
cp -a "$out/aar-test-classes/." "$out/test-classes/"
