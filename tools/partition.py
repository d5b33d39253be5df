#!/usr/bin/env python3
"""Split the sources into what compiles (src/main/java, stubs/) and what waits (pending/, same relative paths).

usage: tools/partition.py [FILE ...]
  Moves FILEs (or, with none given, every file under pending/) back to src/, then compiles (Kotlin, then
  Java; the main code, then the tests) and moves each file that has an error to pending/, round after
  round, until the build compiles. Prints what moved. Run `mvn generate-sources` once before (it unzips the AARs).
"""
import os, re, subprocess, sys

ROOT = subprocess.run(["git", "rev-parse", "--show-toplevel"], capture_output=True, text=True).stdout.strip()
os.chdir(ROOT)
SRC, PEND = "src/main/java", "pending/src/main/java"
TSRC, TPEND = "src/test/java", "pending/src/test/java"
CLASSES = "target/classes"
BASE = "target/base-classes.txt"
KT_ERR = re.compile(r"^\[ERROR\] file://" + re.escape(ROOT) + r"/([^:]+):\d+:\d+ ")
JAVA_ERR = re.compile(r"^\[ERROR\] " + re.escape(ROOT) + r"/([^:]+\.java):\[\d+,\d+\] ")


def move(path, src_root, dst_root):
    rel = os.path.relpath(path, src_root)
    dst = os.path.join(dst_root, rel)
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    os.rename(path, dst)
    d = os.path.dirname(path)
    while d != src_root and os.path.isdir(d) and not os.listdir(d):
        os.rmdir(d)
        d = os.path.dirname(d)
    return dst


def base_classes():
    """Class files that come from the AARs and the library R classes (present before any own code compiled)."""
    if not os.path.exists(BASE):
        subprocess.run(["mvn", "-o", "-q", "-B", "clean", "generate-sources"], check=True)
        with open(BASE, "w") as f:
            for d, _, fs in os.walk(CLASSES):
                for n in fs:
                    f.write(os.path.join(d, n) + "\n")
    return set(open(BASE).read().split("\n"))


def clean_own_classes(base):
    for d, _, fs in os.walk(CLASSES):
        for n in fs:
            p = os.path.join(d, n)
            if p not in base:
                os.remove(p)
    for d, _, fs in os.walk("target/test-classes"):
        for n in fs:
            if n.endswith(".class"):
                os.remove(os.path.join(d, n))


MAIN_GOALS = ["build-helper:add-source@add-sources", "kotlin:compile@compile", "compiler:compile@java-compile"]
TEST_GOALS = ["kotlin:test-compile@test-compile", "compiler:testCompile@java-test-compile"]


def compile_errors(goals):
    r = subprocess.run(["mvn", "-o", "-B"] + goals, capture_output=True, text=True)
    bad = set()
    for line in r.stdout.splitlines():
        m = KT_ERR.match(line) or JAVA_ERR.match(line)
        if m:
            bad.add(m.group(1))
    if r.returncode != 0 and not bad:
        sys.stdout.write(r.stdout[-4000:])
        sys.exit("partition: the build failed with no file to blame")
    return bad


def main():
    base = base_classes()
    back = sys.argv[1:] or [os.path.join(d, n) for top in (PEND, TPEND) for d, _, fs in os.walk(top) for n in fs]
    for p in back:
        for pend, src in ((PEND, SRC), (TPEND, TSRC)):
            if p.startswith(pend + "/") and os.path.exists(p):
                move(p, pend, src)
    for goals, src, pend in ((MAIN_GOALS, SRC, PEND), (MAIN_GOALS + TEST_GOALS, TSRC, TPEND)):
        rnd = 0
        while True:
            rnd += 1
            clean_own_classes(base)
            bad = compile_errors(goals)
            other = [b for b in sorted(bad) if not b.startswith(src + "/")]
            if other:
                sys.exit("partition: errors outside " + src + ": " + " ".join(other))
            bad = sorted(bad)
            print(f"{src} round {rnd}: {len(bad)} files with errors", flush=True)
            if not bad:
                break
            for b in bad:
                move(b, src, pend)
                print("  pending:", b, flush=True)
    n = sum(len(fs) for top in (PEND, TPEND) for _, _, fs in os.walk(top))
    print(f"compiles; {n} files wait in pending/")


if __name__ == "__main__":
    main()
