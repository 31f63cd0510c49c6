#!/usr/bin/env python3
"""Generates the resources the Java code reads and src/main/res lacks (plainest working form).
Hand-written resources always win: only names no hand-written file (nor an AAR) defines are generated.
Files this tool wrote are listed in build/dev/generated.txt; they are rewritten on every run (delete a path from
that list to make the file hand-kept). Usage: genres.py [--dry]"""
import os, re, sys, zlib, hashlib, colorsys, struct, glob
HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))

RES = ROOT + '/src/main/res'
GENLIST = HERE + '/generated.txt'
sys.path.insert(0, HERE)
from png import png

generated = set(l.strip() for l in open(GENLIST)) if os.path.exists(GENLIST) else set()

def java_files():
    out = []
    for base in (ROOT + '/src/main/java', ROOT + '/stubs/java'):
        for d, _, fs in os.walk(base):
            if '/com/quatevel' in d:
                continue
            out += [os.path.join(d, f) for f in fs if f.endswith('.java')]
    return sorted(out)

FILE_TYPES = {'layout': 'layout', 'drawable': 'drawable', 'anim': 'anim', 'raw': 'raw', 'xml': 'xml', 'menu': 'menu',
              'mipmap': 'mipmap', 'color': 'color', 'font': 'font', 'animator': 'animator', 'interpolator': 'interpolator'}

def defined_resources():
    """(type, name) pairs defined by hand-written res files and by the AARs."""
    d = set()
    for path in glob.glob(RES + '/*/*'):
        rel = os.path.relpath(path, RES)
        if rel in generated:
            continue
        folder = rel.split('/')[0].split('-')[0]
        name = os.path.basename(path).split('.')[0]
        if folder == 'values':
            text = open(path, encoding='utf-8').read()
            for m in re.finditer(r'<(string-array|integer-array|string|color|dimen|style|attr|integer|bool|array|plurals|item|declare-styleable|fraction|drawable)(?=[\s/>])([^>]*)>', text):
                tag, attrs = m.group(1), m.group(2)
                nm = re.search(r'\bname="([^"]+)"', attrs)
                if not nm:
                    continue
                n = nm.group(1).replace('.', '_')
                if tag == 'item':
                    t = re.search(r'\btype="([^"]+)"', attrs)
                    tag = t.group(1) if t else 'item'
                if tag in ('string-array', 'integer-array'):
                    tag = 'array'
                if tag == 'declare-styleable':
                    d.add(('styleable', n))
                    continue
                d.add((tag, n))
            for m in re.finditer(r'<declare-styleable name="(\w+)">(.*?)</declare-styleable>', text, re.S):
                for a in re.findall(r'<attr name="([\w:]+)"', m.group(2)):
                    d.add(('styleable', m.group(1) + '_' + a.replace(':', '_')))
                    if not a.startswith('android:'):
                        d.add(('attr', a))
        else:
            t = FILE_TYPES.get(folder)
            if t:
                d.add((t, name))
                if folder in ('layout', 'menu', 'drawable', 'xml') and path.endswith('.xml'):
                    for i in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
                        d.add(('id', i))
    for rtxt in glob.glob(ROOT + '/target/aar-exploded/*/R.txt'):
        for line in open(rtxt):
            p = line.split()
            if len(p) >= 3:
                d.add((p[1], p[2]))
    return d

REF = re.compile(r'(?<![\w.])(?:(?:com\.cymevio\.taida|tv\.tok|com\.galvino\.library)\.)?R\.(\w+)\.(\w+)')

def strip_comments(src):
    """Blanks comments, keeping string literals and line breaks."""
    out, i, n = [], 0, len(src)
    while i < n:
        c = src[i]
        if c in '"\'':
            j = i + 1
            while j < n and src[j] != c and src[j] != '\n':
                j += 2 if src[j] == '\\' else 1
            out.append(src[i:j + 1]); i = j + 1
        elif src.startswith('//', i):
            j = src.find('\n', i)
            i = n if j < 0 else j
        elif src.startswith('/*', i):
            j = src.find('*/', i + 2)
            j = n if j < 0 else j + 2
            out.append('\n' * src.count('\n', i, j)); i = j
        else:
            out.append(c); i += 1
    return ''.join(out)

