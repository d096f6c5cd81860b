#!/usr/bin/env python3
"""Android steps of the Maven build (run from the project root by maven-antrun-plugin).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test} and merges each
   classes.jar and libs/*.jar into target/libclasses (main) or target/testlibclasses (test).
2. Copies each library's res with the aapt2-era syntax that Debian's aapt v1 rejects rewritten.
3. Runs aapt: R.java files to target/generated-sources/r, the resource apk to target/resources.ap_.
4. Writes com/android/tools/test_config.properties, with which Robolectric finds the app.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

APP = "com.example.yiyuan.yiyuanjiuye"
# packages whose R is generated besides the app's (com.example.xutils keeps its own pinned R.java)
OWN = ["com.quabemex.ygw", "com.example.scan"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
T = os.path.abspath("target")


def unpack(aar, into):
    if not os.path.isdir(into):
        with zipfile.ZipFile(aar) as z:
            z.extractall(into)
    return into


def merge_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith("/") or n == "META-INF/MANIFEST.MF" or re.match(r"META-INF/.*\.(SF|RSA|DSA)$", n):
                continue
            z.extract(n, dest)


def fix_values(text):
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<attr\s[^>]*name=\"android:[^>]*>",
                  lambda m: re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)), text)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\"\s*>([^<]*%[^<]*)</dimen>",
                  r'<item type="dimen" name="\1">\2</item>', text)
    macros = dict(re.findall(r"<macro\s+name=\"([^\"]+)\"\s*>([^<]*)</macro>", text))
    text = re.sub(r"\s*<macro\s+name=\"[^\"]+\"\s*>[^<]*</macro>", "", text)
    for k, v in macros.items():
        text = text.replace("@macro/" + k, v.strip())
    return text


def fix_res(src, dest):
    if os.path.isdir(dest):
        return dest
    for root, _, files in os.walk(src):
        out = os.path.join(dest, os.path.relpath(root, src))
        os.makedirs(out, exist_ok=True)
        values = os.path.basename(root).startswith("values")
        for f in files:
            p, q = os.path.join(root, f), os.path.join(out, f)
            if not f.endswith(".xml"):
                shutil.copy(p, q)
                continue
            text = open(p, encoding="utf-8").read()
            text = fix_values(text) if values else text.replace('"@id/', '"@+id/')
            open(q, "w", encoding="utf-8").write(text)
    return dest


def main():
    libs, packages = [], []
    for kind in ("main", "test"):
        classes = os.path.join(T, kind == "main" and "libclasses" or "testlibclasses")
        stamp = classes + ".done"
        for aar in sorted(glob.glob(os.path.join(T, "aars", kind, "*.aar"))):
            name = os.path.basename(aar)[:-4]
            d = unpack(aar, os.path.join(T, "aar", name))
            if not os.path.exists(stamp):
                for jar in [os.path.join(d, "classes.jar")] + sorted(glob.glob(os.path.join(d, "libs", "*.jar"))):
                    if os.path.exists(jar):
                        merge_jar(jar, classes)
            res = os.path.join(d, "res")
            if kind == "main" and os.path.isdir(res) and os.listdir(res):
                libs.append(fix_res(res, os.path.join(d, "res-aapt1")))
                m = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read())
                packages.append(m.group(1))
        os.makedirs(classes, exist_ok=True)
        open(stamp, "w").close()

    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-I", FRAMEWORK, "-S", "src/main/res"]
    for r in libs:
        cmd += ["-S", r]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    cmd += ["--custom-package", APP, "--extra-packages", ":".join(packages + OWN),
            "-J", gen, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)

    cfg = os.path.join(T, "robolectric", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath("src/main/AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP)


if __name__ == "__main__":
    sys.exit(main())
