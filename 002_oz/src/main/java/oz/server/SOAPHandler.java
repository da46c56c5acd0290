/*
 * Handles one SOAP web-service request, or a data-service request whose form parameters are first
 * converted to SOAP XML, and writes the reply to the given stream. fetchMessage() checks the
 * enable flag, the session keys and a repository login, parses the XML and runs header
 * pre-processing. It then picks a wrapper by the name of the first body element and lets that
 * wrapper read the envelope and write the answer. Errors along the way go through
 * sendErrorResponse(), which writes an error message to the stream or, for a formatted
 * data-service request, throws instead. Monitoring starts once a wrapper exists and ends in the
 * finally block.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.apache.soap.Envelope;
import org.apache.soap.Header;
import org.apache.soap.util.xml.XMLParserUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.Environment;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPExceptionMessage;
import oz.framework.log.OZErrorSendMail;
import oz.framework.log.OZLogManager;
import oz.framework.monitor.MonitorLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl;
import oz.framework.ws.DataServiceRequestConverter;
import oz.framework.ws.OZAttribute;
import oz.framework.ws.OZWebServiceException;
import oz.framework.ws.WebServiceWrapperFactory;
import oz.framework.ws.wrapper.OZWS_Abstract;
import oz.framework.policy.SecurityPolicy;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpSession;
import oz.server.servlet.OZServletException;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class SOAPHandler
{
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".SOAPHandler");
	
	public SOAPHandler() 
	{		
	}
	
	/**
	 * serverInfo is read by index: [0] equal to "false" disables the service, [2] names the
	 * service path used to pick the wrapper and is overwritten for data-service requests, and [3]
	 * equal to REPORT blocks two operation types. Every failure caught here becomes an error
	 * response. The exception is that sendErrorResponse() may itself throw OZServletException,
	 * which then leaves this method.
	 */
	public void fetchMessage(final DataOutputStream out, OZHttpServletRequest request, OZHttpServer httpServlet, String clientIP, String[] serverInfo) throws OZServletException
	{	
		OZWS_Abstract _ozws = null;
		
		String serviceName = "SOAP";
		boolean odiService = false;
		
		// Any non-empty ozds.enable value switches to data-service mode here. sendErrorResponse()
		// throws only when that value equals true, ignoring case, and ozds.format is also set.
		String ozDataService = request.getParameter("ozds.enable");
		
		if(StringUtil.isNullOrEmpty(ozDataService) == false)
		{
			serviceName = "OZ Dataservice";
			odiService =  true;
		}

		log.info("Start " + serviceName + " Handing Message.");
		
		try
		{			
			log.debug("Request " + serviceName + " Message starts fetching for Response");
		
			//soap : check webService enable/disable
			if (serverInfo[0].equals("false")) 
			{				
				String	errorMsg = "Not supported WebService.";
				log.error(errorMsg);
				sendErrorResponse(_ozws, request, out, 22001020, errorMsg);
				return;
			}
	
			//session check
			String[] session_keys = ResourceManager.getInstance().getSecurityPolicyManagerEx().getWebserviceSessionKeys();
		
			// An empty key list skips the session check entirely.
			if (session_keys.length == 0) 
			{
				log.debug("Session does not check.");
			}
			else
			{
				OZHttpSession session = request.getSession(false);
			
				if (session == null) 
				{			
					String errorMsg = "session is null.";
					log.error(errorMsg);
					throw new oz.server.servlet.OZServletException(errorMsg);
				}
			
				// The check passes when at least one key has a session attribute. For example,
				// with keys a and b and only b set, a is null at i=0, b is found at i=1 and the
				// loop breaks. It throws only when the last key is also null, and the message
				// names that last key.
				for (int i = 0; i < session_keys.length; i++) 
				{
					if (session.getAttribute(session_keys[i]) != null) break;
				
					if (i == session_keys.length-1) 
					{
						String errorMsg = "Session key [" + session_keys[i] + "] is null.";
						log.error(errorMsg);
						throw new oz.server.servlet.OZServletException(errorMsg);
					}
				}
			
				log.debug("session check is successed.");
			}
			
			//login repository for soap
			Environment in = new Environment();
			// The repository login uses a fixed Environment with built-in credentials and fixed
			// viewer, version and session values. The returned session ID is later handed to the
			// wrapper.
			in.setViewerType(65280); 		
			in.setUser("guest");
			in.setPasswd("guest");
			in.setCPYourVersion(20201209);
			in.setSessionID(-1905);
			
			OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();

			OZLoginInfoImpl ozloginInfo  = new OZLoginInfoImpl(in);
			
			Object sessionID = null;
			 
			try
			{			
				sessionID = manager.getOZRepository().checkRepositoryLogin(in.getUser(),in.getPasswd(),ozloginInfo, request, httpServlet);
			}
			catch(OZRepositoryException e)
			{
				if(_ozws != null)
				{
					_ozws.setErrorMsg(e.getMessage());
				}
				// Repository errors become an OZCPException with the same code, which the outer
				// Throwable handler turns into error 22001000.
				throw new OZCPException(e.getErrorCode(), e.getMessage());
			}
	
			String wsxmlString = null;

			// For a data-service request, the parameters are converted to XML together with the
			// session ID. serverInfo[2] is then changed so the wrapper factory gets the
			// data-service path, and the caller's array sees this change.
			if(odiService){					
				
				//test log start
				Enumeration e = request.getParameterNames();
				
				// Logs every request parameter except submit at debug level.
				while(e.hasMoreElements())
				{
					String name = (String)e.nextElement();
					
					if(name.equalsIgnoreCase("submit") == false)
					{
						log.debug(name  + "=" + request.getParameter(name));
					}
				}
				//test log end
				
				wsxmlString = DataServiceRequestConverter.toXml(request, sessionID);
				serverInfo[2] = "/ODIService";
			}
		
			OZDataOutputStream out2 = new OZDataOutputStream(out);
			
			DocumentBuilder docBuilder = null;
			Document dom = null;
			BufferedReader xmlReader = null;
			
			// loading web service string
			if (request.getContentLength() <= 0 && (wsxmlString == null || wsxmlString.length() <= 0)) 
			{
				String errorMsg = "This request is not WebService.";
				log.error(errorMsg);
				sendErrorResponse(_ozws, request, out, 22001000, errorMsg);
				return;
			}			

			try
			{
				// Converted data-service XML takes precedence over the request body.
				if(wsxmlString != null)
				{
					xmlReader = new BufferedReader(new StringReader(wsxmlString));
				}
				else
				{
					xmlReader = request.getReader();
				}
			
				docBuilder = XMLParserUtils.getXMLDocBuilder();
				// external entities resolve to empty content
				docBuilder.setEntityResolver(new EntityResolver()
				{
					public InputSource resolveEntity(String publicId, String systemId)
					{
						return new InputSource(new StringReader(""));
					}
				});
				dom = docBuilder.parse(new InputSource(xmlReader));
			}
			catch (Exception e)
			{
				log.error(e.getMessage());
				sendErrorResponse(_ozws, request, out, 22001010, e.getMessage());
				return;
			}
			
			// A null result from the parser is treated like a parse failure, with the same code.
			if (dom == null) 
			{
				sendErrorResponse(_ozws, request, out, 22001010, "WebService Parser Error.");
				return;
			}
			
			Envelope envelope = Envelope.unmarshall(dom.getDocumentElement());
			
		    try
			{
		    	// Header OZATTRIBUTE pairs go to the servlet's pre-processing before the operation
		    	// is chosen. An OZWebServiceException there ends with error 22001030. A malformed
		    	// attribute from getHeaderAttributes() instead falls through to the outer handler,
		    	// which reports 22001000.
		    	httpServlet.preProcess(request,getHeaderAttributes(envelope.getHeader()));
			} 
		    catch (OZWebServiceException e)
		    {
				log.error(e.getMessage());
				sendErrorResponse(_ozws, request, out, 22001030, e.getMessage());
				return;
			}

			// The operation name is the node name of the first SOAP body entry.
			String operationName = getBodyElementName(envelope);
			
			if (operationName == null)
			{
				String errorMsg = "Webservice soap body message is null.";
				log.error(errorMsg);
				sendErrorResponse(_ozws, request, out, 22001030, errorMsg);
				return;
			}
			
	 		// The wrapper is chosen by service path and operation. From here on _ozws is non-null,
	 		// so error responses record on it instead of mailing, and the finally block ends
	 		// monitoring.
	 		_ozws = WebServiceWrapperFactory.create(serverInfo[2], operationName);
	 		_ozws.setClientIP(clientIP);
	 		_ozws.setHttpServlet(httpServlet);
			_ozws.setHttpRequest(request);
				
			// Data-service requests always run under this fixed operation name, whatever body
			// element the converted XML held.
			if(odiService){
				_ozws._operationName = "requestDataService";
			}
							
			// webservice start monitoring
			MonitorLogManager.getInstance().logStart(_ozws);
			
			// With a REPORT license, operation types 1401 and 1402 are refused with a message
			// reporting a DataAction license failure. Monitoring has already started, so logEnd
			// still runs.
			if ((_ozws.getOperationType(operationName) == 1401 || _ozws.getOperationType(operationName) == 1402)
				&& serverInfo[3].equals("REPORT")) {
				String errorMsg = "Webservice DataAction license fail.";
				log.error(errorMsg);
				sendErrorResponse(_ozws, request, out, 22001020, errorMsg);
				
				return;
			}
		
			_ozws.read(envelope);

			SecurityPolicy.getInstance();
			
			// The session is marked with state 1 in bare standalone mode and 0 otherwise, before
			// the wrapper receives its ID.
			if ( OZServer.isBareStandAlone )
				manager.getOZRepository().updateSesssionState(sessionID, 1);
			else
				manager.getOZRepository().updateSesssionState(sessionID, 0);
			
			_ozws.setSessionID(sessionID);
		
			_ozws.fetchMessage(out2, httpServlet, request );
		}
		catch(Throwable e)
		{
			// sendErrorResponse() may throw here for a formatted data-service request. That
			// exception leaves the method after the finally block runs.
			sendErrorResponse(_ozws, request, out, 22001000, e.getMessage());
			log.error(e.getMessage());
			
			return;
		}
		finally
		{
			// sucessful end or error end
			if (_ozws != null) 
			{
				MonitorLogManager.getInstance().logEnd(_ozws);
			}

			log.info("End " + serviceName + " Handing Message.");
		}
	}

	/**
	 * Reads name/value pairs from the OZATTRIBUTE element of the first header entry. A missing
	 * name throws; a missing value becomes an empty string. Child nodes that are not elements,
	 * such as whitespace text between attributes, are skipped.
	 */
	private OZAttribute[] getHeaderAttributes(Header header) throws Exception
	{
		// Only the first header entry is searched. A missing header, an empty entry list or a
		// missing OZATTRIBUTE element each give an empty array.
		if ( header == null ) return new OZAttribute[0];

		Vector headerEntries = header.getHeaderEntries();
		if(headerEntries.size() <= 0) return new OZAttribute[0];

		Element oz_attribute_Elem = findChildElement((Element)headerEntries.elementAt(0),"OZATTRIBUTE");
		
		if(oz_attribute_Elem == null) return new OZAttribute[0];

		NodeList nl = oz_attribute_Elem.getChildNodes();
		int attr_Count = nl.getLength();
		
		// The array is sized by all child nodes, so the slots of non-element nodes stay null and
		// are squeezed out below.
		OZAttribute[] result = new OZAttribute[attr_Count];
		Element oz_attr_Elem = null;
		for(int i=0; i<attr_Count; i++)
		{
			if(!(nl.item(i) instanceof Element)) continue;
			result[i] = new OZAttribute();
			oz_attr_Elem = (Element)nl.item(i);

			Element nameEls = findChildElement(oz_attr_Elem,"NAME");
			Text nameText = null;
			// The first child of NAME is cast to Text. An empty NAME element gives null here and
			// leads to the exception below.
			if(nameEls != null)
				nameText = (nameEls.getChildNodes() != null) ? (Text)nameEls.getChildNodes().item(0) : null;			
			if(nameText == null)
				throw new Exception("Header : oz attribute name is null.");				
			
			result[i].setName(nameText.getData());

			Element valueEls = findChildElement(oz_attr_Elem,"VALUE");
			Text valueText = null;
			if(valueEls != null)
				valueText = (valueEls.getChildNodes() != null) ? (Text)valueEls.getChildNodes().item(0) : null;
			result[i].setValue( (valueText != null) ? valueText.getData() : ""); 
		}
		
		// Compaction: for example, child nodes text, element, text, element, text fill slots 1 and
		// 3. n ends at 2, and the returned array holds those two in order.
		int n = 0;
		for(int i=0; i<attr_Count; i++)
		{
			if(result[i] != null) result[n++] = result[i];
		}
		OZAttribute[] compact = new OZAttribute[n];
		System.arraycopy(result, 0, compact, 0, n);
		
		return compact;
	}
	
	/**
	 * Returns the first direct element child whose node name matches exactly, or null if none
	 * does; deeper descendants are not searched.
	 */
	private Element findChildElement(Element parent, String name)
	{
		NodeList nl = parent.getChildNodes();

		for( int i=0; i<nl.getLength(); i++ )
		{
			if( nl.item(i) instanceof Element )
			{
				Element elem = (Element)nl.item(i);

				if(name.equals(elem.getNodeName())) return elem;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null when the envelope is null or its body has no entries; otherwise the first
	 * entry's node name.
	 */
	private String getBodyElementName(Envelope envelope)
	{
		if(envelope == null) return null;
		
		Vector bodyVector = envelope.getBody().getBodyEntries();
		
		if(bodyVector != null && bodyVector.size() > 0)
		{
			Element element = (Element) bodyVector.elementAt(0);
			return element.getNodeName();			
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * For a data-service request with ozds.enable set to true and a non-empty ozds.format, the
	 * error is thrown instead of written. Otherwise an XML-typed OZCPExceptionMessage is written
	 * and flushed. With a wrapper, the error status and message are recorded on it; without one,
	 * an error mail is sent on a new thread when mail is active. Any exception while writing is
	 * swallowed.
	 */
	private void sendErrorResponse( OZWS_Abstract _ozws, OZHttpServletRequest request, DataOutputStream out, int errorCode, String errorMsg )
		throws OZServletException
	{
		if(request != null)
		{
			String ozds = request.getParameter("ozds.enable");
			String ozdsFormat = request.getParameter("ozds.format");
			
			if(!StringUtil.isNullOrEmpty(ozds) && ozds.equalsIgnoreCase("true") 
					&& !StringUtil.isNullOrEmpty(ozdsFormat))
			{
				throw new OZServletException(errorMsg);
			}
		}
		
		try
		{
			OZDataOutputStream out2 = new OZDataOutputStream(out);
			OZCPExceptionMessage errMsg = new OZCPExceptionMessage(errorCode, errorMsg);
			errMsg.setServiceType("XML");
			errMsg.write(out2);
			out2.flush();
	
			if( _ozws != null )
			{
				_ozws.setServiceStatus(9002);
				_ozws.setErrorMsg(errorMsg);
			}
			else if (OZLogManager.getInstance().getMailActive())
			{
				new Thread(new OZErrorSendMail(null, "OZ WebService Error", errorMsg, false)).start();			
			}			
		} 
		catch (Exception e) {}
	}
}