ANDROID_PKGS = ('android.widget.', 'android.view.', 'android.webkit.')
ABSTRACT = {'View': 'TextView', 'ViewGroup': 'LinearLayout', 'AbsListView': 'ListView', 'AdapterView': 'ListView',
            'CompoundButton': 'CheckBox', 'AbsSeekBar': 'SeekBar', 'AbsSpinner': 'Spinner', 'ViewAnimator': 'ViewFlipper',
            'FrameLayout': 'FrameLayout', 'AbsoluteLayout': 'FrameLayout', 'ViewStub': 'FrameLayout'}
# The project's own abstract view classes that a cast names: the concrete class a layout can inflate.
PROJECT_ABSTRACT = {'tv.tok.onboarding.ActionHighlighter': 'tv.tok.onboarding.OvalActionHighlighter'}
LEAF = {'TextView', 'ImageView', 'Button', 'EditText', 'CheckBox', 'RadioButton', 'ImageButton', 'ProgressBar', 'SeekBar',
        'Switch', 'ToggleButton', 'RatingBar', 'CheckedTextView', 'AutoCompleteTextView', 'Space', 'VideoView',
        'SurfaceView', 'TextureView', 'Chronometer', 'WebView', 'Spinner'}
TALL = re.compile(r'(ListView|RecyclerView|GridView|ViewPager|WebView|ScrollView|RefreshLayout|MultiStateView|PullRecyclerView|ExpandableListView|FrameLayout|SurfaceView|TextureView|VideoView)$')

class JavaFile:
    def __init__(self, path):
        self.path = path
        self.src = strip_comments(open(path, encoding='utf-8', errors='replace').read())
        pkg = re.search(r'^\s*package\s+([\w.]+)\s*;', self.src, re.M)
        self.pkg = pkg.group(1) if pkg else ''
        self.imports = {}
        for m in re.finditer(r'^\s*import\s+([\w.]+)\s*;', self.src, re.M):
            self.imports[m.group(1).split('.')[-1]] = m.group(1)
        self.cls = os.path.basename(path)[:-5]
        ext = re.search(r'\bclass\s+' + re.escape(self.cls) + r'\b[^{]*?\bextends\s+([\w.]+)', self.src)
        self.extends = ext.group(1) if ext else None
        self.refs = [(m.group(1), m.group(2)) for m in REF.finditer(self.src)]

    def fqn(self, simple):
        simple = re.sub(r'<.*', '', simple).strip()
        if '.' in simple and simple.split('.')[0][0].islower():
            return simple
        head = simple.split('.')[0]
        rest = simple[len(head):].replace('.', '$')
        if head in self.imports:
            return self.imports[head] + rest
        same = os.path.join(os.path.dirname(self.path), head + '.java')
        if os.path.exists(same):
            return self.pkg + '.' + head + rest
        return simple  # android.* simple names or unknown

    def field_type(self, name):
        m = re.search(r'([\w.]+(?:<[^;=()]*>)?)\s+' + re.escape(name) + r'\s*[;=,)]', self.src)
        if m and m.group(1) not in ('return', 'new', 'else', 'this', 'final'):
            return m.group(1)
        return None

    def id_types(self):
        t = {}
        s = self.src
        for m in re.finditer(r'@(?:Bind|BindView|InjectView)\(\s*R\.id\.(\w+)\s*\)\s*(?:@\w+\s*)*(?:(?:public|protected|private|static|final)\s+)*([\w.]+)(?:<[^>]*>)?\s+\w+\s*;', s):
            t.setdefault(m.group(1), m.group(2))
        for m in re.finditer(r'\(\s*((?:[a-z]\w*\.)*[A-Z][\w.]*)\s*\)\s*(?:[\w.]+(?:\([^()]*\))?\s*\.\s*)*findViewById\(\s*R\.id\.(\w+)\s*\)', s):
            t.setdefault(m.group(2), m.group(1))
        for m in re.finditer(r'\b((?:[a-z]\w*\.)*[A-Z][\w.]*)(?:<[^>]*>)?\s+\w+\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?(?:[\w.]+(?:\([^()]*\))?\s*\.\s*)*findViewById\(\s*R\.id\.(\w+)\s*\)', s):
            t.setdefault(m.group(2), m.group(1))
        for m in re.finditer(r'(?<![\w.])(\w+)\s*=\s*(?:[\w.]+(?:\([^()]*\))?\s*\.\s*)*findViewById\(\s*R\.id\.(\w+)\s*\)', s):
            if m.group(2) not in t:
                ft = self.field_type(m.group(1))
                if ft:
                    t[m.group(2)] = ft
        for m in re.finditer(r'\.(?:replace|add)\(\s*R\.id\.(\w+)\s*,', s):
            t[m.group(1)] = 'FrameLayout'
        return t

    def root_types(self):
        t = {}
        for m in re.finditer(r'\(\s*([A-Z][\w.]*)\s*\)\s*(?:[\w.]+(?:\([^()]*\))?\s*\.\s*)*inflate\(\s*R\.layout\.(\w+)', self.src):
            t.setdefault(m.group(2), m.group(1))
        for m in re.finditer(r'ArrayAdapter[^;]*?R\.layout\.(\w+)', self.src):
            t.setdefault(m.group(1), 'TextView')
        return t

