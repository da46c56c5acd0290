#!/usr/bin/env python3
"""Lists source files whose whole (conservative) dependency closure has no javac error.
Usage: closure.py ERRFILES_LIST ALL_SOURCES_LIST  -> prints good files"""
import re, sys, os, collections
err = set(l.strip() for l in open(sys.argv[1]) if l.strip())
srcs = [l.strip() for l in open(sys.argv[2]) if l.strip() and os.path.isfile(l.strip())]
roots = ["001_oz/src/main/java/", "002_oz/src/main/java/", "stubs/"]
def fqn(p):
    for r in roots:
        if p.startswith(r): return p[len(r):-5].replace("/", ".")
    return None
byfqn = {}; bypkg = collections.defaultdict(dict)
for p in srcs:
    q = fqn(p)
    if q is None: continue
    byfqn.setdefault(q, []).append(p)
    pkg, _, name = q.rpartition(".")
    bypkg[pkg].setdefault(name, []).append(p)
tok = re.compile(r"\b[A-Z][A-Za-z0-9_]*\b")
deps = {}
for p in srcs:
    q = fqn(p)
    if q is None: continue
    # string literals are left out: a class named in a string (Class.forName) is not a compile dependency
    txt = re.sub(r'"(?:[^"\\\n]|\\.)*"', '""', open(p, encoding="utf-8", errors="replace").read())
    txt_nc = re.sub(r"//[^\n]*|/\*.*?\*/", " ", txt, flags=re.S)
    toks = set(tok.findall(txt_nc))
    d = set()
    pkg = q.rpartition(".")[0]
    for m in re.finditer(r"^\s*import\s+(static\s+)?([\w.]+)(\.\*)?\s*;", txt_nc, re.M):
        name = m.group(2)
        if m.group(3):
            for n, ps in bypkg.get(name, {}).items():
                if n in toks: d.update(ps)
            # static import of a class' members, or package
            if name in byfqn: d.update(byfqn[name])
        else:
            parts = name.split(".")
            for i in range(len(parts), 0, -1):
                k = ".".join(parts[:i])
                if k in byfqn: d.update(byfqn[k]); break
    for n, ps in bypkg.get(pkg, {}).items():
        if n in toks: d.update(ps)
    # fully qualified references a.b.C
    for m in re.finditer(r"\b([a-z][\w]*(?:\.[a-z][\w]*)*\.[A-Z]\w*)", txt_nc):
        if m.group(1) in byfqn: d.update(byfqn[m.group(1)])
    d.discard(p)
    deps[p] = d
bad = set(p for p in deps if p in err)
changed = True
while changed:
    changed = False
    for p, d in deps.items():
        if p not in bad and any(x in bad or x not in deps for x in d):
            bad.add(p); changed = True
for p in sorted(deps):
    if p not in bad: print(p)
