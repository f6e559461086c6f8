/*
 * Turns the downloaded AARs into what javac and Robolectric need, in one pass whose order matters.
 * The AARs are ranked first, then each one is unpacked while the aapt command line and the list of
 * library packages grow together. aapt runs only once every rewritten res folder and the framework
 * APK exist. compileLibraryR must follow aapt because it reads, then deletes, the R.java files
 * aapt wrote, and the test config is written last, so a failed aapt leaves no new config behind.
 * Each run clears the unpack and gen folders, but CLASSES_DIR keeps what earlier runs put there.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin in generate-sources (Java 11+ single-file program).
 *  1. unzips every *.aar of AAR_DIR into OUT/aar/NAME, and the classes of its classes.jar
 *     and libs/*.jar into CLASSES_DIR (so javac and surefire see them: the output folder is on both class paths);
 *  2. rewrites each AAR's res/ so that aapt v1 accepts it (see fixXml);
 *  3. makes OUT/android-framework.apk from the framework resources (AndroidManifest.xml + resources.arsc)
 *     unpacked from an android-all jar into FW_DIR;
 *  4. runs aapt package: R.java for the app package and every library package with resources,
 *     and the resource APK OUT/resources.ap_;
 *  5. compiles the libraries' R classes into CLASSES_DIR (only when they changed), leaving the app's R to javac;
 *  6. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
 * usage: java AndroidRes.java AAR_DIR FW_DIR MANIFEST APP_RES OUT CLASSES_DIR GEN_DIR TEST_RES_DIR [FIRST_AARS [CLASSES_ONLY]]
 *   FIRST_AARS: comma list of artifactIds whose res/ comes first after the app's (aapt: first -S wins)
 *   CLASSES_ONLY: regex on AAR file names (artifactId-version) whose res/ is left out; their package still gets an R
 *                 (e.g. ".*-28\\.0\\.0" for the old support library, whose attrs clash with AndroidX's)
 */