def xml_tag(jf, typ):
    if typ is None:
        return 'TextView'
    typ = re.sub(r'<.*', '', typ)
    simple = typ.split('.')[-1]
    full = jf.fqn(typ)
    if full.startswith(ANDROID_PKGS) or '.' not in full:
        return ABSTRACT.get(simple, simple)
    if '$' in full:
        return 'view class="%s"' % full
    return PROJECT_ABSTRACT.get(full, full)

def hue_color(name, light=True):
    h = int(hashlib.md5(name.encode()).hexdigest()[:4], 16) / 65535.0
    r, g, b = colorsys.hls_to_rgb(h, 0.82 if light else 0.38, 0.55)
    return '%02X%02X%02X' % (int(r * 255), int(g * 255), int(b * 255))

STATE = re.compile(r'(_|^)(press(ed)?|select(ed)?|sel|checked|on|focus(ed)?|active|down|light|hl|h)$|_(p|s)$')

def words(name):
    n = re.sub(r'^(toktv|tok)_', '', name)
    w = re.sub(r'([a-z])([A-Z])', r'\1 \2', n).replace('_', ' ').strip()
    return (w[:1].upper() + w[1:]) if w else name

def main(dry=False):
    files = [JavaFile(p) for p in java_files()]
    by_cls = {}
    for jf in files:
        by_cls.setdefault(jf.cls, []).append(jf)
    defined = defined_resources()
    refs = {}
    for jf in files:
        for t, n in jf.refs:
            refs.setdefault((t, n), set()).add(jf)
    missing = {k: v for k, v in refs.items() if k not in defined}

    # ids a class reads without binding a layout of its own go into its subclasses' layouts
    def ancestors(jf, depth=0):
        out = []
        if jf.extends and depth < 6:
            for p in by_cls.get(jf.extends.split('.')[-1], []):
                out.append(p)
                out += ancestors(p, depth + 1)
        return out
    own_layouts = {jf: [n for t, n in jf.refs if t == 'layout'] for jf in files}

    layouts = {}  # name -> {'ids': {id: tag}, 'root': tag}
    for (t, n), users in sorted(missing.items()):
        if t != 'layout':
            continue
        ids, root = {}, None
        for jf in sorted(users, key=lambda j: j.path):
            srcs = [a for a in reversed(ancestors(jf))] + [jf]
            for s in srcs:
                own = s is jf or not own_layouts[s]
                direct = set(re.findall(r'(?<![\w.])(?:this\.)?findViewById\(\s*R\.id\.(\w+)', s.src))
                types = s.id_types()
                hosted = set()
                if (s.extends or '').endswith('Fragment') and 'getChildFragmentManager' not in s.src:
                    hosted = set(i for i, v in types.items() if v == 'FrameLayout' and re.search(r'\.(?:replace|add)\(\s*R\.id\.' + i + r'\b', s.src))
                for typ, i in s.refs:
                    if i in hosted or (not own and i not in direct):
                        continue
                    if typ == 'id' and i not in ids:
                        ids[i] = xml_tag(s, types.get(i))
                    elif typ == 'id' and ids[i] == 'TextView' and types.get(i):
                        ids[i] = xml_tag(s, types.get(i))
            rt = jf.root_types().get(n)
            if rt:
                root = xml_tag(jf, rt)
        item = bool(re.search(r'item|adapter|adpter|cell', n)) or any(re.search(r'Adapter|Holder|Cell|Item', u.cls) for u in users)
        layouts[n] = {'ids': ids, 'root': root, 'item': item}

    out_files = {}
    ids_in_layouts = set()
    for n, spec in layouts.items():
        out_files['layout/%s.xml' % n] = layout_xml(n, spec)
        ids_in_layouts |= set(spec['ids'])
        if spec['root'] and spec['root'].split('.')[-1] in LEAF and spec['ids']:
            ids_in_layouts -= set(list(spec['ids'])[1:])

    values = {'ids': [], 'strings_app': [], 'strings_toktv': [], 'colors': [], 'dimens': [], 'integers': [], 'bools': [],
              'arrays': [], 'styles_ref': [], 'attrs': []}
    styleables = {}
    def tok(users):
        return any('/tv/tok/' in u.path for u in users)
    for (t, n), users in sorted(missing.items(), key=lambda kv: kv[0]):
        if t == 'id':
            if n not in ids_in_layouts:
                values['ids'].append('    <item name="%s" type="id" />' % n)
        elif t == 'string':
            args = max(format_args(u.src, n) for u in users)
            text = words(n)
            if args:
                text += ': ' + ' '.join('%%%d$s' % (i + 1) for i in range(args))
            text = text.replace("'", "\\'")
            values['strings_toktv' if tok(users) else 'strings_app'].append('    <string name="%s">%s</string>' % (n, text))
        elif t == 'color':
            values['colors'].append('    <color name="%s">#%s</color>' % (n, named_color(n)))
        elif t == 'dimen':
            values['dimens'].append('    <dimen name="%s">%s</dimen>' % (n, dimen_value(n)))
        elif t == 'integer':
            values['integers'].append('    <integer name="%s">%d</integer>' % (n, integer_value(n)))
        elif t == 'bool':
            values['bools'].append('    <bool name="%s">false</bool>' % n)
        elif t == 'array':
            values['arrays'].append('    <string-array name="%s">\n        <item>%s</item>\n    </string-array>' % (n, words(n)))
        elif t == 'style':
            parent = ''
            if 'ialog' in n:
                parent = ' parent="Theme.AppCompat.Light.Dialog"'
            elif 'nim' in n:
                parent = ' parent="@android:style/Animation"'
            values['styles_ref'].append('    <style name="%s"%s />' % (n, parent))
        elif t == 'attr':
            values['attrs'].append('    <attr name="%s" format="reference|color|dimension|string|integer|boolean" />' % n)
        elif t == 'styleable':
            users_src = ' '.join(u.src for u in users)
            m = [s for s in by_prefix_styleable(n, refs)]
            base = m[0] if m else n
            styleables.setdefault(base, {})
            if n != base:
                attr = n[len(base) + 1:]
                g = re.search(r'\.get(\w+)\(\s*R\.styleable\.' + n + r'\b', users_src)
                styleables[base][attr] = attr_format(g.group(1) if g else '')
        elif t in ('drawable', 'mipmap'):
            out_files['%s/%s.png' % (t, n)] = ('png', hue_color(n, not STATE.search(n)))
        elif t == 'raw':
            out_files['raw/%s.wav' % n] = ('wav',)
        elif t == 'anim':
            out_files['anim/%s.xml' % n] = anim_xml(n)
        elif t == 'layout':
            pass
        elif t in ('xml', 'menu'):
            out_files['%s/%s.xml' % (t, n)] = '<?xml version="1.0" encoding="utf-8"?>\n<PreferenceScreen xmlns:android="http://schemas.android.com/apk/res/android" />\n' if t == 'xml' else '<?xml version="1.0" encoding="utf-8"?>\n<menu xmlns:android="http://schemas.android.com/apk/res/android" />\n'
        else:
            print('unhandled resource type', t, n)
    for base, attrs in sorted(styleables.items()):
        lines = ['    <declare-styleable name="%s">' % base]
        for a, fmt in sorted(attrs.items()):
            if ('attr', a) in defined or fmt is None:
                lines.append('        <attr name="%s" />' % a)
            else:
                lines.append('        <attr name="%s" format="%s" />' % (a, fmt))
        lines.append('    </declare-styleable>')
        values['attrs'].append('\n'.join(lines))
    for k, v in values.items():
        if v:
            out_files['values/%s.xml' % k] = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(v) + '\n</resources>\n'

    if dry:
        for k in sorted(out_files):
            print(k)
        return
    for old in generated - set(out_files):
        p = os.path.join(RES, old)
        if os.path.exists(p):
            os.remove(p)
    for rel, content in out_files.items():
        p = os.path.join(RES, rel)
        if os.path.exists(p) and rel not in generated:
            sys.exit('would overwrite the hand-written ' + rel)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        if isinstance(content, tuple):
            if content[0] == 'png':
                png(p, content[1])
            else:
                open(p, 'wb').write(silent_wav())
        else:
            open(p, 'w', encoding='utf-8').write(content)
    open(GENLIST, 'w').write('\n'.join(sorted(out_files)) + '\n')
    print('generated %d files' % len(out_files))

