#!/usr/bin/env python3
"""Builds R, the resource package and the stand-in update APK with Debian's aapt; Maven runs it in
generate-sources.

The AARs unpacked under target/aars/ get their res/ copied to target/aar-res/ with what aapt v1 and
API 29's framework-res.apk cannot read rewritten: `<id name=..>` tags, android: attributes and
references that API 29 does not publish. aapt then writes R.java for the app and, with the same ids,
for every AAR package that has resources (their classes.jar hold no R), target/resources.ap_, and
com/android/tools/test_config.properties, through which Robolectric loads them.
"""
import glob, os, re, shutil, subprocess

T = os.path.abspath('target')
FW = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.abspath('src/main/AndroidManifest.xml')

dump = subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True).stdout
public = set(re.findall(r' android:(\w+/[\w.]+): flags=0x40000000', dump))


def android_ref(m):
    sign, kind, name = m.group(1), m.group(2) or 'attr', m.group(3)
    if f'{kind}/{name.replace(".", "_")}' in public:
        return m.group(0)
    if sign == '?':
        return '@null'
    return {'dimen': '0dp', 'color': '@android:color/transparent'}.get(kind, '@null')


def fix(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<item name="android:(\w+)"[^>]*/>|<item name="android:(\w+)"[^>]*>.*?</item>',
                  lambda m: m.group(0) if 'attr/' + (m.group(1) or m.group(2)) in public else '', text, flags=re.S)
    text = re.sub(r'<attr name="android:(\w+)"\s*/>',
                  lambda m: m.group(0) if 'attr/' + m.group(1) in public else '', text)
    text = re.sub(r'\sandroid:(\w+)="[^"]*"', lambda m: m.group(0) if 'attr/' + m.group(1) in public else '', text)
    text = re.sub(r'([@?])android:(?:(\w+)/)?([\w.]+)', android_ref, text)
    return text.replace('parent="@null"', 'parent=""')


res_dirs, packages = [os.path.abspath('src/main/res')], []
for aar in sorted(glob.glob(f'{T}/aars/*/')):
    name = os.path.basename(aar.rstrip('/'))
    if os.path.isdir(aar + 'res') and os.listdir(aar + 'res'):
        out = f'{T}/aar-res/{name}'
        shutil.rmtree(out, ignore_errors=True)
        shutil.copytree(aar + 'res', out)
        for f in glob.glob(out + '/**/*.xml', recursive=True):
            with open(f, encoding='utf-8') as fh:
                text = fh.read()
            with open(f, 'w', encoding='utf-8') as fh:
                fh.write(fix(text))
        res_dirs.append(out)
    if os.path.exists(aar + 'R.txt') and os.path.getsize(aar + 'R.txt') > 0:
        pkg = re.search(r'package="([^"]+)"', open(aar + 'AndroidManifest.xml').read()).group(1)
        packages.append(pkg)

os.makedirs(f'{T}/assets', exist_ok=True)
cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST, '-I', FW]
for d in res_dirs:
    cmd += ['-S', d]
subprocess.run(cmd + ['-m', '-J', f'{T}/src-main', '-F', f'{T}/resources.ap_',
                      '--extra-packages', ':'.join(sorted(set(packages)))], check=True)

# The update that stubs/StandInServer serves: this app's manifest at a higher version, signed (v2)
# with the stand-in key of stubs/update-signing.p12.
updates = f'{T}/stand-in/updates/download/apps/wetterappro'
os.makedirs(updates, exist_ok=True)
subprocess.run(cmd + ['--replace-version', '--version-code', '16', '--version-name', '1.6',
                      '-F', f'{T}/stand-in/unsigned.apk'], check=True)
subprocess.run(['apksigner', 'sign', '--ks', 'stubs/update-signing.p12', '--ks-pass', 'pass:standin',
                '--v4-signing-enabled', 'false', '--out', f'{updates}/WetterAppPro.apk',
                f'{T}/stand-in/unsigned.apk'], check=True)

config = f'{T}/test-classes/com/android/tools'
os.makedirs(config, exist_ok=True)
with open(config + '/test_config.properties', 'w') as fh:
    fh.write(f'android_merged_manifest={MANIFEST}\nandroid_merged_assets={T}/assets\n'
             f'android_resource_apk={T}/resources.ap_\nandroid_custom_package=de.renvilio.wetterapppro\n')
