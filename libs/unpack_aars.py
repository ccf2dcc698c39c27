#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied to target/aars: classes.jar and libs/*.jar
into target/classes (so this module's jar carries them), res/ into target/aars-res/<name>/res, and
writes target/aars-res/packages.txt ("<package> <name>" a line) for the aapt step of the res module."""
import io, os, re, shutil, sys, zipfile

# arguments: target dir [aars dir name, classes dir name] (the app module unpacks androidx.test AARs so)
target = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), "target")
names = sys.argv[2:4] if len(sys.argv) > 3 else ("aars", "classes")
aars, classes, res = (os.path.join(target, d) for d in (names[0], names[1], names[0] + "-res"))
# Skip when the same AARs were unpacked already (faster, and safe beside a second build in the tree)
stamp = "".join("%s %d %d\n" % (n, os.path.getsize(os.path.join(aars, n)), os.path.getmtime(os.path.join(aars, n)))
                for n in sorted(os.listdir(aars)) if n.endswith(".aar"))
stamp_file = os.path.join(res, ".stamp")
if os.path.isdir(classes) and os.path.isfile(stamp_file) and open(stamp_file).read() == stamp:
    print("AARs already unpacked")
    sys.exit(0)
shutil.rmtree(res, ignore_errors=True)
shutil.rmtree(classes, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
os.makedirs(res)
SKIP = re.compile(r"META-INF/(MANIFEST\.MF|[^/]*\.(SF|RSA|DSA|EC))$|module-info\.class$")


def unjar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            if not entry.is_dir() and not SKIP.search(entry.filename):
                jar.extract(entry, classes)


packages = []
for name in sorted(os.listdir(aars)):
    if not name.endswith(".aar"):
        continue
    base = name[:-4]
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        names = aar.namelist()
        for jar in [n for n in names if n == "classes.jar" or re.match(r"libs/[^/]+\.jar$", n)]:
            unjar(aar.read(jar))
        for n in [n for n in names if n.startswith("assets/") and not n.endswith("/")]:
            aar.extract(n, res)  # merged into target/aars-res/assets (e.g. ThreeTenABP's TZDB.dat)
        resfiles = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if resfiles:
            for n in resfiles:
                aar.extract(n, os.path.join(res, base))
            manifest = aar.read("AndroidManifest.xml").decode("utf-8")
            packages.append("%s %s" % (re.search(r'package="([^"]+)"', manifest).group(1), base))
with open(os.path.join(res, "packages.txt"), "w") as out:
    out.write("".join(p + "\n" for p in packages))
print("unpacked %d AARs, %d with resources" % (len([n for n in os.listdir(aars) if n.endswith(".aar")]), len(packages)))
with open(stamp_file, "w") as out:
    out.write(stamp)
