package oz.framework.odm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;

/**
 * Reads the ODIs a report names: its OZODIITEM elements, each with the PARAMFIELD elements it
 * holds.
 */
@SuppressWarnings("deprecation")
public class OdiListReader extends HandlerBase {

	private final String category;
	private final String report;
	private final List<OdiDocument> documents = new ArrayList<OdiDocument>();
	private OdiDocument current;

	/** category and report name the report whose ODIs are read; they go into error messages. */
	public OdiListReader(String category, String report) {
		this.category = category;
		this.report = report;
	}

	/**
	 * Reads the report (its content without the file header). Unless all is set, only the items
	 * that are ODI files are kept, not those of a URL, a DataService or an OZR.
	 */
	public OdiListReader read(InputStream in, boolean all) throws IOException {
		documents.clear();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		} catch (Exception e) {
			throw new IOException("Fail to read the ODI list of " + category + "/" + report + ": " + e.getMessage(), e);
		}
		if (!all)
			for (int i = documents.size() - 1; i >= 0; i--)
				if (documents.get(i).hasUrl() || documents.get(i).isDataService() || documents.get(i).isOzr())
					documents.remove(i);
		return this;
	}

	public OdiDocument[] getDocuments() {
		return documents.toArray(new OdiDocument[documents.size()]);
	}

	@Override
	public void startElement(String name, AttributeList atts) {
		if ("OZODIITEM".equals(name)) {
			current = new OdiDocument();
			current.setAttr(atts);
			documents.add(current);
		} else if ("PARAMFIELD".equals(name) && current != null) {
			current.setParamAttr(atts);
		}
	}

	@Override
	public void endElement(String name) {
		if ("OZODIITEM".equals(name))
			current = null;
	}
}
