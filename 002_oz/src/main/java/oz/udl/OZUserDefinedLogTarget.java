package oz.udl;

import java.util.HashMap;

/**
 * What a user-defined logger (ozudl.properties, OZ_USER_DEFINED_LOG.Class) is told about a traced
 * data access: the data module (ODI), the set and store that ran, and the module's parameters.
 * Data stores and sets pass themselves to UserDefinedLogManager.trace.
 */
public interface OZUserDefinedLogTarget {

	/** The ODI file name of the data module. */
	public String getODIName();

	/** The data set name, "" outside a set. */
	public String getDataSetName();

	/** The data store name, "" outside a store. */
	public String getDataStoreName();

	/** Parameter name to current value of the data module. */
	public HashMap getOZParam();
}
