package oz.webconsole.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipStreams {
    /**
     * Writes each stream as one zip entry under the matching name (a leading "/" dropped), with
     * the names encoded in the given charset (UTF-8 when empty), then closes the output. A null
     * stream is skipped. Returns false when the zip could not be written.
     */
    public static boolean zip(InputStream[] streams, OutputStream out, String[] names, String charset) {
        ZipOutputStream zos = null;
        try {
            Charset cs = StringUtil.isEmpty(charset) ? Charset.forName("UTF-8") : Charset.forName(charset);
            zos = new ZipOutputStream(out, cs);
            byte[] buffer = new byte[8192];
            for (int i = 0; i < streams.length; i++) {
                if (streams[i] == null) {
                    continue;
                }
                String name = names[i];
                while (name.startsWith("/")) {
                    name = name.substring(1);
                }
                zos.putNextEntry(new ZipEntry(name));
                for (int read = streams[i].read(buffer); read != -1; read = streams[i].read(buffer)) {
                    zos.write(buffer, 0, read);
                }
                zos.closeEntry();
            }
            zos.finish();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            StreamCloser.closeQuietly(zos == null ? out : zos);
        }
    }

    public static boolean zipStreams(InputStream[] streams, OutputStream out, String[] names, String charset) {
        return zip(streams, out, names, charset);
    }

    public static boolean writeZip(InputStream[] streams, OutputStream out, String[] names, String charset) {
        return zip(streams, out, names, charset);
    }

    public static boolean compressStreams(InputStream[] streams, OutputStream out, String[] names, String charset) {
        return zip(streams, out, names, charset);
    }
}
