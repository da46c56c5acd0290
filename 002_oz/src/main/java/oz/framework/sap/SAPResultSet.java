/*
 * Empty subclass of OZMSIResultSet, used as the return type of ISAPJCO.getResultSet.
 */
package oz.framework.sap;

import oz.uds.OZMSIResultSet;

public class SAPResultSet extends OZMSIResultSet 
{
	
	
	
}
