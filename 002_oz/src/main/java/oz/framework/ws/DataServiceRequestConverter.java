package oz.framework.ws;

import java.util.Enumeration;

import oz.server.servlet.OZHttpServletRequest;

/**
 * Turns an OZ data service request (ozds.enable, ozds.format, ozds.odifullpath and the ODI's
 * parameters as the other request parameters) into the SOAP request of the ODIService's
 * requestDataService.
 */
public class DataServiceRequestConverter {

	public static String toXml(OZHttpServletRequest request, Object sessionID) {
		String path = request.getParameter("ozds.odifullpath").replace('\\', '/');
		int slash = path.lastIndexOf('/');
		String category = slash <= 0 ? "/" : path.substring(0, slash);
		String odi = path.substring(slash + 1);
		StringBuffer sb = new StringBuffer(512);
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
			.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>")
			.append("<requestDataService><odiName>").append(escape(odi)).append("</odiName><category>")
			.append(escape(category)).append("</category>");
		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			if (name.toLowerCase().startsWith("ozds.") || name.equalsIgnoreCase("submit"))
				continue;
			sb.append("<param><name>").append(escape(name)).append("</name><value>")
				.append(escape(request.getParameter(name))).append("</value></param>");
		}
		sb.append("</requestDataService></SOAP-ENV:Body></SOAP-ENV:Envelope>");
		return sb.toString();
	}

	private static String escape(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
