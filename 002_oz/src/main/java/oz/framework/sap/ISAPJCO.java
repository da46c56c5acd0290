/*
 * Single call that turns an OZSAPDataStore, a call string and a function list into a SAPResultSet,
 * and may throw any Throwable.
 */
package oz.framework.sap;

import oz.dm.meta.OZSAPDataStore;

public interface ISAPJCO
{
	public SAPResultSet getResultSet(OZSAPDataStore dataStore, String callSQL
		, String ex_field, String[][] func_list, String connection_name, String post) throws Throwable;
}
