/*
 * Holds the OData connection settings of a data module and builds the client that OZODataDataSet
 * queries. setAttr reads the URL, service path, alias and credentials, and init must run after it
 * to create the connection by reflection. The get…Name and getOZParam methods supply the values
 * the user-defined log reads.
 */
package oz.dm.meta;

import java.util.HashMap;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.db.Auth;
import oz.framework.odata.IODataConnection;
import oz.framework.odata.ODataManager;
import oz.framework.policy.ExceptionFactory;
import oz.framework.errorcode.OZErrorCode;

public class OZODataDataStore extends OZAbstractDataStore {

	private boolean useAlias = false;
	private String poolAlias;
	private String aliasFileName;
	private String url;
	private String servicePath;
	private String vendor;
	private String userId;
	private String password;
	
	
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Set by init and read by OZODataDataSet through getConnection to reach the OData client.
	 */
	private IODataConnection connection;

	/**
	 * Creates the OData client connection.
	 * 
	 */
	public void init() throws OZBindException {

		try {
			ODataManager mgr = ODataManager.getInstance();
			// The connection class is loaded by name, so a missing class or a failed cast is
			// caught below and rethrown as a bind exception.
			Class cls = Class.forName("oz.odata.OZODataConnection");
			connection = (IODataConnection) cls.newInstance();
			if (useAlias){
				// The resolved alias replaces poolAlias, so a later call to init parses the
				// already resolved text again.
				poolAlias = realKey(poolAlias);
			}
			connection.createODataClient(mgr, useAlias, poolAlias, aliasFileName, url, this.servicePath, userId, password);

		} catch (Throwable t) {
			String message = "Fail to connect to MongoDB :" + t.getMessage();
			cat.error(Helper.msg(OZErrorCode.MDUL_DM_NOSQL_CONNECT, getDataModule().getODIFilename(),
					getName(), message), t);
			throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_NOSQL_CONNECT, getName(), message, t);
		}
	}
	
	/**
	 * Each call uses a fresh handler that substitutes module parameter values into the key.
	 */
	public final String realKey(final String nonParsedKey) throws OZBindException {

		final _ParamterHandler ph = new _ParamterHandler(getName());
		ph.setup(getDataModule(), nonParsedKey);
		return ph.getParsedString();
	}

	/**
	 * Override method, return OZ ID.
	 * 
	 * @return 118
	 */
	@Override
	public int getODI_ClassID() {
		return 118;
	}

	/**
	 * Override method, return event ID for supporting JS
	 * 
	 * @return 2008
	 */
	@Override
	public int getJavaScriptEventID() {
		return 2008;
	}
	
    /**
     * Valid only within Set Node
     * @return Write('OZDataModule Filename');
     */
    public String getODIName(){
        	return getDataModule().getODIFilename();
    }

	/**
	 * Does nothing, so the connection stays in place after free.
	 */
	public void free() {
		
	}
	
	/**
	 * 커넥션 객체를 리턴한다
	 * @return OZODataConnection
	 */
	public IODataConnection getConnection(){
		return this.connection;
	}
	

	/**
	 * Valid within a Set node
	 * 
	 * @return Write("");
	 */
	public String getDataSetName() {
		return "";
	}
	
	/**
	 * Valid within a DataStore Node
	 * 
	 */
	public String getDataStoreName() {
		return this.getName();
	}
	
	@Override
	public void setAttr(AttributeList atrList) {
		super.setAttr(atrList);
		
		String useAliasStr = atrList.getValue("USEALIAS");
		// Only "TRUE", in any letter case, enables aliasing; an empty or missing value keeps
		// false.
		if (useAliasStr != null && useAliasStr.length() != 0) {
			this.useAlias = "TRUE".equalsIgnoreCase(useAliasStr);
		}

		this.poolAlias = atrList.getValue("POOLALIAS");
		this.aliasFileName = atrList.getValue("ALIASFILENAME");
		this.url = atrList.getValue("URL");
		this.servicePath = atrList.getValue("SERVICEPATH");
		this.vendor = atrList.getValue("VENDOR");
		this.userId = atrList.getValue("ID");
		this.password = atrList.getValue("PASS");
		// The text after the "encripted_" marker, which is 10 characters long, is passed to
		// Auth.decode. Example: "xencripted_ABC" passes "ABC".
		if ( this.userId.indexOf("encripted_") >= 0 ) {
			this.userId = Auth.decode(this.userId.substring(this.userId.indexOf("encripted_") + 10));
		}
		if ( this.password.indexOf("encripted_") >= 0  ) {
			this.password = Auth.decode(this.password.substring(this.password.indexOf("encripted_") + 10));
		}
		
	}
	
	/**
	 * Data fields go in first and calc fields after them, so a calc field with the same name wins.
	 * Without a parameter set the map is empty.
	 */
	public HashMap getOZParam() {

		final HashMap ret = new HashMap();
		final OZDataSet paramSet = getDataModule().getParameterSet();
		if (paramSet == null)
			return ret;
		final OZField[] dataFields = paramSet.getDataFields();
		final OZField[] calcFields = paramSet.getCalcFields();

		final int count = (null == dataFields ? 0 : dataFields.length) + (null == calcFields ? 0 : calcFields.length);
		int i = 0;

		for (i = 0; null != dataFields && i < dataFields.length; i++) {
			ret.put(dataFields[i].getFieldName(), getDataModule().getParameterValue(dataFields[i].getFieldName()));
		}

		for (i = 0; null != calcFields && i < calcFields.length; i++) {
			ret.put(calcFields[i].getFieldName(), getDataModule().getParameterValue(calcFields[i].getFieldName()));
		}

		return ret;
	}
	
	
	
	
}
