package oz.dm.meta;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.AttributeList;

/**
 * A store of web resources: the sets in it read the resource at their URL, relative to the
 * store's URL unless absolute; text comes in ENCODING.
 */
public class OZHTTPStore extends OZFileStore {

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        if (atts.getValue("URL") != null)
            base = atts.getValue("URL");
    }

    @Override
    public InputStream open(String path) throws IOException {
        return url(path).openStream();
    }

    protected URL url(String path) throws IOException {
        return new URL(path.indexOf("://") > 0 ? path : base + path);
    }

    /** Sends the body (POST) to the URL, with the headers given as name/value pairs, and returns the answer. */
    public InputStream post(String path, byte[] body, String[] headers) throws IOException {
        URLConnection c = url(path).openConnection();
        c.setDoOutput(true);
        for (int i = 0; i + 1 < headers.length; i += 2)
            c.setRequestProperty(headers[i], headers[i + 1]);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400)
            throw new IOException("HTTP " + ((HttpURLConnection) c).getResponseCode() + " from " + c.getURL());
        return c.getInputStream();
    }

    @Override
    public int getODI_ClassID() {
        return 104;
    }
}
