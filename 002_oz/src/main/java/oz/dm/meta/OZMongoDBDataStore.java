/*
 * Connects a data store to MongoDB and returns one query result as a string. setAttr reads the
 * connection and alias settings from the data module's XML attributes, and init must then run to
 * build the connection from them. Child OZNoSqlParameters register themselves through
 * addParameters before getContent reads METHOD, QUERY or PIPELINE_OPERATORS from them. getContent
 * substitutes module parameters into the query, runs it through an IMongoDataBase loaded by
 * reflection and caches the string. Failures are logged, recorded through setTrace and rethrown as
 * OZBindException. The get…Name and getOZParam methods supply the values the user-defined log
 * reads from this target.
 */
package oz.dm.meta;

import java.util.HashMap;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.mongodb.IMongoConnection;
import oz.framework.mongodb.IMongoDataBase;
import oz.framework.mongodb.MongoDBClientManager;
import oz.framework.policy.ExceptionFactory;
import oz.framework.udl.UserDefinedLogManager;
import oz.server.ResourceManager;
import oz.udl.OZUserDefinedLogTarget;
import oz.framework.errorcode.OZErrorCode;

/**
 * Data store that reads its content from MongoDB.
 *
 */
public class OZMongoDBDataStore extends OZAbstractDataStore implements OZUserDefinedLogTarget {

	/**
	 * Fetched from ResourceManager on the first setTrace call and reused after that.
	 */
	private UserDefinedLogManager udlManager;
	private String cachedKey;
	private String url;
	private String databaseName;
	/**
	 * Cached query output; null means no successful run yet, and getContent reruns the query while
	 * it is null.
	 */
	private String result = null;
	private String dbName;
	private String masterSet;
	private IMongoConnection connection;
	@Override
	public String getDBSessionID() {
		return "";
	}

	/**
	 * Only the text "TRUE", in any letter case, turns aliasing on; a missing or empty USEALIAS
	 * attribute leaves it false.
	 */
	private boolean useAlias = false;
	private String poolAlias;
	private String aliasFileName;
	/**
	 * getContent builds a new handler on every run, so this holds the handler for the most recent
	 * query.
	 */
	private _ParamterHandler parameterHandler;
	
	private StringBuffer buffer = new StringBuffer();
	private OZNoSqlParameters parameters;

