/*
 * Extracts zip archives into a directory and can list an archive's entries to a logger. unzip
 * walks the entries and skips directories. For each name it opens an output file through
 * createOutputStream, which rejects names that resolve outside the target, and copies the entry's
 * bytes with unzipFile. Most failures are swallowed and end as null or a skipped entry.
 */
package de.garvovel.msm2.util;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.util.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {

    /**
     * Copies the current entry until ZipInputStream signals its end with -1. It then closes out
     * but leaves in open for the next entry. Read or write errors end the copy without notice.
     */
    public static void unzipFile(ZipInputStream in, FileOutputStream out, byte[] buffer) {
        if (in == null || out == null || buffer == null) return;
        try {
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
        } finally {
            FileUtil.close(out);
        }
    }

    public static FileOutputStream createOutputStream(File dir, String name) {
        // Each '#' in an entry name becomes '_', so "a#b.txt" is written as "a_b.txt".
        final File f = createFile(dir, (name != null) ? name.replace("#", "_") : name);
        if (f != null && isInside(dir, f)) {
            final File fl = f.getParentFile();
            // Creates missing parent folders so nested entries like "x/y/z.txt" can be written,
            // and returns null if that fails.
            if (fl != null && (fl.exists() || fl.mkdirs())) {
                try {
                    return new FileOutputStream(f);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    // rejects entry names that would resolve outside the target directory
    private static boolean isInside(File dir, File file) {
        try {
            // The trailing separator keeps a sibling such as "/out2/f" from matching the root
            // "/out".
            final String root = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(root);
        } catch (Exception e) {
            return false;
        }
    }

    public static ZipInputStream createInputStream(File f) {
        if (f != null) {
            try {
                return new ZipInputStream(new FileInputStream(f));
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static File createFile(File dir, String file) {
        // A null dir or name gives null.
        if (dir == null || file == null) return null;
        return new File(dir, file);
    }

    public static boolean unzip(final File file, final File dir, final byte[] buffer) {
        if (file == null || dir == null || buffer == null) return false;
        final ZipInputStream ztream = createInputStream(file);
        if (ztream != null) {
            try {
                for (ZipEntry entry; (entry = ztream.getNextEntry()) != null; ) {
                    // Directory entries are skipped; their folders are created when files inside
                    // them are written.
                    if (entry.isDirectory()) continue;
                    final FileOutputStream stream = createOutputStream(dir, entry.getName());
                    // Entries whose output cannot be opened are skipped, and the loop moves on to
                    // the next entry.
                    if (stream != null) unzipFile(ztream, stream, buffer);
                }
            } catch (Exception e) {
            } finally {
                FileUtil.close(ztream);
            }
            // Returns true once the archive opens, whether or not each entry was extracted.
            return true;
        }
        return false;
    }

    // --------------------------------------------------------------------------------

    public static void print(final File file, final Logger log) {
        // Logs the archive name, then each entry name indented, directories included; errors while
        // reading are logged.
        if (file == null || log == null) return;
        final ZipInputStream ztream = createInputStream(file);
        if (ztream != null) {
            log.info(file.getName());
            try {
                for (ZipEntry entry; (entry = ztream.getNextEntry()) != null; ) {
                    log.info("    " + entry.getName());
                }
            } catch (Exception e) {
                log.error(e);
            } finally {
                FileUtil.close(ztream);
            }
        }
    }

    // --------------------------------------------------------------------------------

}
