#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: pins every resource defined under
src/main/res to the id the committed com.lm.robin.R gives it (aapt must agree with R.java)."""
import os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
res = os.path.join(root, "src/main/res")
rjava = open(os.path.join(root, "src/main/java/com/lm/robin/R.java"), encoding="utf-8").read()
ids = {}
for block in re.finditer(r"class (\w+)\s*\{(.*?)\n  \}", rjava, re.S):
    for name, value in re.findall(r"int (\w+) = (\d+);", block.group(2)):
        ids[(block.group(1), name)] = int(value)

defined, used_ids = set(), set()
for d in sorted(os.listdir(res)):
    kind = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        text = open(os.path.join(res, d, f), encoding="utf-8", errors="ignore").read()
        used_ids.update(re.findall(r"@\+id/(\w+)", text))
        if kind == "values":
            if f in ("public.xml", "ids.xml"):
                continue
            for tag, name in re.findall(r"<(string|color|dimen|style|attr)\s+name=\"([\w.]+)\"", text):
                defined.add((tag, name))
        else:
            defined.add((kind, f.split(".")[0]))
defined.update(("id", i) for i in used_ids)

key = lambda k: (k[0], k[1].replace(".", "_"))
missing = sorted(k for k in defined if key(k) not in ids)
if missing:
    sys.exit("not in R.java: %s" % missing)
with open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined, key=lambda k: ids[key(k)]):
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[key((kind, name))]))
    out.write("</resources>\n")
with open(os.path.join(res, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(used_ids):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")
