#!/usr/bin/env python3
"""Finds the sources that compile and writes the rest into pom.xml's <excludes> (and <testExcludes>).

Run from the project's root after `mvn -B -q generate-sources`: python3 tools/excludes.py
Compiles src/main/java + stubs + generated R with javac again and again, dropping each round the files that
have errors, until what is left compiles; then the same for src/test/java against that.
"""
import glob, os, re, subprocess, sys, tempfile

def classpath(scope):
    out = "target/cp-%s.txt" % scope
    subprocess.run(["mvn", "-B", "-q", "-o", "dependency:build-classpath", "-Dmdep.includeScope=" + scope,
                    "-Dmdep.outputFile=" + out], check=True)
    jars = sorted(glob.glob("target/aar/*/classes.jar") + glob.glob("target/aar/*/libs/*.jar"))
    return os.pathsep.join([open(out).read().strip()] + jars)

def fixpoint(srcs, cp, out):
    srcs, dropped = sorted(srcs), []
    while srcs:
        os.makedirs(out, exist_ok=True)
        with tempfile.NamedTemporaryFile("w", suffix=".txt", delete=False) as f:
            f.write("\n".join(srcs) + "\n")
        r = subprocess.run(["javac", "-J-Xmx4g", "--release", "17", "-proc:none", "-nowarn", "-encoding", "UTF-8",
                            "-Xmaxerrs", "100000", "-XDshould-stop.ifError=FLOW", "-cp", cp, "-d", out, "@" + f.name],
                           capture_output=True, text=True)
        bad = {os.path.relpath(m) for m in re.findall(r"^(\S+\.java):\d+: error:", r.stdout + r.stderr, re.M)}
        if r.returncode == 0 or not bad:
            if r.returncode != 0: sys.exit(r.stdout + r.stderr)
            return srcs, dropped
        print("round: %d files, %d with errors" % (len(srcs), len(bad)), file=sys.stderr)
        dropped += sorted(bad & set(srcs))
        srcs = [s for s in srcs if s not in bad]
    return srcs, dropped

def write(pom, tag, paths, root):
    items = "".join("            <%s>%s</%s>\n" % ("exclude" if tag == "EXCLUDES" else "testExclude",
                    os.path.relpath(p, root), "exclude" if tag == "EXCLUDES" else "testExclude") for p in sorted(paths))
    return re.sub(r"(<!-- %s-BEGIN -->\n).*?( *<!-- %s-END -->)" % (tag, tag), lambda m: m.group(1) + items + m.group(2), pom, flags=re.S)

def walk(top):
    return [os.path.join(d, f) for d, _, fs in os.walk(top) for f in fs if f.endswith(".java")]

main = walk("src/main/java")
extra = walk("stubs") + walk("target/generated-sources/r")
kept, dropped = fixpoint(main + extra, classpath("compile"), "target/excludes-main")
bad_extra = [p for p in dropped if p in extra]
if bad_extra: print("stubs or R that do not compile: %s" % bad_extra, file=sys.stderr)
tests = walk("src/test/java")
app = re.search(r'<application[^>]*android:name="([^"]+)"', open("src/main/AndroidManifest.xml").read())
if app and "src/main/java/%s.java" % app.group(1).replace(".", "/") in dropped:
    # Robolectric starts the manifest's Application class before every test: without it no such test can run
    robo = [t for t in tests if "RobolectricTestRunner" in open(t).read() and "application = android.app.Application.class" not in open(t).read()
            and not t.endswith("/AppStart.java")]
    dropped_robo, tests = robo, [t for t in tests if t not in robo]
else:
    dropped_robo = []
tkept, tdropped = fixpoint(tests, classpath("test") + os.pathsep + "target/excludes-main", "target/excludes-test") if tests else ([], [])
pom = open("pom.xml").read()
pom = write(pom, "EXCLUDES", [p for p in dropped if p.startswith("src/main/java/")], "src/main/java")
pom = write(pom, "TEST-EXCLUDES", tdropped + dropped_robo, "src/test/java")
open("pom.xml", "w").write(pom)
print("main: %d compile, %d excluded; tests: %d compile, %d excluded" % (len([k for k in kept if k.startswith("src/")]),
      len(dropped), len(tkept), len(tdropped)))