public class AndroidRes {
    public static void main(String[] a) throws Exception {
        Path aarDir = Paths.get(a[0]), fwJar = Paths.get(a[1]), manifest = Paths.get(a[2]), appRes = Paths.get(a[3]);
        Path out = Paths.get(a[4]), classes = Paths.get(a[5]), gen = Paths.get(a[6]), testRes = Paths.get(a[7]);
        // With no FIRST_AARS, or an empty one, the list is empty, so rank gives every AAR the same
        // rank and the order falls back to the path alone.
        List<String> first = a.length > 8 && !a[8].isEmpty() ? Arrays.asList(a[8].split(",")) : List.of();
        // The empty negative lookahead never matches, so without CLASSES_ONLY every AAR's res/ is
        // used.
        String classesOnly = a.length > 9 && !a[9].isEmpty() ? a[9] : "(?!)";   // AARs whose res/ is left out

        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // The sort order becomes the order of the -S folders after the app's own, so it
            // decides which library wins a clash; with first = [core, appcompat], core-1.9.0.aar
            // ranks 0, appcompat-1.6.1.aar ranks 1, and every other AAR ranks 2, ordered by path.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted(Comparator
                .comparingInt((Path p) -> rank(first, p.getFileName().toString()))
                .thenComparing(Path::toString)).collect(Collectors.toList());
        }
        // Clearing both folders keeps res folders and R.java files of a dependency dropped since
        // the last run out of this aapt run and javac's.
        deleteTree(out.resolve("aar")); deleteTree(gen);
        Files.createDirectories(classes); Files.createDirectories(gen);
        // -f lets aapt overwrite its outputs, -m makes package folders for R.java under -J, and
        // --auto-add-overlay lets a resource that only a later -S folder defines be added rather
        // than rejected.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "-M", manifest.toString(), "-S", appRes.toString()));
        List<String> pkgs = new ArrayList<>();
        for (Path aar : aars) {
            // For example appcompat-1.6.1.aar becomes appcompat-1.6.1, the name that the
            // CLASSES_ONLY regex must match in full.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = out.resolve("aar").resolve(name);
            unzip(aar, dir, e -> true);
            // Only class files outside META-INF are copied, and with REPLACE_EXISTING a class met
            // again in a later jar or a later AAR overwrites the earlier copy.
            for (Path jar : jarsOf(dir)) unzip(jar, classes, e -> e.endsWith(".class") && !e.startsWith("META-INF/"));
            Path res = dir.resolve("res");
            // A res/ holding no regular file at all is skipped, as is one excluded by
            // CLASSES_ONLY, but the R.txt check below still gives such a library an R class.
            if (Files.isDirectory(res) && hasFiles(res) && !name.matches(classesOnly)) {
                Path fixed = dir.resolve("res-aapt1");
                fixResDir(res, fixed);
                cmd.add("-S"); cmd.add(fixed.toString());
            }
            Path rtxt = dir.resolve("R.txt");
            // Libraries without an R.txt, or with an empty one, get no R; the package comes from
            // the AAR's own manifest and may repeat across AARs.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) pkgs.add(packageOf(dir.resolve("AndroidManifest.xml")));
        }
        Path fwApk = out.resolve("android-framework.apk");
        // Built before aapt runs because the -I option below points at it.
        makeFrameworkApk(fwJar, fwApk);
        Path apk = out.resolve("resources.ap_");
        cmd.addAll(List.of("-I", fwApk.toString(), "-J", gen.toString(), "-F", apk.toString()));
        // The LinkedHashSet drops repeated packages but keeps the first-seen order; aapt writes an
        // R.java, with the same ids, into each listed package.
        if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", new LinkedHashSet<>(pkgs))); }
        // inheritIO puts aapt's messages in the build log; on a nonzero code the program exits
        // with that code before any R is compiled or the config is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) { System.err.println("aapt failed (" + rc + "): " + String.join(" ", cmd)); System.exit(rc); }

        // The app's package is passed so that its own R.java is left for javac.
        compileLibraryR(gen, packageOf(manifest), classes, out.resolve("library-r.sha256"));

        Path cfg = testRes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        // Absolute paths keep the config valid whatever folder the tests run from.
        props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_custom_package", packageOf(manifest));
        try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, "written by tools/AndroidRes.java"); }
        System.out.println("AndroidRes: " + aars.size() + " AARs, R for " + (pkgs.size() + 1) + " packages, " + apk);
    }

    /**
     * The libraries' R classes are most of the generated source (tens of MB): compile them here, only when they changed,
     * and leave just the app's R to javac's normal run.
     */
    static void compileLibraryR(Path gen, String appPackage, Path classes, Path hashFile) throws Exception {
        // For a package com.example.app this is GEN/com/example/app/R.java, the only R.java that
        // survives this method.
        Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        List<Path> libs;
        try (Stream<Path> s = Files.walk(gen)) {
            // Sorting gives the digest below a fixed input order, so the same files always give
            // the same hash.
            libs = s.filter(p -> p.getFileName().toString().equals("R.java") && !p.equals(appR)).sorted().collect(Collectors.toList());
        }
        java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
        // Each file's relative path is hashed along with its bytes, so moving an R class to
        // another package changes the hash even when the content does not.
        for (Path f : libs) { md.update(gen.relativize(f).toString().getBytes(StandardCharsets.UTF_8)); md.update(Files.readAllBytes(f)); }
        String hash = HexFormat.of().formatHex(md.digest());
        // javac runs when the hash file is missing or differs; the hash is written only after
        // javac succeeds, so a failed compile is retried on the next run.
        if (!(Files.exists(hashFile) && read(hashFile).equals(hash))) {
            List<String> args = new ArrayList<>(List.of("-nowarn", "--release", "17", "-d", classes.toString()));
            for (Path f : libs) args.add(f.toString());
            // Null streams make the compiler use the standard ones; a nonzero code means errors,
            // and then the hash is not stored.
            int rc = javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0]));
            if (rc != 0) throw new IllegalStateException("javac failed on the libraries' R classes");
            Files.write(hashFile, hash.getBytes(StandardCharsets.UTF_8));
        }
        // The library sources are deleted even when compiling was skipped, so javac's normal run
        // only sees the app's R; the classes from an earlier run stay in CLASSES_DIR.
        for (Path f : libs) Files.delete(f);
    }

    static int rank(List<String> first, String file) {
        // The name must be followed by a dash and a digit: "core" ranks core-1.9.0.aar but not
        // core-ktx-1.9.0.aar; a file matching no entry ranks after all of them.
        for (int i = 0; i < first.size(); i++) if (file.matches(Pattern.quote(first.get(i)) + "-\\d.*")) return i;
        return first.size();
    }

    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> r = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) r.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(r::add); }
        return r;
    }

    static String packageOf(Path manifest) throws IOException {
        // A plain text match on the manifest: the first package="..." attribute wins, and a
        // manifest without one stops the build.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(read(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /** fw: a folder holding AndroidManifest.xml and resources.arsc unpacked from an android-all jar. */
    static void makeFrameworkApk(Path fw, Path apk) throws IOException {
        Files.createDirectories(apk.getParent());
        try (ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(apk))) {
            // The APK holds just these two entries, which is all aapt needs from an -I package; a
            // missing file in fw makes Files.copy fail.
            for (String n : List.of("AndroidManifest.xml", "resources.arsc")) {
                zo.putNextEntry(new ZipEntry(n));
                Files.copy(fw.resolve(n), zo);
                zo.closeEntry();
            }
        }
    }

    interface NameFilter { boolean ok(String name); }

    static void unzip(Path zip, Path dest, NameFilter f) throws IOException {
        try (ZipInputStream zi = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = zi.getNextEntry()) != null; ) {
                // Directory entries are skipped because createDirectories below makes each file's
                // parents.
                if (e.isDirectory() || !f.ok(e.getName())) continue;
                Path t = dest.resolve(e.getName()).normalize();
                // A name such as ../x, which after normalizing points outside dest, stops the
                // unzip with an IOException rather than writing there.
                if (!t.startsWith(dest)) throw new IOException("bad entry " + e.getName());
                Files.createDirectories(t.getParent());
                Files.copy(zi, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static boolean hasFiles(Path d) throws IOException {
        // True when any regular file lies at any depth, so a res/ with only empty subfolders
        // counts as empty.
        try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        // Reverse order puts every path after its children (a/b sorts before a), so files are
        // deleted before the folders holding them.
        try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
    }

    // ---- aapt v1 compatibility rewrites of AAR resources (written by aapt2-era tooling) ----
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    /**
     * Matches both the self-closing form and an empty open-and-close pair.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * Only a plain number ending in % or %p matches, as in 30% or 50%p; other dimens stay as they
     * are.
     */
    static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
    static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    static void fixResDir(Path in, Path out) throws IOException {
        // The rewritten folder is rebuilt from scratch, so files removed from res/ do not linger
        // in it.
        deleteTree(out);
        List<Path> files;
        try (Stream<Path> s = Files.walk(in)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        // First pass: macros are gathered from every values* XML file before any file is
        // rewritten, so a reference resolves wherever its macro is defined; a name defined twice
        // keeps the last one the walk met.
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values") || !f.toString().endsWith(".xml")) continue;
            Matcher m = MACRO.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            Path dst = out.resolve(in.relativize(f).toString());
            Files.createDirectories(dst.getParent());
            // Non-XML files such as images are copied byte for byte.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, dst, StandardCopyOption.REPLACE_EXISTING); continue; }
            // The parent folder's name lets fixXml tell layouts apart, e.g. layout-land starts
            // with layout.
            String t = fixXml(read(f), macros, dst.getParent().getFileName().toString());
            Files.write(dst, t.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String fixXml(String t, Map<String, String> macros, String folder) {
        t = MACRO.matcher(t).replaceAll("");                                              // <macro> is aapt2-only
        t = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");              // <id name=".."/>
        t = DIMEN_FRACTION.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>"); // <dimen>30%</dimen>
        // Only attr tags naming an android: attribute lose format=: <attr name="android:textColor"
        // format="color"/> becomes <attr name="android:textColor"/>, while the library's own attrs
        // keep theirs.
        t = replaceAll(ATTR_TAG, t, tag -> tag.contains("name=\"android:")                 // format= on android: attrs
            ? tag.replaceAll("\\s+format=\"[^\"]*\"", "") : tag);
        // Each pass expands one level, so a macro whose value is another @macro/ reference is
        // resolved too; chains deeper than ten passes are left as they are, and an unknown name
        // stops the build.
        for (int i = 0; i < 10 && t.contains("@macro/"); i++)
            t = replaceAll(MACRO_REF, t, ref -> {
                String v = macros.get(ref.substring("@macro/".length()));
                if (v == null) throw new IllegalStateException("unknown " + ref);
                return v;
            });
        // Only attribute values that begin with @id/ are turned into @+id/, so an id that a layout
        // references before declaring it gets created.
        if (folder.startsWith("layout")) t = t.replace("=\"@id/", "=\"@+id/");           // forward id references
        return t;
    }

    interface Fn { String apply(String s); }

    static String replaceAll(Pattern p, String t, Fn fn) {
        Matcher m = p.matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(fn.apply(m.group())));
        m.appendTail(sb);
        return sb.toString();
    }

    static String read(Path f) throws IOException { return new String(Files.readAllBytes(f), StandardCharsets.UTF_8); }
}
