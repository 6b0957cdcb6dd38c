#!/usr/bin/env python3
"""Compiles src/main/AndroidManifest.xml and src/main/res with Debian's aapt into target/ch.ap_, every
resource pinned to the id that the committed R classes (com.android.app.ch.R, com.android.myapi.R) hold.

Pass 1 learns which resources src/main/res defines; then target/res-ids/values gets a public.xml (each defined
resource that an R class lists, with its id) and an ids.xml (every id that an R class lists); pass 2 builds the
package with that folder as an overlay and checks that every id came out as the R classes say.
Usage: aapt_resources.py <framework-res.apk> <target dir>
"""
import os, re, subprocess, sys
from xml.sax.saxutils import quoteattr

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_CLASSES = ['src/main/java/com/android/app/ch/R.java', 'src/main/java/com/android/myapi/R.java']
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
RES = os.path.join(ROOT, 'src/main/res')


def committed_ids():
    ids = {}
    for path in R_CLASSES:
        kind = None
        for line in open(os.path.join(ROOT, path), encoding='utf-8'):
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
            if m and kind != 'styleable':
                ids[(kind, m.group(1))] = int(m.group(2))
    return ids


def symbols(folder):
    out = {}
    for line in open(os.path.join(folder, 'R.txt'), encoding='utf-8'):
        parts = line.split()
        if parts[0] == 'int' and parts[1] != 'styleable':
            out[(parts[1], parts[2])] = int(parts[3], 16)
    return out


def style_names():
    """R names a style a.b as a_b; public.xml needs the name as written."""
    names = {}
    for folder in os.listdir(RES):
        if folder.startswith('values'):
            for f in os.listdir(os.path.join(RES, folder)):
                text = open(os.path.join(RES, folder, f), encoding='utf-8').read()
                for name in re.findall(r'<style\s+name="([^"]+)"', text):
                    names[name.replace('.', '_')] = name
    return names


def aapt(framework, *args):
    cmd = ['aapt', 'package', '-f', '-M', MANIFEST, '-I', framework] + list(args)
    subprocess.run(cmd, check=True)


def main():
    framework, target = sys.argv[1], sys.argv[2]
    pass1 = os.path.join(target, 'aapt-pass1')
    pass2 = os.path.join(target, 'aapt-pass2')
    pinned = os.path.join(target, 'res-ids')
    for d in (pass1, pass2, os.path.join(pinned, 'values')):
        os.makedirs(d, exist_ok=True)
    aapt(framework, '-S', RES, '-J', pass1, '--output-text-symbols', pass1)
    defined = symbols(pass1)
    ids = committed_ids()
    styles = style_names()
    with open(os.path.join(pinned, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (kind, name) in sorted(ids):
            if kind == 'id':
                f.write('    <item type="id" name=%s/>\n' % quoteattr(name))
        f.write('</resources>\n')
    with open(os.path.join(pinned, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
            if kind == 'id' or (kind, name) in defined:
                written = styles.get(name, name) if kind == 'style' else name
                f.write('    <public type="%s" name=%s id="0x%08x"/>\n' % (kind, quoteattr(written), value))
        f.write('</resources>\n')
    aapt(framework, '-S', pinned, '-S', RES, '--auto-add-overlay', '-J', pass2, '--output-text-symbols', pass2,
         '-F', os.path.join(target, 'ch.ap_'))
    wrong = ['%s/%s: R holds 0x%08x, aapt gave 0x%08x' % (k, n, ids[(k, n)], v)
             for (k, n), v in sorted(symbols(pass2).items()) if (k, n) in ids and ids[(k, n)] != v]
    if wrong:
        sys.exit('resource ids differ from the committed R classes:\n' + '\n'.join(wrong))


if __name__ == '__main__':
    main()
