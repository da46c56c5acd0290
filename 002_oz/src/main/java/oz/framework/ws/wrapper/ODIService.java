package oz.framework.ws.wrapper;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.FrameworkRequestDataModuleCM;
import oz.framework.cp.message.FrameworkRequestTransaction;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.cp.message.OZFrameworkFactory;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.framework.errorcode.OZErrorCode;

/**
 * The ODIService: a bound data module of an ODI (requestDataModule, and requestDataService for
 * the OZ data service, written in its ozds.format) or a data action on it (requestDAC,
 * requestDAC2). Each is served by the server's request of that kind, run in-process with the
 * web service's session and marked as an XML service.
 */
public class ODIService extends OZWS_Abstract implements OZFrameworkConst {

	static final String[] OPERATIONS = { "requestDataModule", "requestDAC", "requestDAC2" };

	public ODIService(String operationName) {
		super(operationName);
	}

	public int getOperationType(String operationName) {
		if (operationName == null)
			return -1;
		operationName = operationName.substring(operationName.indexOf(':') + 1);
		if ("requestDataModule".equals(operationName) || "requestDataService".equals(operationName))
			return GET_DATAMODULE;
		if ("requestDAC".equals(operationName))
			return 1401;
		if ("requestDAC2".equals(operationName))
			return 1402;
		return -1;
	}

	public void fetchMessage(OZDataOutputStream out, OZHttpServer server, OZHttpServletRequest req) throws OZCPException {
		OZCPRequestAbstract msg;
		int type = getOperationType(_operationName);
		if (type == GET_DATAMODULE) {
			FrameworkRequestDataModuleCM dm = (FrameworkRequestDataModuleCM) OZFrameworkFactory.getClass("oz.framework.cp.message.FrameworkRequestDataModule");
			dm.setType(GET_DATAMODULE);
			dm.setItemName(odiName);
			dm.setItemType(ODI_FILE);
			dm.setCategoryName(category);
			dm.setParameters(parameters);
			dm.setDMType(1);
			dm.setFetchType(17);
			msg = dm;
		} else if (type == 1401 || type == 1402) {
			FrameworkRequestTransaction tr = new FrameworkRequestTransaction();
			tr.setType(GET_TRANSACTION);
			tr.setOdiName(category.endsWith("/") ? category + odiName : category + "/" + odiName);
			tr.setInputData(inputData);
			tr.setParameters(parameters);
			msg = tr;
		} else {
			throw new OZCPException(OZErrorCode.WEBSERVICE_USER_ERROR, "Not supported operation : " + _operationName);
		}
		msg.getEnvironment().setUser("guest");
		msg.getEnvironment().setPasswd("guest");
		msg.getEnvironment().setViewerType(65280);
		msg.getEnvironment().setCPYourVersion(20201209);
		msg.setServiceType("XML");
		msg.setSID(sessionID);
		msg.setClientIP(clientIP);
		msg.setHttpServlet(server);
		msg.setHttpRequest(req);
		msg.fetchMessage(out, server, req);
		setServiceStatus(9001);
	}
}
