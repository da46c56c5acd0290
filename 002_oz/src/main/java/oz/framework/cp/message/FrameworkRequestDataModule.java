package oz.framework.cp.message;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import com.ralreto.file.OZCommonFileHeader;

import oz.dm.DMConst;
import oz.dm.MaxRowsOfSet;
import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.dm.hc.HCDataModule;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;
import oz.dm.meta.DBConnectionManager;
import oz.dm.meta.OZAbstractDataSet;
import oz.dm.meta.OZAbstractDataStore;
import oz.dm.meta.OZAbstractField;
import oz.dm.meta.OZDataModuleImpl;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.dm.meta.OZParameterField;
import oz.dm.meta.UserParameterLoaderFactory;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.CompressedOutputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.dac.DataModuleLoader;
import oz.framework.db.PoolManager;
import oz.framework.db.StoredPool;
import oz.framework.odm.OZDataSetInfo;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.OZHttpServer;
import oz.server.OZServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.OZAttributeList;
import oz.framework.errorcode.OZErrorCode;

/**
 * Serves a viewer's data module request: the ODI (category/item in the repository) is loaded,
 * given the request's parameters and bound set by set into a module of the asked type, which is
 * answered whole (380, 383; fetch mode 17) or streamed as it is bound (fetch mode 16). 381 and
 * 387 answer the ODI's parameters with their default values (387 with type and description), 389
 * the information of its data sets.
 */
public class FrameworkRequestDataModule extends FrameworkRequestDataModuleCM {

