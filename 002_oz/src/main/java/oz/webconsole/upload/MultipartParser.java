package oz.webconsole.upload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import oz.server.servlet.OZHttpServletRequest;
import oz.webconsole.util.StreamCloser;

/**
 * Reads a multipart/form-data request body (RFC 7578). Each uploaded file is saved in the given
 * folder under its own file name (without any path the client sent); the other fields are kept
 * as UTF-8 text parameters.
 */
public class MultipartParser {

    private static final String CHARSET = "UTF-8";

    private final Vector<String> fileNames = new Vector<String>();
    private final Vector<String> filePaths = new Vector<String>();
    private final Hashtable<String, String> parameters = new Hashtable<String, String>();

    public void parse(OZHttpServletRequest request, String saveDir) throws IOException {
        String boundary = getBoundary(request.getHeader("Content-Type"));
        if (boundary == null) {
            throw new IOException("Not a multipart/form-data request");
        }

        File dir = new File(saveDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create the upload folder " + saveDir);
        }

        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF before it: supply one so all delimiters look alike.
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(new byte[] { '\r', '\n' }),
                new BufferedInputStream(request.getInputStream()));

        if (!readUntil(in, delimiter, null)) {
            throw new IOException("Multipart boundary not found");
        }
        while (true) {
            int c1 = in.read();
            int c2 = in.read();
            if (c1 == '-' && c2 == '-') {
                break;                        // closing delimiter
            }
            if (c1 != '\r' || c2 != '\n') {
                throw new IOException("Malformed multipart body");
            }

            String disposition = null;
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                if (line.regionMatches(true, 0, "Content-Disposition:", 0, 20)) {
                    disposition = line.substring(20).trim();
                }
            }
            if (line == null) {
                throw new IOException("Unexpected end of multipart body");
            }

            String name = getAttribute(disposition, "name");
            String fileName = getAttribute(disposition, "filename");
            boolean found;
            if (fileName != null) {
                fileName = baseName(fileName);
                if (fileName.length() == 0) {
                    found = readUntil(in, delimiter, null);      // empty file input
                } else {
                    File file = new File(dir, fileName);
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        found = readUntil(in, delimiter, out);
                    } finally {
                        StreamCloser.close(out);
                    }
                    fileNames.add(fileName);
                    filePaths.add(file.getAbsolutePath());
                }
            } else {
                ByteArrayOutputStream value = new ByteArrayOutputStream();
                found = readUntil(in, delimiter, value);
                if (name != null) {
                    parameters.put(name, value.toString(CHARSET));
                }
            }
            if (!found) {
                throw new IOException("Unexpected end of multipart body");
            }
        }
    }

    public Vector<String> getFileNames() {
        return fileNames;
    }

    public Vector<String> getFilePaths() {
        return filePaths;
    }

    public Hashtable<String, String> getParameters() {
        return parameters;
    }

    private static String getBoundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        String boundary = getAttribute(contentType, "boundary");
        return boundary == null || boundary.length() == 0 ? null : boundary;
    }

    /**
     * The value of attr in a header value such as: form-data; name="q"; filename="a.ozr".
     */
    private static String getAttribute(String header, String attr) {
        if (header == null) {
            return null;
        }
        String[] parts = header.split(";");
        for (String part : parts) {
            part = part.trim();
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(attr)) {
                String value = part.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static String baseName(String fileName) {
        int cut = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        String name = fileName.substring(cut + 1);
        return name.equals(".") || name.equals("..") ? "" : name;
    }

    /**
     * One header line without its CRLF, decoded as UTF-8; null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                byte[] bytes = line.toByteArray();
                int len = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, len, StandardCharsets.UTF_8);
            }
            line.write(b);
        }
        return null;
    }

    /**
     * Copies the stream to out (when not null) up to the delimiter, which is read but not copied
     * (Knuth-Morris-Pratt search). Returns false when the stream ends first.
     */
    private static boolean readUntil(InputStream in, byte[] delimiter, OutputStream out) throws IOException {
        int[] fail = new int[delimiter.length];
        for (int i = 1, k = 0; i < delimiter.length; i++) {
            while (k > 0 && delimiter[i] != delimiter[k]) {
                k = fail[k - 1];
            }
            if (delimiter[i] == delimiter[k]) {
                k++;
            }
            fail[i] = k;
        }

        int matched = 0;
        int b;
        while ((b = in.read()) != -1) {
            while (matched > 0 && (byte) b != delimiter[matched]) {
                int k = fail[matched - 1];
                if (out != null) {
                    out.write(delimiter, 0, matched - k);
                }
                matched = k;
            }
            if ((byte) b == delimiter[matched]) {
                matched++;
                if (matched == delimiter.length) {
                    return true;
                }
            } else if (out != null) {
                out.write(b);
            }
        }
        if (out != null) {
            out.write(delimiter, 0, matched);
        }
        return false;
    }
}