def by_prefix_styleable(n, refs):
    bases = [b for (t, b) in refs if t == 'styleable' and n.startswith(b + '_')]
    return sorted(bases, key=len, reverse=True)

def attr_format(getter):
    g = getter.lower()
    if 'color' in g: return 'color|reference'
    if 'dimension' in g or 'layoutdimension' in g: return 'dimension'
    if 'boolean' in g: return 'boolean'
    if g in ('int', 'integer'): return 'integer'
    if 'float' in g: return 'float'
    if 'string' in g or 'text' in g: return 'string'
    if 'resourceid' in g or 'drawable' in g: return 'reference'
    return 'reference|string|integer|dimension|color|boolean'

def format_args(src, name):
    best = 0
    for m in re.finditer(r'R\.string\.' + name + r'\b\s*([,)])', src):
        if m.group(1) == ')':
            # String.format(getString(R.string.x), a, b)
            pre = src[max(0, m.start() - 80):m.start()]
            if re.search(r'String\.format\(\s*(?:\w+\s*,\s*)?[\w.()]*get(?:String|Text)\($', pre.replace(' ', '')) or re.search(r'format\([^()]*get(?:String|Text)\($', pre):
                best = max(best, count_args(src, m.end()) )
            continue
        if re.search(r'get(?:String|Text|QuantityString)\(\s*$', src[max(0, m.start() - 40):m.start()]):
            best = max(best, count_args(src, m.end(), 1))
    return best

