/*
 * Reads an OData entity set into a JDBC ResultSet. setAttr loads the query options from the XML
 * attributes, and init creates the parameter handler. getResultSet builds the query string,
 * substitutes module parameters and encodes spaces, then gets the rows from the client of the
 * owning OZODataDataStore. Failures are logged, traced and rethrown as bind exceptions. The text
 * callbacks ignore element text, and the name and parameter getters serve the user-defined log.
 */
package oz.dm.meta;

import com.ralreto.jdbc.OZResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.intermediate.IDataModule;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.policy.ExceptionFactory;
import oz.framework.udl.UserDefinedLogManager;
import oz.server.ResourceManager;
import oz.udl.OZUserDefinedLogTarget;
import oz.util.StringUtil;
import oz.framework.errorcode.OZErrorCode;

public class OZODataDataSet extends OZRSDataSet2 implements OZTextable, OZUserDefinedLogTarget {

	private String masterSet;
	private String entitySet;
	private String filter;
	private String top;
	private String skip;
	private String orderBy;
	private String select;
	private String expand;
	private String format;
	
	private _ParamterHandler parameterHandler;
	private UserDefinedLogManager udlManager;

	
	@Override
	public void init() throws OZBindException {
		// getResultSet calls setup on this handler, so init must run first.
		parameterHandler = new _ParamterHandler(getName());
	}
	
	
	/**
	 * Example: format "json", filter "Name eq 'A'", empty TOP and getMaxRow() 100 give
	 * "?$format=json&$filter=Name eq 'A'&$top=100". After encoding this becomes
	 * "?$format=json&$filter=Name%20eq%20'A'&$top=100", which is appended to entitySet.
	 */
	@Override
	public ResultSet getResultSet(IDataModule m) throws OZBindException {

		final long start = System.currentTimeMillis();
		long end = 0;

		try {
			
			// Build And Run Query
			final StringBuffer buf = new StringBuffer();
			
			// $format is always the first option, so every later option can start with '&'.
			buf.append("?$format=").append(this.format);
			if ( !StringUtil.isEmpty(this.filter))
			{
				buf.append("&$filter=").append(this.filter);
			}
			// An explicit TOP attribute wins, and the row limit is used only when TOP is empty and
			// getMaxRow() is positive.
			if ( !StringUtil.isEmpty(this.top))
			{
				buf.append("&$top=").append(this.top);
			}
			else
			{
				if ( this.getMaxRow() > 0 )
				{
					buf.append("&$top=").append(getMaxRow());
				}
			}
			if ( !StringUtil.isEmpty(this.skip))
			{
				buf.append("&$skip=").append(this.skip);
			}
			if ( !StringUtil.isEmpty(this.orderBy))
			{
				buf.append("&$orderby=").append(this.orderBy);
			}
			if ( !StringUtil.isEmpty(this.select))
			{
				buf.append("&$select=").append(this.select);
			}
			if ( !StringUtil.isEmpty(this.expand))
			{
				buf.append("&$expand=").append(this.expand);
			}
			
			// Module parameter references in the built options are substituted before the text is
			// sent.
			parameterHandler.setup(getDataModule(), buf.toString());
			String query = parseOptions();
			// Only spaces are encoded; every other character is passed on unchanged.
			query = query.replaceAll(" ", "%20");
			
			// The owning store must be an OZODataDataStore; any other type fails the cast and
			// reaches the catch below.
			return ((OZODataDataStore)this.getDataStore()).getConnection().getODataClient().getContent(this, cat, entitySet + query, start);
			
			
		} catch (Throwable t) {
			end = System.currentTimeMillis();
			

			String message = "OData Result Set Bind Exception."  + t.getMessage();
			cat.error(Helper.msg(OZErrorCode.MNGR_DM_RESTAPI_GENERAL, message, getDataModule().getODIFilename(), this.getName()), t);

			// The failure is recorded with a "false:" prefix before the bind exception is thrown.
			this.setTrace(getName(), start, end, "false:" + t.getMessage());
			throw ExceptionFactory.createBindException(OZErrorCode.MNGR_DM_RESTAPI_GENERAL, getName(),message, t);

		}

	}
	
	private String parseOptions() throws OZBindException {
		if (parameterHandler == null) {
			init();
		}

		return parameterHandler.getParsedString();
	}
	
	/**
	 * Data info is always added to the module, and the user-defined log trace runs only when
	 * enabled.
	 */
	public void setTrace(String action, long start, long end,
			String success) {
		getDataModule().addDataInfo(getName(), success, "", action);
		if (udlManager == null) {
			udlManager = ResourceManager.getInstance()
					.getUDLManager();
		}

		if (udlManager.isUserDefinedEnabled()) {
			udlManager.trace(this);
		}
	}
	
	@Override
	public void releaseOZResultSet(OZResultSet ozrs) throws OZBindException {
		// The inherited ozrst field is cleared only when a result set was actually passed in.
		if (ozrs != null) {
			releaseResultSet(ozrs);
			ozrst = null;
		}
	}
	

	@Override
	public void releaseResultSet(ResultSet rs) {
		// A SQLException from close is ignored, so releasing never fails with one.
		try {
			rs.close();
		} catch (SQLException sqle) {
		}
	}
	
	@Override
	public void setAttr(AttributeList atrList) {
		super.setAttr(atrList);
		this.masterSet = atrList.getValue("MASTERSET");
		this.entitySet = atrList.getValue("ENTITYSET");
		this.filter = atrList.getValue("FILTER");
		this.top = atrList.getValue("TOP");
		this.skip = atrList.getValue("SKIP");
		this.orderBy = atrList.getValue("ORDERBY");
		this.select = atrList.getValue("SELECT");
		this.expand = atrList.getValue("EXPAND");
		this.format = atrList.getValue("FORMAT");
		
	}
	
	public String getForMat() {
		return this.format;
	}
	public String getEntitySet() {
		return this.entitySet;
	}

	@Override
	public int getODI_ClassID() {
		return 223;
	}

	@Override
	public int getJavaScriptEventID() {
		return 3014;
	}


	/**
	 * Element text is not used by this set, so the text callbacks keep nothing.
	 */
	public void addChars(char[] ch, int start, int length) {
		
	}


	public void completeText() {
		
	}


	public String GetText() {
		return null;
	}
	
	@Override
	public AttributeList getAttr()
	{					
		// Returned unchanged, since this set writes back no extra attributes.
		return this.backupAttributeList;
	}


	/** The ODI file of the set's module (for the user-defined log). */
	public String getODIName() {
		return getDataModule().getODIFilename();
	}

	public String getDataSetName() {
		return getName();
	}

	public String getDataStoreName() {
		// Gives an empty name when no store is attached.
		return dataStore == null ? "" : dataStore.getName();
	}

	/** The parameters as the set's store gives them to the log. */
	public HashMap getOZParam() {
		// Any other store type gives an empty map.
		if (dataStore instanceof OZODataDataStore)
			return ((OZODataDataStore) dataStore).getOZParam();
		return new HashMap();
	}
}
