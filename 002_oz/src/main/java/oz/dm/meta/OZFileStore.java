package oz.dm.meta;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;

/** A store of files: the sets in it read a file named relative to FILEPATH (or absolute), in ENCODING. */
public class OZFileStore extends OZAbstractDataStore {

    protected String base = "";
    protected String encoding = "UTF-8";

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        if (atts.getValue("FILEPATH") != null)
            base = atts.getValue("FILEPATH");
        if (atts.getValue("ENCODING") != null && atts.getValue("ENCODING").length() > 0)
            encoding = atts.getValue("ENCODING");
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream open(String path) throws IOException {
        File f = new File(path);
        return new FileInputStream(f.isAbsolute() || base.length() == 0 ? f : new File(base, path));
    }

    public void init() throws OZBindException {
    }

    public void free() {
    }

    public int getODI_ClassID() {
        return 103;
    }
}