	@Override
	public void fetchMessage(OZDataOutputStream dos, OZHttpServer server, OZHttpServletRequest req) throws OZCPException {
		OZDataModuleImpl dm = null;
		DBConnectionManager pool = null;
		try {
			switch (type) {
			case GET_DATAMODULE:
			case GET_APPLICATION_DM: {
				dm = load(server, req);
				pool = pool();
				FrameworkResponseDataModule response = response();
				response.setDmType(dmType);
				response.setCompressed(compress);
				response.setServiceType(getServiceType());
				if (req != null && req.getParameter("ozds.enable") != null)
					response.setHttpRequest(req);	// the data service: written in its ozds.format
				if (fetchType == DMConst.DM_CONCURRENT_FETCH) {
					response.setFetchMode(fetchType);
					response.WriteDMCommon(dos);
					bindConcurrent(dm, pool, dmType, dos, compress);
					break;
				}
				IDataModule idm = bind(dm, pool, dmType);
				response.setFetchMode(17);
				response.setDataModule(idm);
				response.SetInvalidCaching(forceRefresh);
				response.write(dos);
				break;
			}
			case GET_DEFAULT_PARAMETER:
			case GET_ODI_PARAMETER: {
				Parameter[] params;
				try (InputStream in = odi()) {
					params = UserParameterLoaderFactory.getLoader().load(in);
				}
				for (int i = 0; i < params.length; i++)
					if (params[i].desc == null)
						params[i].desc = "";
				FrameworkResponseParameter response = new FrameworkResponseParameter();
				response.setType(type);
				translateEnv(response.getEnvironment());
				response.setParameters(params);
				response.write(dos);
				break;
			}
			case GET_DATASET_INFO: {
				dm = load(server, req);
				OZDataSet[] sets = dm.getDataSets();
				OZDataSetInfo[] infos = new OZDataSetInfo[sets.length];
				for (int i = 0; i < sets.length; i++) {
					OZAttributeList fields = new OZAttributeList();
					OZField[] f = sets[i].getDataFields();
					for (int j = 0; j < f.length; j++)
						fields.put(f[j].getFieldName(), String.valueOf(((OZAbstractField) f[j]).getFieldType()));
					OZAbstractDataSet set = (OZAbstractDataSet) sets[i];
					infos[i] = new OZDataSetInfo(set.getName(), String.valueOf(set.getODI_ClassID()), !dm.IsInvalidSet(set.getName()),
							!set.isHidden(), fields, set.getMaxRow());
				}
				FrameworkResponseDataModule response = response();
				response.setDataInfo(infos);
				response.write(dos);
				break;
			}
			default:
				throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE, "Requested service is not supported in this version");
			}
			setServiceOK();
		} catch (OZCPException e) {
			throw e;
		} catch (Exception e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(e instanceof oz.dm.OZBindException ? ((oz.dm.OZBindException) e).getErrorCode() : 10903001, e.getMessage());
		} finally {
			release(dm, pool);
		}
	}

	/** The pool of one request: the server's pool, or a wrapper that frees what the request took. */
	static DBConnectionManager pool() {
		return OZServer.isBareStandAlone ? PoolManager.getInstance(null, null) : new StoredPool(PoolManager.getInstance(null, null));
	}

	/** Binds every set of the module that has no master (details bind with their masters) into a module of the type. */
	static IDataModule bind(OZDataModuleImpl dm, DBConnectionManager pool, int dmType) throws Exception {
		IDataModule idm = open(dm, pool, dmType);
		OZDataSet[] sets = dm.getDataSets();
		for (int i = 0; i < sets.length; i++)
			if (isMaster(sets[i]))
				sets[i].bind(idm);
		return idm;
	}

	private static IDataModule open(OZDataModuleImpl dm, DBConnectionManager pool, int dmType) throws Exception {
		dm.setDBConnMgr(pool);
		IDataModule idm = IDataModuleFactory.GetInstance(dmType);
		OZAbstractDataStore[] stores = dm.getDataStores();
		for (int i = 0; i < stores.length; i++)
			stores[i].init();
		return idm;
	}

	private static boolean isMaster(OZDataSet set) {
		return !(set instanceof OZAbstractDataSet) || ((OZAbstractDataSet) set).getMasterSetName() == null;
	}

	/**
	 * The concurrent fetch (16) as the client's ProtocolReader reads it, after the response header:
	 * 16 and the module header; per set its table (17) and rows (18, 19) as they are bound
	 * (BindRealTimeReport), each table closed (20, its name) when its set and its details are done;
	 * then 21. A failed bind ends the stream with 26 (set id, set name, error code, message).
	 */
	static void bindConcurrent(OZDataModuleImpl dm, DBConnectionManager pool, int dmType, OZDataOutputStream dos, boolean compress) throws Exception {
		OZDataOutputStream out = compress ? new OZDataOutputStream(new CompressedOutputStream(dos)) : dos;
		out.writeByte(16);
		out.writeUTF2(HCDataModule.MAGIC);
		out.writeInt(HCDataModule.VERSION);
		out.writeUTF2("");
		out.writeInt(0);
		Set closed = new HashSet();
		try {
			HCDataModule idm = (HCDataModule) open(dm, pool, dmType);
			OZDataSet[] sets = dm.getDataSets();
			for (int i = 0; i < sets.length; i++) {
				if (!isMaster(sets[i]))
					continue;
				sets[i].BindRealTimeReport(idm, out);
				String[] names = idm.GetDataSetNames();
				for (int t = 0; t < names.length; t++)
					if (closed.add(names[t])) {
						out.writeByte(20);
						out.writeUTF2(names[t]);
					}
				out.flush();
			}
			out.writeByte(21);
			out.flush();
		} catch (OZBindException e) {
			out.writeByte(26);
			out.writeInt(0);
			out.writeUTF2("");
			out.writeInt(e.getErrorCode());
			out.writeUTF2(String.valueOf(e.getMessage()));
			out.flush();
			throw e;
		}
	}

	static void release(OZDataModuleImpl dm, DBConnectionManager pool) {
		if (dm != null) {
			OZAbstractDataStore[] stores = dm.getDataStores();
			for (int i = 0; i < stores.length; i++)
				stores[i].free();
		}
		if (pool instanceof StoredPool)
			((StoredPool) pool).releaseAll();
	}

	private String odiPath() {
		String category = categoryName == null || categoryName.length() == 0 ? "/" : categoryName;
		return (category.endsWith("/") ? category : category + "/") + itemName;
	}

	private InputStream odi() throws Exception {
		return new OZCommonFileHeader("ODI").FetchHeader(OZRepositoryAdapterFactory.getInstance().getItem(sID, odiPath(), 65280));
	}

	private FrameworkResponseDataModule response() {
		FrameworkResponseDataModule response = new FrameworkResponseDataModule();
		response.setType(type);
		translateEnv(response.getEnvironment());
		return response;
	}

	/** The ODI with the request's user, parameters, left-out sets and row limits. */
	private OZDataModuleImpl load(OZHttpServer server, OZHttpServletRequest req) throws Exception {
		OZDataModuleImpl dm = load(sID, odiPath(), env.getUser(), parameters);
		dm.setClientIP(getClientIP());
		dm.setProcessorID(env.getProcessorID());
		dm.setFetchType(fetchType);
		if (req != null) {
			dm.setUseSession(true);
			dm.setSession(req.getSession(false));
		}
		dm.ozHttpServer = server;
		dm.ozHttpServletRequest = req;
		dm.setInvalidSets(invalidDataSets);
		for (int i = 0; i < maxRows.length; i++) {
			OZDataSet set = dm.getDataSet(maxRows[i].setName);
			if (set instanceof OZAbstractDataSet)
				((OZAbstractDataSet) set).setMaxRow(maxRows[i].maxRows);
		}
		return dm;
	}

	/** The ODI at that repository path, loaded for the user, its parameter set given the parameters. */
	static OZDataModuleImpl load(Object sid, String odiPath, String user, Parameter[] parameters) throws Exception {
		OZDataModuleImpl dm = (OZDataModuleImpl) new DataModuleLoader().load(sid, odiPath);
		dm.setODIFilename(odiPath);
		dm.setUserID(user);
		OZDataSet paramSet = dm.getParameterSet();
		for (int i = 0; paramSet != null && i < parameters.length; i++) {
			OZAbstractField f = (OZAbstractField) paramSet.getField(parameters[i].name);
			if (f == null) {
				f = new OZParameterField();
				f.setFieldName(parameters[i].name);
				paramSet.addField(f);
			}
			f.setValue(parameters[i].value);
		}
		dm.setParameter(parameters);
		return dm;
	}
}
