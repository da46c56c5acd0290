package oz.framework.ws.wrapper;

import java.util.Vector;

import org.apache.soap.Envelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.RecentLogData;
import oz.framework.monitor.MonitoredService;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.framework.errorcode.OZErrorCode;

/**
 * A web service operation of the server as the SOAP handler runs it: reads its arguments from the
 * SOAP body (the operation element with an odiName, a category, param elements of name and value
 * and, for a data action, inputData), serves them and reports itself to the monitor log.
 */
public abstract class OZWS_Abstract implements MonitoredService {

	public String _operationName;

	protected String odiName = "";
	protected String category = "/";
	protected String inputData = "";
	protected Parameter[] parameters = new Parameter[0];
	protected Object sessionID;
	protected String clientIP = "";
	protected OZHttpServer httpServlet;
	protected OZHttpServletRequest httpRequest;

	private long startTime;
	private int serviceStatus = 9001;
	private String errorMsg = "";
	private RecentLogData recentLogData;

	protected OZWS_Abstract(String operationName) {
		_operationName = operationName;
	}

	/** The OZFrameworkConst code of the named operation, -1 for an unknown one. */
	public abstract int getOperationType(String operationName);

	public abstract void fetchMessage(OZDataOutputStream out, OZHttpServer server, OZHttpServletRequest req) throws OZCPException;

	public void read(Envelope envelope) throws OZCPException {
		Vector entries = envelope.getBody().getBodyEntries();
		if (entries == null || entries.size() == 0)
			throw new OZCPException(OZErrorCode.WEBSERVICE_USER_ERROR, "Webservice soap body message is null.");
		Vector params = new Vector();
		NodeList nl = ((Element) entries.elementAt(0)).getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (!(nl.item(i) instanceof Element))
				continue;
			Element e = (Element) nl.item(i);
			String name = localName(e);
			if (name.equalsIgnoreCase("odiName"))
				odiName = text(e);
			else if (name.equalsIgnoreCase("category"))
				category = text(e);
			else if (name.equalsIgnoreCase("inputData"))
				inputData = text(e);
			else if (name.equalsIgnoreCase("param"))
				params.addElement(new Parameter(text(child(e, "name")), text(child(e, "value"))));
		}
		parameters = new Parameter[params.size()];
		params.copyInto(parameters);
	}

	private static String localName(Node n) {
		String name = n.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	private static Element child(Element parent, String name) {
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i) instanceof Element && localName(nl.item(i)).equalsIgnoreCase(name))
				return (Element) nl.item(i);
		return null;
	}

	private static String text(Element e) {
		if (e == null)
			return "";
		StringBuffer sb = new StringBuffer();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i).getNodeType() == Node.TEXT_NODE || nl.item(i).getNodeType() == Node.CDATA_SECTION_NODE)
				sb.append(nl.item(i).getNodeValue());
		return sb.toString();
	}

	/** The WSDL of the ODIService published under base (the server's web application URL). */
	public static String getWSDL(String base) {
		String tns = "urn:ODIService";
		StringBuffer sb = new StringBuffer(2048);
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
			.append("<definitions name=\"ODIService\" targetNamespace=\"").append(tns).append("\" xmlns:tns=\"").append(tns)
			.append("\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\"")
			.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n<types><xsd:schema targetNamespace=\"").append(tns).append("\">")
			.append("<xsd:complexType name=\"param\"><xsd:sequence><xsd:element name=\"name\" type=\"xsd:string\"/>")
			.append("<xsd:element name=\"value\" type=\"xsd:string\"/></xsd:sequence></xsd:complexType>")
			.append("<xsd:complexType name=\"request\"><xsd:sequence><xsd:element name=\"odiName\" type=\"xsd:string\"/>")
			.append("<xsd:element name=\"category\" type=\"xsd:string\"/><xsd:element name=\"inputData\" type=\"xsd:string\" minOccurs=\"0\"/>")
			.append("<xsd:element name=\"param\" type=\"tns:param\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></xsd:sequence></xsd:complexType>")
			.append("</xsd:schema></types>\n");
		String[] ops = ODIService.OPERATIONS;
		for (int i = 0; i < ops.length; i++)
			sb.append("<message name=\"").append(ops[i]).append("\"><part name=\"body\" type=\"tns:request\"/></message>\n")
				.append("<message name=\"").append(ops[i]).append("Response\"><part name=\"return\" type=\"xsd:base64Binary\"/></message>\n");
		sb.append("<portType name=\"ODIServicePortType\">");
		for (int i = 0; i < ops.length; i++)
			sb.append("<operation name=\"").append(ops[i]).append("\"><input message=\"tns:").append(ops[i])
				.append("\"/><output message=\"tns:").append(ops[i]).append("Response\"/></operation>");
		sb.append("</portType>\n<binding name=\"ODIServiceBinding\" type=\"tns:ODIServicePortType\">")
			.append("<soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>");
		for (int i = 0; i < ops.length; i++)
			sb.append("<operation name=\"").append(ops[i]).append("\"><soap:operation soapAction=\"").append(ops[i])
				.append("\"/><input><soap:body use=\"literal\" namespace=\"").append(tns).append("\"/></input>")
				.append("<output><soap:body use=\"literal\" namespace=\"").append(tns).append("\"/></output></operation>");
		sb.append("</binding>\n<service name=\"ODIService\"><port name=\"ODIServicePort\" binding=\"tns:ODIServiceBinding\">")
			.append("<soap:address location=\"").append(base).append("/ODIService\"/></port></service>\n</definitions>\n");
		return sb.toString();
	}

	public void setSessionID(Object sessionID) { this.sessionID = sessionID; }
	public void setClientIP(String clientIP) { this.clientIP = clientIP; }
	public void setHttpServlet(OZHttpServer httpServlet) { this.httpServlet = httpServlet; }
	public void setHttpRequest(OZHttpServletRequest httpRequest) { this.httpRequest = httpRequest; }
	public void setServiceStatus(int serviceStatus) { this.serviceStatus = serviceStatus; }
	public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg == null ? "" : errorMsg; }

	// MonitoredService

	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getStartTime() { return startTime; }
	public String getThreadName() { return Thread.currentThread().getName(); }
	public int getServiceCode() { return getOperationType(_operationName); }
	public int getServiceStatus() { return serviceStatus; }
	public String getServiceParameterString() { return category + "/" + odiName + ";" + Parameter.toString(parameters); }
	public String getClientIP() { return clientIP; }
	public String getDBSessionIDList() { return ""; }
	public String getDBConns() { return ""; }
	public String getErrorMsg() { return errorMsg; }
	public void setRecentLogData(RecentLogData logData) { this.recentLogData = logData; }
	public RecentLogData getRecentLogData() { return recentLogData; }
}
