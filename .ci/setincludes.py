#!/usr/bin/env python3
"""Rewrites app/pom.xml <includes>/<excludes> from a list of good source files (argv[1])."""
import sys, os, re, collections
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
good = set(l.strip() for l in open(sys.argv[1]) if l.strip())
roots = ["001_oz/src/main/java/", "002_oz/src/main/java/", "stubs/"]
def rel(p):
    for r in roots:
        if p.startswith(r): return r, p[len(r):]
dirs = collections.defaultdict(list)   # relative dir -> [(root, relpath, good?)]
for r in roots:
    if not os.path.isdir(r): continue
    for d, _, fs in os.walk(r):
        for f in fs:
            if f.endswith(".java") and not re.search(r"\.\d+\.java$", f):
                p = os.path.join(d, f); rp = p[len(r):]
                dirs[os.path.dirname(rp)].append((r, rp, p in good))
inc = []
for d in sorted(dirs):
    items = dirs[d]
    if all(g for _, _, g in items):
        inc.append(f"{d}/*.java" if d else "*.java")
    else:
        inc += sorted(set(rp for _, rp, g in items if g))
# a relative file named twice (same rel path in two roots) is fine: both compile
s = open("app/pom.xml").read()
a = s.index("          <includes>") + 10; b = s.index("</includes>")
s = s[:a] + "<includes>\n" + "".join(f"            <include>{x}</include>\n" for x in inc) + "          " + s[b:]
a = s.index("          <excludes>") + 10; b = s.index("</excludes>")
s = s[:a] + "<excludes>\n            <exclude>**/*.?.java</exclude>\n            <exclude>**/*.??.java</exclude>\n          " + s[b:]
open("app/pom.xml", "w").write(s)
print(len(inc), "include lines")
