/*
 * Reads parser names from a properties file into a new XMLProperties, using a default for each
 * missing key and logging a warning about it. The path overload opens and closes the file itself
 * and passes the stream to the stream overload.
 */
package oz.xml;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;

public final class PropertiesLoader {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".xml.XML-Configuration-Loader");
	
    /**
     * A file that does not exist gives all defaults instead of an error. Other read failures
     * propagate as IOException.
     */
    public static XMLProperties load(String file) throws IOException {
    	File f = new File(file);
    	
        if (!f.exists()) {
            cat.warn("Can't find configuration file has name '" + file + "'. So default values will be used");
            return new XMLProperties();
        }
        
        FileInputStream is = null;
        try {
        	is = new FileInputStream(file);
            return load(is);
        } finally {
            StreamCloser.close(is);
        }
    }

    /**
     * The stream is read here but not closed. Values are stored as written, without the name
     * checks in ParserFactory's setters. For example, a stream holding only sax.parser=xerces
     * yields DOM SYSTEM_DEFAULT, SAX xerces and XPath XERCES.
     */
    public static XMLProperties load(InputStream is) throws IOException {
        XMLProperties xml = new XMLProperties();
        
        Properties p = new Properties();
        p.load(is);

        xml.setDomParserName(readProperty(p, "dom.parser", XMLProperties.SYSTEM_DEFAULT));
        xml.setSaxParserName(readProperty(p, "sax.parser", XMLProperties.SYSTEM_DEFAULT));
        xml.setXPathParserName(readProperty(p, "xpath.parser", XMLProperties.XERCES));

        return xml;
    }

    private static String readProperty(Properties p, String key, String defaultValue) {
        String v = p.getProperty(key);

        if (v == null) {
            OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".xml.XML-Configuration-Loader");
            log.warn("There is no property has key '" +
                key +
                "'. So the default value '" + defaultValue + "' will be used.");
            v = defaultValue;
        }
        return v;
    }
}
