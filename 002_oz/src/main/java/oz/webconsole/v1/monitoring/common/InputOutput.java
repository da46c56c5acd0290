package oz.webconsole.v1.monitoring.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the monitoring services.
 */
public final class InputOutput {

    private InputOutput() {
    }

    /**
     * Writes target as a zip holding the one entry source (by its file name).
     */
    public static void zipFile(File source, File target) throws IOException {
        final byte[] buffer = new byte[8192];
        try (InputStream in = new BufferedInputStream(new FileInputStream(source));
             ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)))) {
            ZipEntry entry = new ZipEntry(source.getName());
            entry.setTime(source.lastModified());
            zip.putNextEntry(entry);
            int n;
            while ((n = in.read(buffer)) != -1) {
                zip.write(buffer, 0, n);
            }
            zip.closeEntry();
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }
}
