package oz.webconsole.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.ralreto.log4oz.OZLog;

/**
 * Gzip on the web console's transfers: whether the client takes gzip, compressing what is sent,
 * and reading what comes in, which is unpacked when it starts with the gzip magic bytes.
 */
public class GzipRequestChecker {
    private static final int BUFFER_SIZE = 8192;

    /** True when the request's Accept-Encoding names gzip. */
    public static boolean isGzipAccepted(oz.server.servlet.OZHttpServletRequest request) {
        String accept = request.getHeader("Accept-Encoding");
        return accept != null && accept.toLowerCase().indexOf("gzip") >= 0;
    }

    /** Writes the gzip of the source file to the target file. */
    public static void compress(File source, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(source));
            out = new GZIPOutputStream(new FileOutputStream(target));
            copy(in, out);
            ((GZIPOutputStream) out).finish();
        } finally {
            StreamCloser.closeQuietly(in);
            StreamCloser.closeQuietly(out);
        }
    }

    public static void gzipFile(File source, File target) throws IOException {
        compress(source, target);
    }

    /** The gzip of data when gzip is true, else data itself. */
    public static byte[] gzipIfNeeded(byte[] data, boolean gzip, OZLog log) throws IOException {
        if (!gzip) {
            return data;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        gos.write(data);
        gos.finish();
        gos.close();
        byte[] result = bos.toByteArray();
        if (log != null && log.isDebugEnabled()) {
            log.debug("gzip : " + data.length + " -> " + result.length + " bytes");
        }
        return result;
    }

    /** Exactly length bytes from the stream, taken in chunks so a false length cannot claim the memory up front. */
    public static byte[] readBytes(DataInputStream in, int length) throws IOException {
        if (length < 0) throw new IOException("Invalid data length: " + length);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[Math.min(length, 8192)];
        for (int left = length; left > 0; left -= chunk.length) {
            if (chunk.length > left) chunk = new byte[left];
            in.readFully(chunk);
            bos.write(chunk, 0, chunk.length);
        }
        return bos.toByteArray();
    }

    public static InputStream readInputStream(DataInputStream in, int length) throws IOException {
        return new ByteArrayInputStream(readBytes(in, length));
    }

    /** The rest of the stream, unpacked when it is gzip. */
    public static byte[] readBytes(InputStream in) throws IOException {
        return toByteArray(in);
    }

    /** The whole stream, unpacked when it is gzip; the stream is closed. */
    public static byte[] toByteArray(InputStream in) throws IOException {
        InputStream src = wrapStream(in);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(src, bos);
            return bos.toByteArray();
        } finally {
            StreamCloser.closeQuietly(src);
        }
    }

    /** The stream, read through gzip when it starts with the gzip magic bytes. */
    public static InputStream wrapStream(InputStream in) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(in);
        bis.mark(2);
        int b1 = bis.read();
        int b2 = bis.read();
        bis.reset();
        if (b1 == 0x1f && b2 == 0x8b) {
            return new GZIPInputStream(bis);
        }
        return bis;
    }

    public static InputStream checkGzip(InputStream in) throws IOException {
        return wrapStream(in);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
