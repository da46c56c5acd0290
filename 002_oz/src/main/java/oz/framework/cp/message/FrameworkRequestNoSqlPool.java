/*
 * Serves NoSQL pool administration requests. Once the session user passes the admin check, it
 * dispatches on the request type to the MongoDB client manager and writes a
 * FrameworkResponseNoSqlPool with the same type. Types 440, 441 and 442 copy pool settings or
 * status into the response, while 443 adds a pool and 444 removes one without setting pool data on
 * the response. Alias, vendor and pool info come from the fields the parent class read off the
 * stream.
 */
package oz.framework.cp.message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.mongodb.MongoDBClientManager;
import oz.framework.nosql.NoSqlPoolInfo;
import oz.framework.nosql.NoSqlPropertyKeys;
import oz.framework.nosql.NoSqlStatusConverter;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.ManagerException;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.OZAttributeList;
import oz.framework.errorcode.OZErrorCode;

public class FrameworkRequestNoSqlPool extends FrameworkRequestNoSqlPoolCM {

	@Override
	public void fetchMessage(OZDataOutputStream out, OZHttpServer server, OZHttpServletRequest request) throws OZCPException {
		try {
			cat.debug("Reading Message is successfully completed");
			int funcType = 0;
			// The check comes before the manager is fetched, so a non-admin gets
			// MNGR_SECURITY_PERM and no pool is read or changed.
			try {
				if (!OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser()
						.isCheckAdmin(sID, env.getUser())) {
					throw new OZCPException(OZErrorCode.MNGR_SECURITY_PERM, "Check your user permission.");
				}
			} catch (OZRepositoryException e) {
				throw new OZCPException(e.getErrorCode(), e.getMessage());
			}

			MongoDBClientManager mgr = ResourceManager.getInstance().getMongodbManager();

			FrameworkResponseNoSqlPool res = new FrameworkResponseNoSqlPool();

			funcType = getType();
			cat.debug("Function Type [" + OZCPMessageAbstract.getTypeName(funcType) + "]");
			
			res.setType(funcType);
			translateEnv(res.getEnvironment());
			switch (funcType) {
			case 440: /* read pool configuration */
				// The alias read by the parent selects the data source. Its URL, vendor, database
				// name and property values are copied one by one into a NoSqlPoolInfo, each looked
				// up by its NoSqlPropertyKeys key.
				OZAttributeList info = mgr.getDataSource(getAlias());
				NoSqlPoolInfo cpInfo = new NoSqlPoolInfo();
				cpInfo.setAlias(getAlias());
				cpInfo.setURL(info.getValue(NoSqlPropertyKeys.URL_KEY));
				cpInfo.setVendor(info.getValue(NoSqlPropertyKeys.VENDOR_KEY));
				cpInfo.setDBName(info.getValue(NoSqlPropertyKeys.DB_NAME_KEY));
				cpInfo.setProps(info.getValue(NoSqlPropertyKeys.PROPS_KEY));
				res.setPoolInfo(cpInfo);
				break;
			case 441: /* read pool status */
				res.setPoolStatus(NoSqlStatusConverter.convert(mgr.getStatus(getAlias())));
				break;
			case 442: /* read all pool configurations */
				HashMap<String, OZAttributeList> list = mgr.getDataSourceList();
				// The array has exactly one slot per map entry, and ix advances once per entry.
				// For example, three pools fill slots 0 to 2 in HashMap iteration order, which is
				// not sorted by alias.
				NoSqlPoolInfo[] infos = new NoSqlPoolInfo[list.size()];
				int ix = 0;
				for (Map.Entry<String, OZAttributeList> obj : list.entrySet()) {
					String alias = (obj).getKey();
					OZAttributeList attrs = obj.getValue();

					NoSqlPoolInfo cInfo = new NoSqlPoolInfo();
					cInfo.setAlias(alias);
					cInfo.setURL(attrs.getValue(NoSqlPropertyKeys.URL_KEY));
					cInfo.setVendor(attrs.getValue(NoSqlPropertyKeys.VENDOR_KEY));
					cInfo.setDBName(attrs.getValue(NoSqlPropertyKeys.DB_NAME_KEY));
					cInfo.setProps(attrs.getValue(NoSqlPropertyKeys.PROPS_KEY));
					infos[ix++] = cInfo;
				}
				res.setPoolInfoList(infos);
				break;
			case 443: /* add pool */
				// The alias comes from the pool info itself, because read for 443 fills poolInfo
				// and not the alias field; the other four values go into the attribute list.
				OZAttributeList attr = new OZAttributeList();
				attr.put(NoSqlPropertyKeys.URL_KEY, getPoolInfo().getURL());
				attr.put(NoSqlPropertyKeys.VENDOR_KEY, getPoolInfo().getVendor());
				attr.put(NoSqlPropertyKeys.DB_NAME_KEY, getPoolInfo().getDBName());
				attr.put(NoSqlPropertyKeys.PROPS_KEY, getPoolInfo().getProps());
				mgr.add(getPoolInfo().getAlias(), attr);
				break;
			case 444: /* remove pool */
				mgr.remove(getAlias());
				break;
			default:
				throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE, "Requested service is not supported in this version");
			}
			// The response is written only when the switch completes; the default branch throws
			// first, so an unknown type gets no response body from here.
			res.write(out);
		} catch (IOException ex) {
			cat.error("Exception occured during fetching", ex);
			throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_SERVER, ex.getMessage());
		} catch (ManagerException ex) {
			cat.error("Exception occured during fetching", ex);
			throw new OZCPException(ex.getErrorCode(), ex.getMessage());
		}
	}

}