	/**
	 * Retrieve connections to MongoDB.
	 * 
	 */
	public void init() throws OZBindException {
		
		// The connection class is loaded by name, so a missing class or a failed cast is thrown
		// here and reaches the Throwable catch below.
		try {
			MongoDBClientManager mongoDBManager = MongoDBClientManager.getInstance();
			Class cls = Class.forName("oz.mongodb.OZMongoConnection");
			connection = (IMongoConnection) cls.newInstance();
			// The resolved alias replaces poolAlias, so a later call to init parses the already
			// resolved text a second time.
			if (useAlias){
				poolAlias = realKey(poolAlias);
			}
			connection.setConnection(mongoDBManager, useAlias, poolAlias, aliasFileName, url, dbName);

		} catch (Throwable t) {
			// Catching Throwable also turns errors from reflection into a bind exception with the
			// NoSQL connect code.
			String message = "Fail to connect to MongoDB :" + t.getMessage();
			cat.error(Helper.msg(OZErrorCode.MDUL_DM_NOSQL_CONNECT, getDataModule().getODIFilename(),
					getName(), message), t);
			throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_NOSQL_CONNECT, getName(), message, t);
		}
	}
	
	public void addParameters(OZNoSqlParameters parameters)
	{
		this.parameters = parameters;
	}
	
	public OZNoSqlParameter getParameter(String name)
	{
		return parameters.getParameter(name);
	}

	/**
	 * Each call uses a fresh handler that substitutes this data module's parameter values into the
	 * given text.
	 */
	public final String realKey(final String nonParsedKey) throws OZBindException {

		final _ParamterHandler ph = new _ParamterHandler(getName());
		ph.setup(getDataModule(), nonParsedKey);
		return ph.getParsedString();
	}

	/**
	 * Only cachedKey is cleared; result and connection are kept, so cached content outlives
	 * free().
	 */
	public void free() {
		cachedKey = null;
	}

	@Override
	public void setAttr(AttributeList atrList) {
		super.setAttr(atrList);
		String useAliasStr = atrList.getValue("USEALIAS");
		if (useAliasStr != null && useAliasStr.length() != 0) {
			this.useAlias = "TRUE".equalsIgnoreCase(useAliasStr);
		}
		
		this.poolAlias = atrList.getValue("POOLALIAS");
		this.aliasFileName = atrList.getValue("ALIASFILENAME");

		this.url = atrList.getValue("URL");
		this.dbName = atrList.getValue("dbName");
		// Any non-null value, even an empty string, makes getContent run the query again on every
		// call.
		this.masterSet = atrList.getValue("MASTERSET");
		
	}
	
	public IMongoConnection getConnection(){
		return this.connection;
	}

	/**
	 * Override method, return OZ ID.
	 * 
	 * @return 117
	 */
	@Override
	public int getODI_ClassID() {
		return 117;
	}

	/**
	 * Override method, return event ID for supporting JS
	 * 
	 * @return 2007
	 */
	@Override
	public int getJavaScriptEventID() {
		return 2007;
	}

	/**
	 * Valid within a Set node
	 * 
	 * @return Write('OZDataModule Filename');
	 */
	public String getODIName() {
		return getDataModule().getODIFilename();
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
	 * @return Write('OZDataStore name');
	 */
	public String getDataStoreName() {
		return this.getName();
	}

	/**
	 * Maps each data field and then each calc field of the module's parameter set to its current
	 * parameter value. Calc fields go in last, so a calc field with the same name as a data field
	 * overwrites it. With no parameter set the map is empty.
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

		for (i = 0; dataFields != null && i < dataFields.length; i++) {
			ret.put(dataFields[i].getFieldName(), getDataModule().getParameterValue(dataFields[i].getFieldName()));
		}

		for (i = 0; calcFields != null && i < calcFields.length; i++) {
			ret.put(calcFields[i].getFieldName(), getDataModule().getParameterValue(calcFields[i].getFieldName()));
		}

		return ret;
	}
	
	/**
	 * Get URL Connecting to MongoDB that is get from Attribute of ODI of MongoDB.
	 * @return Mongo URL
	 */
	public String getMongoDBURL()
	{
		return url;
	}

	public void setURL(final String url) {
		this.url = url;
	}

	public String getDatabaseName() {
		return this.databaseName;
	}
	
	/**
	 * getContent always assigns parameterHandler before it calls this method, so from there the
	 * init branch is not taken.
	 */
	private String parseQuery() throws OZBindException
	{
		if (parameterHandler == null)
		{
			init();
		}
		return parameterHandler.getParsedString();
	}
	
	public String getContent() throws OZBindException {

		final long start = System.currentTimeMillis();
		long end = 0;
		// Example: with result already set and masterSet null, the stored string is returned and
		// no query runs.
		if (this.result == null || this.masterSet != null) {
			try {

				// Build And Run Query
				String method = getParameter("METHOD").getValue();
				// The handler is set up with the module before parseQuery, which needs it to
				// produce the parsed text.
				parameterHandler = new _ParamterHandler(getName());
				// Only "FIND", in any letter case, uses QUERY, and every other METHOD value uses
				// PIPELINE_OPERATORS. A missing METHOD parameter gives a NullPointerException, and
				// the catch turns it into a bind exception.
				if (method.equalsIgnoreCase("FIND"))
				{
					parameterHandler.setup(getDataModule(), getParameter("QUERY").getValue());
				}
				else {
					parameterHandler.setup(getDataModule(), getParameter("PIPELINE_OPERATORS").getValue());
				}
				final String query = parseQuery();
				cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : "
						+ this.getName() + "> Query to run:" + query);
				
				// A new IMongoDataBase is created by reflection for each run, so it keeps no state
				// between queries.
				final Class cls = Class.forName("oz.mongodb.OZMongoDataBase");
				IMongoDataBase mongodb = (IMongoDataBase) cls.newInstance();

				// result is assigned only when getString returns, so a failed run keeps the
				// previous cached value.
				this.result = mongodb.getString(this, query);
				end = System.currentTimeMillis();
				cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : "
						+ this.getName() + ", " + (end - start) + "msec>" + " Success to execute query ");
			} catch (final Throwable t) {
				end = System.currentTimeMillis();

				String message = "MongoDB Result Set Bind Exception." + t.getMessage();
				cat.error(Helper.msg(OZErrorCode.MDUL_DM_NOSQL, message,
						this.getDataModule().getODIFilename(), this.getName()), t);

				// The failure is recorded with a "false:" prefix and the exception message before
				// the bind exception is thrown.
				this.setTrace(getName(), start, end, "false:" + t.getMessage());
				throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_NOSQL, getName(),
						message, t);

			}
		}
		return this.result;

	}
	
	/**
	 * The data info is always added to the module, but the user-defined log trace runs only when
	 * the manager reports it enabled.
	 */
	public void setTrace(String action, long start, long end,
			String success) {
		getDataModule().addDataInfo(getName(), success, "", action);
		if (udlManager == null) {
			udlManager = ResourceManager.getInstance()
					.getUDLManager();
		}

		if (udlManager.isUserDefinedEnabled()) {
			setURL(action);
			udlManager.trace(this);
		}
	}
}
