/*
 * Abstract SAPClientManager subclass that adds extended alias and property tables and an alias
 * lookup by file name.
 */
package oz.framework.sap;

import java.util.Hashtable;

import oz.util.OZAttributeList;

abstract public class OZSAPClientManager extends SAPClientManager
{
  abstract public Hashtable getAliasListEx();
  abstract public Hashtable getPropertyListEx();
  abstract public OZAttributeList getAlias(String fileName);
}
