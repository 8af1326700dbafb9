import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper (JDK only, run by the pom as a single-file source program).
 * Usage: java AarClasses.java AAR_DIR OUT_DIR [AAR_DIR OUT_DIR ...]
 * Copies the classes of every *.aar in AAR_DIR (its classes.jar and libs/*.jar) into OUT_DIR,
 * so that the AARs' classes are on Maven's class path. A missing AAR_DIR is skipped.
 */
public class AarClasses {
  public static void main(String[] args) throws Exception {
    for (int i = 0; i + 1 < args.length; i += 2) {
      Path aars = Path.of(args[i]), out = Path.of(args[i + 1]);
      if (!Files.isDirectory(aars)) continue;
      try (DirectoryStream<Path> list = Files.newDirectoryStream(aars, "*.aar")) {
        for (Path aar : list) {
          try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
              String n = e.getName();
              if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                  copy(jar, out);
                }
              }
            }
          }
        }
      }
    }
  }

  private static void copy(ZipInputStream jar, Path out) throws Exception {
    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
      String n = e.getName();
      // module-info.class would make surefire/javac treat the output as a named module.
      if (e.isDirectory() || n.endsWith("module-info.class")
          || (n.startsWith("META-INF/") && !n.startsWith("META-INF/services/"))) continue;
      Path target = out.resolve(n).normalize();
      if (!target.startsWith(out.normalize())) continue;
      Files.createDirectories(target.getParent());
      Files.copy((InputStream) jar, target, StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