def count_args(src, pos, depth=0):
    """Counts the top-level commas until the call that holds pos closes."""
    n, level, i = 0, depth, pos
    started = depth == 1
    # when depth==0 we are just after the inner call's ')': continue in the outer call
    level = 1
    while i < len(src) and level > 0:
        c = src[i]
        if c in '([{':
            level += 1
        elif c in ')]}':
            level -= 1
        elif c == ',' and level == 1:
            n += 1
        elif c == '"':
            j = src.find('"', i + 1)
            while j > 0 and src[j - 1] == '\\':
                j = src.find('"', j + 1)
            i = j if j > 0 else i
        i += 1
    return n + (1 if started else 0)

def named_color(n):
    l = n.lower()
    for k, v in (('transparent', '00000000'), ('white', 'FFFFFF'), ('black', '000000'), ('red', 'C8102E'), ('gray', '9E9E9E'),
                 ('grey', '9E9E9E'), ('blue', '1D4E9E'), ('green', '2E7D32'), ('yellow', 'F9A825'), ('orange', 'EF6C00')):
        if k in l:
            return ('FF' if len(v) == 6 else '') + v
    return 'FF' + hue_color(n, False)

def dimen_value(n):
    m = re.search(r'(\d+)', n)
    unit = 'sp' if re.search(r'text|font|sp', n, re.I) else 'dp'
    return '%s%s' % (m.group(1) if m else ('14' if unit == 'sp' else '8'), unit)

