/*
 * Unpacks Android library archives for a Maven build, one argument pair at a time. main checks the
 * pair count, and explodeAll lists and sorts the archives of one directory. Every entry then goes
 * through write: values XML passes through writeValuesXml first, and jar entries are also streamed
 * into copyClasses. write is the only method here that creates files; it resolves each entry name
 * under a root, rejects names that leave it, and copies the entry time. The static counter
 * rewrittenIds is shared by writeValuesXml and explodeAll and is reset after each pair.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by exec-maven-plugin as a single-file Java program (JDK 11+: java ExplodeAars.java ...).
 *
 * Usage: ExplodeAars AAR_DIR CLASSES_DIR [AAR_DIR CLASSES_DIR ...]
 *
 * For every AAR_DIR/NAME.aar (as copied there by maven-dependency-plugin:copy-dependencies):
 *  - every entry of the AAR (res/, AndroidManifest.xml, R.txt, classes.jar, ...) goes to AAR_DIR/NAME/;
 *    in the XML files of res/values (all qualifiers) the aapt2-only form {@code <id name="x"/>} is rewritten to
 *    {@code <item type="id" name="x"/>}, which Debian's aapt (v1) understands
 *  - the classes of classes.jar and of libs/*.jar go to CLASSES_DIR (target/classes or target/test-classes),
 *    which Maven puts on the compile and test class paths.
 * AARs are processed in name order and entry times are kept, so the output is the same on every run.
 */
public final class ExplodeAars {
    public static void main(String[] args) throws IOException {
        // An odd count would leave an AAR directory without its classes directory, so three
        // arguments fail here before any work is done.
        if (args.length == 0 || args.length % 2 != 0) {
            throw new IllegalArgumentException("usage: ExplodeAars AAR_DIR CLASSES_DIR [AAR_DIR CLASSES_DIR ...]");
        }
        for (int i = 0; i < args.length; i += 2) {
            explodeAll(Paths.get(args[i]), Paths.get(args[i + 1]));
        }
    }

    private static void explodeAll(Path aarDir, Path classesDir) throws IOException {
        // The classes directory is created even when no AAR directory exists, so it is present
        // with nothing extracted.
        Files.createDirectories(classesDir);
        if (!Files.isDirectory(aarDir)) {
            return;
        }
        List<Path> aars = new ArrayList<>();
        // The glob lists only top-level names ending in .aar, so the directories exploded on
        // earlier runs are not picked up again.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(aarDir, "*.aar")) {
            stream.forEach(aars::add);
        }
        // Later archives in this order overwrite class files with the same path from earlier ones,
        // because write opens its targets with truncation.
        Collections.sort(aars);
        int classes = 0;
        for (Path aar : aars) {
            // Only a trailing .aar is stripped, so lib.aar.aar explodes into a directory named
            // lib.aar next to the archive.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path out = aarDir.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    String entryName = entry.getName();
                    try (InputStream in = zip.getInputStream(entry)) {
                        // The prefix covers res/values/ and every qualified folder:
                        // res/values-de/strings.xml is rewritten, while res/layout/main.xml is
                        // copied unchanged.
                        if (entryName.startsWith("res/values") && entryName.endsWith(".xml")) {
                            writeValuesXml(in, out, entry);
                        } else {
                            write(in, out, entry);
                        }
                    }
                    // A jar has already been copied verbatim under out by the branch above, so a
                    // fresh stream is opened here because the first one was consumed.
                    if (entryName.equals("classes.jar") || (entryName.startsWith("libs/") && entryName.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            classes += copyClasses(in, classesDir);
                        }
                    }
                }
            }
        }
        // Boolean.getBoolean reads a system property, so the summary is printed only when the JVM
        // runs with -Dexplode.verbose=true.
        if (Boolean.getBoolean("explode.verbose")) {
            System.out.println("[ExplodeAars] " + aars.size() + " AARs from " + aarDir + ", " + classes
                    + " class files into " + classesDir + ", <id> tags rewritten in " + rewrittenIds + " values files");
        }
        // Without this reset, the next pair's summary would also count this pair's rewritten
        // files.
        rewrittenIds = 0;
    }

    /**
     * The nested jar is read with ZipInputStream because it is an entry of the AAR and not a file.
     * Resources are written too, but only .class entries are counted.
     */
    private static int copyClasses(InputStream jar, Path classesDir) throws IOException {
        int count = 0;
        try (ZipInputStream zin = new ZipInputStream(jar)) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                String entryName = entry.getName();
                // For example, META-INF/versions/9/a/B.class is skipped, and no jar leaves its
                // manifest or module-info in the shared classes directory.
                if (entry.isDirectory() || entryName.equals("META-INF/MANIFEST.MF") || entryName.endsWith("module-info.class")
                        || entryName.startsWith("META-INF/versions/")) {
                    continue;
                }
                // transferTo stops at the end of the current entry, which leaves zin ready for
                // getNextEntry.
                write(zin, classesDir, entry);
                if (entryName.endsWith(".class")) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Group 1 keeps the name attribute with its leading whitespace, so both <id name="x"/> and <id
     * name="x"></id> become <item type="id" name="x"/>. A tag with more attributes after name does
     * not match.
     */
    private static final Pattern ID_TAG = Pattern.compile("<id(\\s+name=\"[^\"]*\")\\s*(/>|>\\s*</id>)");

    private static void writeValuesXml(InputStream in, Path root, ZipEntry entry) throws IOException {
        String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = ID_TAG.matcher(xml);
        // replaceAll resets the matcher and rewrites every tag, so the counter rises once per
        // file, not once per tag.
        if (m.find()) {
            xml = m.replaceAll("<item type=\"id\"$1/>");
            rewrittenIds++;
        }
        write(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), root, entry);
    }

    private static int rewrittenIds;

    private static void write(InputStream in, Path root, ZipEntry entry) throws IOException {
        // normalize folds .. segments, so an entry named ../../x resolves above root and fails the
        // check below.
        Path target = root.resolve(entry.getName()).normalize();
        if (!target.startsWith(root.normalize())) {
            throw new IOException("entry outside target dir: " + entry.getName());
        }
        Files.createDirectories(target.getParent());
        try (OutputStream os = Files.newOutputStream(target)) {
            in.transferTo(os);
        }
        // getTime returns -1 when the archive records no time, and the file then keeps the time it
        // was written.
        if (entry.getTime() != -1) {
            Files.setLastModifiedTime(target, FileTime.fromMillis(entry.getTime()));
        }
    }
}
