package oz.framework.ws;

import oz.framework.ws.wrapper.ODIService;
import oz.framework.ws.wrapper.OZWS_Abstract;
import oz.framework.errorcode.OZErrorCode;

/**
 * Gives the wrapper of the web service the request's path names (e.g. "/ODIService") for the
 * operation of the SOAP body.
 */
public class WebServiceWrapperFactory {

	public static OZWS_Abstract create(String servicePath, String operationName) throws OZWebServiceException {
		String path = servicePath == null ? "" : servicePath;
		int q = path.indexOf('?');
		if (q >= 0)
			path = path.substring(0, q);
		if (path.endsWith("/ODIService")) {
			String op = operationName.substring(operationName.indexOf(':') + 1);
			return new ODIService(op);
		}
		throw new OZWebServiceException(OZErrorCode.WEBSERVICE_USER_ERROR, "Not supported WebService : " + servicePath);
	}
}
