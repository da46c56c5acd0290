/*
 * Metadata lookups on an OZDataModule: getFunctions lists functions by name and owner,
 * getTableParameters returns one OZAttributeList, and getFunctionParameters returns nothing, so
 * its results can only come back through the arrays the caller passes.
 */
package oz.framework.sap;

import java.util.Hashtable;
import java.util.List;

import oz.dm.meta.OZDataModule;
import oz.util.OZAttributeList;

public interface ISAPDataFactory
{
	public List getFunctions(OZDataModule dm, String name, String owner) throws Exception;
  public void getFunctionParameters(OZDataModule dm, String name, String param_name, OZAttributeList[] list, Hashtable[] hash) throws Exception;		
  public OZAttributeList getTableParameters(OZDataModule dm, String name, String owner, String param_name) throws Exception;
}
