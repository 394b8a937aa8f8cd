#!/usr/bin/env python3
"""Readies the Maven build: installs aapt, puts the androidx AARs' classes on the class paths and
links their resources with the app's into target/app.apk, with their R classes, for Robolectric."""
import glob, os, re, shutil, subprocess, tempfile, zipfile

M2 = os.path.expanduser("~/.m2/repository")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
HANDLER = """<component-set><components><component>
<role>org.apache.maven.artifact.handler.ArtifactHandler</role><role-hint>aar</role-hint>
<implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>
<configuration><type>aar</type><extension>jar</extension><language>java</language>
<addedToClasspath>true</addedToClasspath></configuration></component></components></component-set>"""
POM = """<project><modelVersion>4.0.0</modelVersion><groupId>{g}</groupId><artifactId>{a}</artifactId>
<version>1</version><packaging>{p}</packaging>{deps}</project>"""
ARTIFACT = re.compile(r"([\w.\-]+):([\w.\-]+):(?:jar|aar):([\w.\-]+)")


def mvn(*args, cwd="."):
  return subprocess.run(["mvn", "-B", *args], cwd=cwd, capture_output=True, text=True).stdout


def path(g, a, v, ext):
  return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"


def install_aapt():
  if shutil.which("aapt") and os.path.exists(FRAMEWORK):
    return
  apt = ["apt-get", "install", "-y", "aapt", "android-framework-res"]
  if subprocess.run(apt).returncode:
    subprocess.run(["apt-get", "update"], check=True)
    subprocess.run(apt, check=True)


def install_handler():
  jar = path("local.noteboat", "aar-handler", "1", "jar")
  os.makedirs(os.path.dirname(jar), exist_ok=True)
  with zipfile.ZipFile(jar, "w") as z:
    z.writestr("META-INF/plexus/components.xml", HANDLER)
  with open(jar[:-3] + "pom", "w") as f:
    f.write(POM.format(g="local.noteboat", a="aar-handler", p="jar", deps=""))


def fetch_aar_classes():
  """Each AAR that resolves to no jar is fetched as .aar and its classes.jar saved as that jar."""
  for _ in range(10):
    out = mvn("dependency:resolve")
    missing = {m for line in out.splitlines() if "could not be resolved" in line
               for m in ARTIFACT.findall(line.split("could not be resolved")[1])}
    if not missing:
      return
    deps = "".join(
      f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type>"
      "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
      for g, a, v in missing)
    with tempfile.TemporaryDirectory() as tmp:
      with open(f"{tmp}/pom.xml", "w") as f:
        f.write(POM.format(g="local.noteboat", a="aars", p="pom", deps=f"<dependencies>{deps}</dependencies>"))
      mvn("dependency:resolve", cwd=tmp)
    for g, a, v in missing:
      with zipfile.ZipFile(path(g, a, v, "aar")) as z, open(path(g, a, v, "jar"), "wb") as f:
        f.write(z.read("classes.jar"))
  raise SystemExit("dependencies do not resolve:\n" + out)


def link_resources():
  """aapt links every AAR's res/ with the manifest; R.java of each package goes into test-classes."""
  shutil.rmtree("target/aar-res", ignore_errors=True)
  args, packages = [], []
  for g, a, v in set(ARTIFACT.findall(mvn("dependency:list"))):
    aar = path(g, a, v, "aar")
    if not os.path.exists(aar):
      continue
    res = f"target/aar-res/{g}.{a}"
    with zipfile.ZipFile(aar) as z:
      names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
      if not names:
        continue
      z.extractall(res, names)
      packages.append(re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1))
    for values in glob.glob(f"{res}/res/values*/*.xml"):
      with open(values) as f:
        text = f.read()
      text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
      text = "\n".join(l for l in text.splitlines() if "android:lStar" not in l)
      with open(values, "w") as f:
        f.write(text)
    args += ["-S", f"{res}/res"]
  os.makedirs("target/gen", exist_ok=True)
  subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
                  "-I", FRAMEWORK, *args, "--extra-packages", ":".join(packages), "-J", "target/gen",
                  "-F", "target/app.apk"], check=True)
  subprocess.run(["javac", "-nowarn", "-d", "target/test-classes",
                  *glob.glob("target/gen/**/R.java", recursive=True)], check=True)
  os.makedirs("target/test-classes/com/android/tools", exist_ok=True)
  with open("target/test-classes/com/android/tools/test_config.properties", "w") as f:
    f.write("android_resource_apk=target/app.apk\nandroid_merged_manifest=src/main/AndroidManifest.xml\n")


os.chdir(os.path.dirname(os.path.abspath(__file__)))
install_aapt()
install_handler()
fetch_aar_classes()
link_resources()
