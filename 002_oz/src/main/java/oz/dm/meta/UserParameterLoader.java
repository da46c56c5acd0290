package oz.dm.meta;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;

import oz.dm.Parameter;

/**
 * Reads the parameters a user gives, with their default values, from a report (its OZFORMPARAM
 * elements, and the PARAMFIELD elements of its OZFXITEM elements as Fx parameters) or from an ODI
 * (its PARAMFIELD elements).
 */
@SuppressWarnings("deprecation")
public class UserParameterLoader extends HandlerBase {

	private final List<Parameter> params = new ArrayList<Parameter>();
	private String fxItemName;

	public Parameter[] load(InputStream in) throws IOException {
		params.clear();
		fxItemName = null;
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		} catch (Exception e) {
			throw new IOException("Fail to read parameters: " + e.getMessage(), e);
		}
		return params.toArray(new Parameter[params.size()]);
	}

	@Override
	public void startElement(String name, AttributeList atts) {
		if ("OZFXITEM".equals(name)) {
			fxItemName = atts.getValue("NAME");
		} else if ("OZFORMPARAM".equals(name) || "PARAMFIELD".equals(name)) {
			Parameter p = new Parameter(atts.getValue("FIELDNAME"), atts.getValue("VALUE") == null ? "" : atts.getValue("VALUE"));
			try {
				p.type = Integer.parseInt(atts.getValue("TYPE"));
			} catch (Exception e) {
				p.type = 12;
			}
			p.isFxParameter = fxItemName != null;
			p.fxItemName = fxItemName;
			if (p.name != null)
				params.add(p);
		}
	}

	@Override
	public void endElement(String name) {
		if ("OZFXITEM".equals(name))
			fxItemName = null;
	}
}
