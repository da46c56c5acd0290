package oz.framework.mongodb;

import java.util.List;

import oz.dm.meta.OZDataModule;
import oz.util.OZAttributeList;

/**
 * MongoDB Factory interface
 *
 */
public interface IMongoDataFactory {
	
	/**
	 * getting preview text
	 * 
	 * @param moduleInfo
	 * @param filePath			file path
	 * @param attr				connection information
	 * @param size		        number of row
	 * @return					json string
	 */
	public String getPreview(
			OZDataModule moduleInfo,
			String filePath,
			OZAttributeList attr,
			int size) throws Exception;
	
	/**
	 * getting collection list
	 * 
	 * @param moduleInfo
	 * @param dataSourceName	datasource name
	 * @param regex				regex
	 * @return					list
	 * @throws Exception 
	 */
	public List getCollectionList(
			OZDataModule moduleInfo,
			String dataSourceName,
			String regex) throws Exception;
	
}
