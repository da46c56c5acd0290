package oz.webconsole.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;

/**
 * File downloads of the web console. A download body starts with a JSON list of the files that
 * could not be read (its byte length in the Stream-ErrorStatus-Length header, "0" when none),
 * followed by the file data.
 */
public class FileUtil {
    private static final int BUFFER_SIZE = 8192;

    /** Marks the response as a download of the named file. */
    public static void setDownloadHeaders(OZHttpServletRequest request, OZHttpServletResponse response, String fileName)
            throws UnsupportedEncodingException {
        String encoded = URLEncoder.encode(fileName == null ? "" : fileName, "UTF-8").replace("+", "%20");
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
        response.setHeader("Content-Transfer-Encoding", "binary");
    }

    public static void setDownloadHeader(OZHttpServletRequest request, OZHttpServletResponse response, String fileName)
            throws UnsupportedEncodingException {
        setDownloadHeaders(request, response, fileName);
    }

    public static void prepareDownload(OZHttpServletRequest request, OZHttpServletResponse response, String fileName)
            throws UnsupportedEncodingException {
        setDownloadHeaders(request, response, fileName);
    }

    /**
     * Writes the error list for the streams that are null (named by the matching names), setting
     * Stream-ErrorStatus-Length, then what is left to read in each other stream.
     */
    public static void writeStreams(OutputStream out, InputStream[] streams, OZHttpServletResponse response, String[] names)
            throws IOException {
        JSONArray errors = new JSONArray();
        try {
            for (int i = 0; i < streams.length; i++) {
                if (streams[i] == null) {
                    JSONObject error = new JSONObject();
                    error.put("id", names != null && i < names.length ? names[i] : "");
                    error.put("isSuccessable", false);
                    error.put("errorMsg", "The file can not be read.");
                    errors.put(error);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
        byte[] errorBytes = errors.length() > 0 ? errors.toString().getBytes("UTF-8") : new byte[0];
        response.setHeader("Access-Control-Expose-Headers", "Stream-ErrorStatus-Length");
        response.setHeader("Stream-ErrorStatus-Length", String.valueOf(errorBytes.length));
        out.write(errorBytes);
        for (int i = 0; i < streams.length; i++) {
            if (streams[i] != null) {
                copy(streams[i], out);
            }
        }
        out.flush();
    }

    public static void writeZipStreams(OutputStream out, InputStream[] streams, OZHttpServletResponse response, String[] names)
            throws IOException {
        writeStreams(out, streams, response, names);
    }

    public static void writeFiles(OutputStream out, InputStream[] streams, OZHttpServletResponse response, String[] names)
            throws IOException {
        writeStreams(out, streams, response, names);
    }

    public static void writeFileInfo(OutputStream out, InputStream[] streams, OZHttpServletResponse response, String[] names)
            throws IOException {
        writeStreams(out, streams, response, names);
    }

    public static void writeResponse(OutputStream out, InputStream[] streams, OZHttpServletResponse response, String[] names)
            throws IOException {
        writeStreams(out, streams, response, names);
    }

    /** Writes what is left in the stream; a null stream writes nothing. */
    public static void writeStream(OutputStream out, InputStream in, OZHttpServletResponse response) throws IOException {
        if (in == null) {
            return;
        }
        copy(in, out);
        out.flush();
    }

    /** Deletes the folder with all it holds. */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteDirectory(children[i]);
                } else {
                    children[i].delete();
                }
            }
        }
        return dir.delete();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            return deleteDirectory(file);
        }
        return file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