def integer_value(n):
    if re.search(r'duration|timeout|_ms$|delay', n):
        return 3000
    if re.search(r'side|size', n):
        return 256
    return 1

def anim_xml(n):
    out = re.search(r'out|exit|hide|dismiss|close', n)
    return ('<?xml version="1.0" encoding="utf-8"?>\n<alpha xmlns:android="http://schemas.android.com/apk/res/android"\n'
            '    android:duration="300"\n    android:fromAlpha="%s"\n    android:toAlpha="%s" />\n') % (('1.0', '0.0') if out else ('0.0', '1.0'))

def silent_wav():
    rate, n = 8000, 800
    data = b'\x80' * n
    return b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8) + b'data' + struct.pack('<I', n) + data

def layout_xml(name, spec):
    ns = 'xmlns:android="http://schemas.android.com/apk/res/android"'
    ids = spec['ids']
    root = spec['root']
    def open_tag(tag):
        return '<' + tag
    def close_name(tag):
        return 'view' if tag.startswith('view class') else tag
    if root and root.split('.')[-1] in LEAF:
        first = next(iter(ids), None)
        extra = ' android:id="@+id/%s"' % first if first else ''
        text = '\n    android:text="%s"' % words(first or name) if 'Text' in root or 'Button' in root else ''
        return '<?xml version="1.0" encoding="utf-8"?>\n%s %s%s\n    android:layout_width="match_parent"\n    android:layout_height="wrap_content"%s />\n' % (open_tag(root), ns, extra, text)
    root_tag = root or 'LinearLayout'
    orient = '\n    android:orientation="vertical"' if root_tag.endswith('LinearLayout') else ''
    if any(t.endswith('RecyclerView') for t in ids.values()):
        ns += '\n    xmlns:app="http://schemas.android.com/apk/res-auto"'
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             '%s %s\n    android:layout_width="match_parent"\n    android:layout_height="%s"%s>' % (open_tag(root_tag), ns, 'wrap_content' if spec.get('item') else 'match_parent', orient)]
    for i, tag in ids.items():
        tall = TALL.search(tag.split('"')[0] if not tag.startswith('view') else tag.rstrip('"'))
        h = '0dp' if tall and root_tag.endswith('LinearLayout') else ('match_parent' if tall else 'wrap_content')
        attrs = ['android:id="@+id/%s"' % i, 'android:layout_width="match_parent"', 'android:layout_height="%s"' % h]
        if tall and root_tag.endswith('LinearLayout') and not spec.get('item'):
            attrs.append('android:layout_weight="1"')
        elif tall and spec.get('item'):
            attrs[2] = 'android:layout_height="wrap_content"'
        if tag.endswith('RecyclerView'):
            attrs.append('app:layoutManager="android.support.v7.widget.LinearLayoutManager"')
        simple = tag.split('.')[-1].split('"')[0]
        if simple in ('TextView', 'Button', 'CheckBox', 'RadioButton', 'CheckedTextView', 'ToggleButton') or (simple.endswith('TextView') or simple.endswith('Button')) and not simple.startswith('Image'):
            attrs.append('android:text="%s"' % words(i))
        if simple == 'EditText' or simple.endswith('EditText'):
            attrs.append('android:hint="%s"' % words(i))
        if simple in ('ImageView', 'ImageButton') or simple.endswith('ImageView'):
            attrs.append('android:minHeight="48dp"')
        lines.append('    %s\n        %s />' % (open_tag(tag), '\n        '.join(attrs)))
    lines.append('</%s>' % close_name(root_tag))
    return '\n'.join(lines) + '\n'

if __name__ == '__main__':
    main('--dry' in sys.argv)
