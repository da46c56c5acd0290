package oz.framework.cp.client;

import java.io.IOException;
import java.io.InputStream;

import com.ralreto.file.OZCommonFileHeader;

import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestScheduledDMCM;
import oz.framework.cp.message.FrameworkResponseScheduledDM;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.cp.message.repository.OZRepositoryConst;
import oz.framework.cp.message.repository.OZRepositoryRequestUserIDCM;
import oz.framework.cp.message.repository.OZRepositoryResponseUserID;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestItem;
import oz.framework.cp.message.repositoryex.OZRepositoryResponseItem;
import oz.framework.odm.OdiDocument;
import oz.framework.odm.OdiListReader;

/**
 * What the scheduler asks of a report server: login and the admin check, the ODIs a report
 * uses, and the scheduled data modules the server keeps for reports and ODIs. The connection,
 * USL and login are those of OZAPIChannel; the scheduler calls getUSL and loginToServer itself.
 */
public class OZFrameworkSchedulerAPI extends OZAPIChannel implements OZFrameworkConst
{
	public OZFrameworkSchedulerAPI(String svrAddress, int svrPort, String user_name, String passwd, boolean isUSL) throws OZCPException
	{
		super(svrAddress, svrPort, user_name, passwd, false, isUSL, null);
	}

	public OZFrameworkSchedulerAPI(String svrAddress, int svrPort, String user_name, String passwd, boolean isUSL, String accessid) throws OZCPException
	{
		super(svrAddress, svrPort, user_name, passwd, false, isUSL, accessid);
	}

	public OZFrameworkSchedulerAPI(String svrURL, String user_name, String passwd, boolean isUSL) throws OZCPException
	{
		super(svrURL, user_name, passwd, false, isUSL, null);
	}

	public OZFrameworkSchedulerAPI(String svrURL, String user_name, String passwd, boolean isUSL, String accessid) throws OZCPException
	{
		super(svrURL, user_name, passwd, false, isUSL, accessid);
	}

	/**
	 * Whether this user, with the given password, is the server's administrator.
	 */
	public boolean checkAdmin(String pwd) throws OZCPException
	{
		OZRepositoryRequestUserIDCM req = new OZRepositoryRequestUserIDCM();
		try
		{
			connect();
			setUserInMessage(req);
			req.getEnvironment().setPasswd(pwd);
			req.setType(OZRepositoryConst.GET_USERID_NAME);
			req.setUserName(user_name);
			sendMessage(req);
			OZRepositoryResponseUserID res = (OZRepositoryResponseUserID) receiveMessage();
			return String.valueOf(res.getUid()).equals(OZRepositoryConst.RP_OLD_ADMIN_ID);
		}
		catch (IOException e)
		{
			throw new OZCPException(e.getMessage());
		}
		finally
		{
			try
			{
				release();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * The ODIs the report uses, read from the report form in the repository.
	 */
	public OdiDocument[] getODIList(String report, String category) throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		InputStream in = null;
		try
		{
			connect();
			setUserInMessage(req);
			req.setType(128);
			req.setiIDs(new String[] { joinPath(category, report) });
			req.setCompress(new boolean[] { false });
			req.setObjStreams(new boolean[] { false });
			sendMessage(req);
			OZRepositoryResponseItem res = (OZRepositoryResponseItem) receiveMessage();
			String[] msgs = res.getErrorMsg();
			if (msgs != null && msgs[0] != null && msgs[0].length() > 0)
				throw new OZCPException(res.getErrorCode()[0], msgs[0]);
			in = new OZCommonFileHeader("OZR").FetchHeader(res.getItemStreams()[0]);
			return new OdiListReader(category, report).read(in, false).getDocuments();
		}
		catch (OZCPException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new OZCPException(e.getMessage());
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
				release();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Has the server run and keep the scheduled data module of a report (isReport; modeOrGroup is
	 * then the report's DM mode and category its DM source) or of an ODI (modeOrGroup the ODI's
	 * group, category its category), for the given parameters; outPath is where a result the user
	 * asked for is written, "" for none.
	 */
	public void setSettingScheduledDM(boolean isReport, String modeOrGroup, String category, String name,
			Parameter[] params, String outPath) throws OZCPException
	{
		FrameworkRequestScheduledDMCM req = new FrameworkRequestScheduledDMCM();
		try
		{
			connect();
			setUserInMessage(req);
			req.setType(FrameworkRequestScheduledDMCM.SET_SCHEDULED_DM);
			req.setReport(isReport);
			req.setGroupName(modeOrGroup);
			req.setCategoryName(category);
			req.setItemName(name);
			req.setParameters(params);
			req.setOutPath(outPath);
			sendMessage(req);
			FrameworkResponseScheduledDM res = (FrameworkResponseScheduledDM) receiveMessage();
		}
		catch (IOException e)
		{
			throw new OZCPException(e.getMessage());
		}
		finally
		{
			try
			{
				release();
			}
			catch (IOException e)
			{
			}
		}
	}

	private static String joinPath(String category, String name)
	{
		if (category == null || category.length() == 0)
			return "/" + name;
		if (category.endsWith("/"))
			return category + name;
		return category + "/" + name;
	}
}
