package oz.framework.cp.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.dm.MaxRowsOfSet;
import oz.dm.Parameter;
import oz.dm.hc.HCDataModule;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.message.FrameworkRequestDataModuleCM;
import oz.framework.cp.message.FrameworkResponseDataModule;
import oz.framework.cp.message.FrameworkResponseParameter;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestItem;
import oz.framework.cp.message.repositoryex.OZRepositoryResponseItem;

/**
 * Client of the report server's framework services (the server-side counterpart of the viewer's
 * OZFrameWorkAPI). The connection, login and USL handling are those of OZAPIChannel: with
 * bAutoLogin the user logs in when the object is made.
 */
public class OZFrameworkAPI extends OZAPIChannel implements OZFrameworkConst
{
	public OZFrameworkAPI(String svrAddress, int svrPort, String user_name, String passwd, boolean bAutoLogin) throws OZCPException
	{
		super(svrAddress, svrPort, user_name, passwd, bAutoLogin);
	}

	public OZFrameworkAPI(String svrAddress, int svrPort, String user_name, String passwd, boolean bAutoLogin, String accessid) throws OZCPException
	{
		super(svrAddress, svrPort, user_name, passwd, bAutoLogin, accessid);
	}

	public OZFrameworkAPI(String svrAddress, int svrPort, String user_name, String passwd, boolean bAutoLogin, boolean isUSL, String accessid) throws OZCPException
	{
		super(svrAddress, svrPort, user_name, passwd, bAutoLogin, isUSL, accessid);
	}

	public OZFrameworkAPI(String svrURL, String user_name, String passwd, boolean bAutoLogin) throws OZCPException
	{
		super(svrURL, user_name, passwd, bAutoLogin);
	}

	public OZFrameworkAPI(String svrURL, String user_name, String passwd, boolean bAutoLogin, String accessid) throws OZCPException
	{
		super(svrURL, user_name, passwd, bAutoLogin, accessid);
	}

	public OZFrameworkAPI(String svrURL, String user_name, String passwd, boolean bAutoLogin, boolean isUSL, String accessid) throws OZCPException
	{
		super(svrURL, user_name, passwd, bAutoLogin, isUSL, accessid);
	}

	public HCDataModule getDataModule(String name, String category, Parameter[] params, boolean isShare, boolean isCacheXML,
			int dmType, int fetchMode) throws OZCPException
	{
		return getDataModule(name, category, params, isShare, isCacheXML, dmType, fetchMode, null, null, 33, false);
	}

	public HCDataModule getDataModule(String name, String category, Parameter[] params, boolean isShare, boolean isCacheXML,
			int dmType, int fetchMode, boolean isForceUpdate) throws OZCPException
	{
		return getDataModule(name, category, params, isShare, isCacheXML, dmType, fetchMode, null, null, 33, isForceUpdate);
	}

	public HCDataModule getDataModule(String name, String category, Parameter[] params, boolean isShare, boolean isCacheXML,
			int dmType, int fetchMode, String[] fieldNames, MaxRowsOfSet[] rowSets, int cachedDMType) throws OZCPException
	{
		return getDataModule(name, category, params, isShare, isCacheXML, dmType, fetchMode, fieldNames, rowSets, cachedDMType, false);
	}

	/**
	 * Has the server bind the ODI name in the category with the parameters and returns the bound
	 * module (GET_DATAMODULE). fieldNames go in the request's list of the viewer's left-out sets,
	 * rowSets limit the rows of the sets; cachedDMType is the server's cached module type (32 or 33).
	 */
	public HCDataModule getDataModule(String name, String category, Parameter[] params, boolean isShare, boolean isCacheXML,
			int dmType, int fetchMode, String[] fieldNames, MaxRowsOfSet[] rowSets, int cachedDMType, boolean isForceUpdate) throws OZCPException
	{
		FrameworkRequestDataModuleCM req = new FrameworkRequestDataModuleCM();
		req.setType(GET_DATAMODULE);
		req.setItemName(name);
		req.setItemType(ODI_FILE);
		req.setCategoryName(category);
		req.setParameters(params);
		req.setForceRefresh(isForceUpdate);
		req.setDMType(dmType);
		req.setFetchType(fetchMode);
		req.setCachedDMType(cachedDMType);
		req.setInvalidDataSets(fieldNames);
		req.setMaxRows(rowSets);
		return (HCDataModule) ((FrameworkResponseDataModule) request(req)).getDataModule();
	}

	/**
	 * Reads a bound data module as getDataModule's answer carries it (e.g. one saved to a file).
	 */
	public static HCDataModule getDataModule(InputStream reader) throws OZCPException
	{
		HCDataModule dm = new HCDataModule(1);
		try
		{
			dm.Read(new OZDataInputStream(reader));
		}
		catch (IOException e)
		{
			throw new OZCPException(e.getMessage());
		}
		return dm;
	}

	/**
	 * The data module a user stored in the repository (HCUS) under the name in the category.
	 */
	public HCDataModule getHCUSDM(String name, String category) throws OZCPException
	{
		FrameworkRequestDataModuleCM req = new FrameworkRequestDataModuleCM();
		req.setType(GET_USDM);
		req.setItemName(name);
		req.setItemType(USDM_FILE);
		req.setCategoryName(category);
		return (HCDataModule) ((FrameworkResponseDataModule) request(req)).getDataModule();
	}

	/**
	 * The parameters of the item (an ODI for ODI_FILE) with their default values.
	 */
	public Parameter[] getUserParametersWithDefaultValue(String name, int type, String category) throws OZCPException
	{
		FrameworkRequestDataModuleCM req = new FrameworkRequestDataModuleCM();
		req.setType(GET_DEFAULT_PARAMETER);
		req.setItemName(name);
		req.setItemType(type);
		req.setCategoryName(category);
		OZCPResponseAbstract res = request(req);
		Parameter[] ret = res instanceof FrameworkResponseParameter ? ((FrameworkResponseParameter) res).getParameters()
				: ((FrameworkResponseDataModule) res).getParameters();
		return ret == null ? new Parameter[0] : ret;
	}

	public byte[] getByteArrayForm(String name, String category) throws OZCPException
	{
		InputStream in = getForm(name, category, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			OZDMaker.copy(in, out);
			in.close();
		}
		catch (IOException e)
		{
			throw new OZCPException(e.getMessage());
		}
		return out.toByteArray();
	}

	/**
	 * The form (report) item of the name in the category, as the repository holds it. isUsrRoot
	 * takes the category as it is rather than under the repository's root "/".
	 */
	public InputStream getForm(String name, String category, boolean isUsrRoot) throws OZCPException
	{
		String cat = category == null ? "" : category;
		if (!isUsrRoot && !cat.startsWith("/"))
			cat = "/" + cat;
		String id = cat.endsWith("/") ? cat + name : cat + "/" + name;
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setType(256);
		req.setiIDs(new String[] { id });
		req.setModifiedTimes(new long[] { 0L });
		req.setCompress(new boolean[] { false });
		req.setObjStreams(new boolean[] { false });
		req.setLoaclCacheKeys(new String[] { "" });
		OZRepositoryResponseItem res = (OZRepositoryResponseItem) request(req);
		String[] msg = res.getErrorMsg();
		if (msg != null && msg.length > 0 && msg[0] != null && msg[0].length() > 0)
			throw new OZCPException(res.getErrorCode()[0], msg[0]);
		InputStream[] streams = res.getItemStreams();
		return streams == null || streams.length == 0 || streams[0] == null ? new ByteArrayInputStream(new byte[0]) : streams[0];
	}

}
