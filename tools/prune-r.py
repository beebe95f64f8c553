"""Copies aapt's R.java for the app whole, and for each library package keeps only the fields that
the library's R.txt lists (aapt writes the full R into every --extra-packages package)."""
import os
import re
import sys

full, out, app = sys.argv[1], sys.argv[2], sys.argv[3]
wanted = {}
for arg in sys.argv[4:]:
    pkg, rtxt = arg.split(":", 1)
    names = wanted.setdefault(pkg, set())
    with open(rtxt) as f:
        for line in f:
            parts = line.split()
            if len(parts) >= 3:
                names.add((parts[1], parts[2]))


def path_of(pkg, root):
    return os.path.join(root, *pkg.split("."), "R.java")


with open(path_of(app, full)) as f:
    source = f.read()
os.makedirs(os.path.dirname(path_of(app, out)), exist_ok=True)
with open(path_of(app, out), "w") as f:
    f.write(source)

field = re.compile(r"public static (?:final )?int(\[\])? (\w+)\s*=")
for pkg, names in wanted.items():
    with open(path_of(pkg, full)) as f:
        lines = re.sub(r"/\*.*?\*/", "", f.read(), flags=re.S).split("\n")
    kept, kind, skipping = [], None, False
    for line in lines:
        stripped = line.strip()
        m = re.match(r"public static final class (\w+) \{", stripped)
        if m:
            kind = m.group(1)
            kept.append(line)
            continue
        if skipping:
            if stripped.endswith("};") or stripped.endswith(";"):
                skipping = False
            continue
        m = field.search(stripped)
        if m and kind:
            if (kind, m.group(2)) not in names:
                skipping = not stripped.endswith(";")
                continue
        if stripped and stripped != "@Deprecated":
            kept.append(line)
    os.makedirs(os.path.dirname(path_of(pkg, out)), exist_ok=True)
    with open(path_of(pkg, out), "w") as f:
        f.write("\n".join(kept))
