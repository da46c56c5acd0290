package oz.framework.cp.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oz.dm.Parameter;
import oz.framework.api.IReportInfo;
import oz.framework.odm.OZDataSetInfo;
import oz.framework.odm.OZODIItem;
import oz.framework.odm.OZParameter;
import oz.framework.odm.OZReportParameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.FrameworkRequestDataModuleCM;
import oz.framework.cp.message.FrameworkRequestOZDCM;
import oz.framework.cp.message.FrameworkResponseDataModule;
import oz.framework.cp.message.FrameworkResponseOZD;
import oz.framework.cp.message.FrameworkResponseParameter;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.cp.message.OZFrameworkConst;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;

/**
 * Has a report server make an OZD (a report with its data, to be opened without the server) or
 * an OZU of one or more reports. Form parameters, ODI parameters and ODI locations, application
 * (viewer) parameters, framework URLs and the memo/password settings build up in this object and
 * apply to every later getOZD/getOZU call on it; reports added with addReport carry their own
 * parameters and are made together by getOZD().
 */
public class OZDMaker extends OZAPIChannel implements OZFrameworkConst
{
	/** Reports added with addReport, made together by getOZD(). */
	private final Vector reports = new Vector();
	/** Form parameters, ODI parameters and ODI paths of the single-report calls. */
	private final ReportInfo single = new ReportInfo("", "", "");
	private final Vector applicationParams = new Vector();
	private final Vector frameworkURLs = new Vector();
	private boolean memoAllowed = true;
	private String password = "";
	private String serverDMType = "memory";
	/** Repository folder the categories of the reports are taken under; "" for the root. */
	private String subDir = "";
	private boolean enableVersion;
	private boolean rawData;
	/** Set when the maker runs inside the server: the request then goes to it in-process. */
	private OZHttpServer server;
	private OZHttpServletRequest clientReq;
	private byte[] pendingRequest;

	public OZDMaker(String svrAddress, int svrPort, String user_name, String passwd, boolean isUSL) throws OZCPException
	{
		super(svrAddress, svrPort, user_name, passwd, false, isUSL, null);
	}

	public OZDMaker(String svrAddress, int svrPort, String user_name, String passwd, boolean isUSL, String subDir) throws OZCPException
	{
		this(svrAddress, svrPort, user_name, passwd, isUSL);
		setSubDir(subDir);
	}

	public OZDMaker(String svrAddress, int svrPort, String user_name, String passwd, boolean isUSL, boolean enableVersion, String subDir) throws OZCPException
	{
		this(svrAddress, svrPort, user_name, passwd, isUSL, subDir);
		this.enableVersion = enableVersion;
	}

	public OZDMaker(String svrURL, String user_name, String passwd, boolean isUSL) throws OZCPException
	{
		super(svrURL, user_name, passwd, false, isUSL, null);
	}

	public OZDMaker(String svrURL, String user_name, String passwd, boolean rawData, String subDir) throws OZCPException
	{
		this(svrURL, user_name, passwd, false);
		this.rawData = rawData;
		setSubDir(subDir);
	}

	public OZDMaker(String svrURL, String user_name, String passwd, boolean rawData, boolean enableVersion) throws OZCPException
	{
		this(svrURL, user_name, passwd, rawData, enableVersion, null);
	}

	public OZDMaker(String svrURL, String user_name, String passwd, boolean rawData, boolean enableVersion, String subDir) throws OZCPException
	{
		this(svrURL, user_name, passwd, rawData, subDir);
		this.enableVersion = enableVersion;
	}

	/**
	 * The maker of the server's own API (OZHttpServer.getOZD): the request runs in-process through
	 * the server's message handler, logged in as serverID with reportPassword.
	 */
	public OZDMaker(String serverID, String reportPassword, ResourceManager mngr, OZHttpServer server, OZHttpServletRequest clientReq) throws OZCPException
	{
		super("", 0, serverID, reportPassword, false, false, null);
		this.server = server;
		this.clientReq = clientReq;
	}

	private void setSubDir(String subDir)
	{
		this.subDir = subDir == null ? "" : subDir;
	}

	public void connect() throws IOException
	{
		if (server == null)
			super.connect();
	}

	public void release() throws IOException
	{
		if (server == null)
			super.release();
	}

	public void sendMessage(OZCPRequestAbstract req) throws IOException
	{
		if (server == null)
		{
			super.sendMessage(req);
			return;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		OZDataOutputStream out = new OZDataOutputStream(buf);
		out.writeInt(10001);
		try
		{
			req.write(out);
		}
		catch (OZCPException e)
		{
			throw new IOException(e.getMessage());
		}
		out.flush();
		pendingRequest = server.runForViewer(buf.toByteArray(), clientReq, null, null);
	}

	public OZCPResponseAbstract receiveMessage() throws IOException, OZCPException
	{
		if (server == null)
			return super.receiveMessage();
		byte[] res = pendingRequest;
		pendingRequest = null;
		return receiveMessageWithoutCloseSocket(new OZDataInputStream(new ByteArrayInputStream(res)));
	}

	public void setMemoAllowed(boolean memoAllowed)
	{
		this.memoAllowed = memoAllowed;
	}

	/**
	 * The password the made OZD is protected with; "" for none.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * How the server holds the data while making the OZD ("memory" or "file").
	 */
	public void setServerDMType(String serverDMType)
	{
		this.serverDMType = serverDMType;
	}

	/**
	 * A viewer parameter (e.g. odi.odinames=A,B) passed as it is to the making of every report.
	 */
	public void addApplicationParameter(String name, String value)
	{
		applicationParams.addElement(new Parameter(name, value));
	}

	/**
	 * A form parameter of the report of getOZD(report, category) / getOZU.
	 */
	public void addParameter(String name, String value)
	{
		single.addParameter(name, value);
	}

	/**
	 * A parameter of the ODI odiName used by the report of getOZD(report, category) / getOZU.
	 */
	public void addODIParameter(String odiName, String name, String value)
	{
		single.addODIParameter(odiName, name, value);
	}

	/**
	 * Registers the ODI odiName as the ODI source in the category and adds all the parameters
	 * of the table (name to value) to it.
	 */
	public void addODIParameter(String odiName, String category, String source, Hashtable params)
	{
		registODIPath(odiName, joinPath(category, source));
		Enumeration names = params.keys();
		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			single.addODIParameter(odiName, name, (String) params.get(name));
		}
	}

	/**
	 * Where the ODI odiName lies in the repository (e.g. "/test/OZP_DB.odi"), in place of the one
	 * the report names.
	 */
	public void registODIPath(String odiName, String odiPathAndFileName)
	{
		single.odiPaths.put(odiName, odiPathAndFileName);
	}

	/**
	 * The framework URL (and its character set) the item key reads its data from.
	 */
	public void setFrameworkURL(String key, String url, String charset)
	{
		Parameter p = new Parameter("", "");
		p.fxItemName = key;
		p.frameworkURL = url;
		p.paramcharSet = charset == null ? "" : charset;
		frameworkURLs.addElement(p);
	}

	/**
	 * Adds a report to the ones getOZD() makes together and returns it to take its own
	 * parameters.
	 */
	public IReportInfo addReport(String category, String report) throws OZCPException
	{
		return addReport(category, report, "");
	}

	public IReportInfo addReport(String category, String report, String alias) throws OZCPException
	{
		ReportInfo info = new ReportInfo(report, joinPath(subDir, category), alias == null ? "" : alias);
		reports.addElement(info);
		return info;
	}

	public InputStream getOZD(String report, String category) throws OZCPException
	{
		return getOZD(report, category, null, null);
	}

	public InputStream getOZD(String report, String category, String[] urls) throws OZCPException
	{
		return getOZD(report, category, urls, null);
	}

	/**
	 * Makes the OZD of one report with the parameters added to this object; urls are the
	 * external resources (http:// or ozp://) to put in it, props the report's collection
	 * properties.
	 */
	public InputStream getOZD(String report, String category, String[] urls, Hashtable props) throws OZCPException
	{
		return make(new ReportInfo[] { singleReport(report, category, urls, props) }, false);
	}

	/**
	 * As getOZD(report, category, urls, props); canViewPrint goes with the report's properties.
	 */
	public InputStream getOZD(String report, String category, String[] urls, boolean canViewPrint, Hashtable props) throws OZCPException
	{
		Hashtable p = props == null ? new Hashtable() : new Hashtable(props);
		p.put("canviewprint", String.valueOf(canViewPrint));
		return getOZD(report, category, urls, p);
	}

	/**
	 * The OZD of the report in the category with the parameters added to this object, made by the
	 * server this maker runs in.
	 */
	public InputStream getOZD2(String category, String report) throws OZCPException
	{
		return getOZD(report, category, null, null);
	}

	/**
	 * The OZD of all the reports added with addReport, made by the server this maker runs in.
	 */
	public InputStream getOZD2() throws OZCPException
	{
		return getOZD();
	}

	/**
	 * As getOZD2(category, report), the data taken from the scheduled data modules; odiParams holds
	 * per ODI name its table of parameters (or a parameter's value under its own name for the
	 * report's form).
	 */
	public InputStream getOZD3(String category, String report, Hashtable odiParams) throws OZCPException
	{
		ReportInfo info = singleReport(report, category, null, null);
		if (odiParams != null)
		{
			Enumeration keys = odiParams.keys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				Object value = odiParams.get(key);
				if (value instanceof Hashtable)
				{
					Enumeration names = ((Hashtable) value).keys();
					while (names.hasMoreElements())
					{
						String name = (String) names.nextElement();
						Object v = ((Hashtable) value).get(name);
						info.addODIParameter(key, name, v == null ? "" : v.toString());
					}
				}
				else
					info.addParameter(key, value == null ? "" : value.toString());
			}
		}
		String dmType = serverDMType;
		serverDMType = "sdm";
		try
		{
			return make(new ReportInfo[] { info }, false);
		}
		finally
		{
			serverDMType = dmType;
		}
	}

	/**
	 * The form parameters (with their default values) and the ODI parameters of the report.
	 */
	public OZReportParameter getOZReportParameter(String report, String category) throws OZCPException
	{
		Parameter[] params = requestParameters(381, report, category);
		return new OZReportParameter(params, getOZQReportParameter(report, category));
	}

	/**
	 * The parameters of the ODIs the report uses, their names as ODI name "." parameter name.
	 */
	public OZParameter[] getODIParameter(String report, String category) throws OZCPException
	{
		Parameter[] params = requestParameters(387, report, category);
		OZParameter[] ret = new OZParameter[params.length];
		for (int i = 0; i < params.length; i++)
			ret[i] = new OZParameter(params[i].name, params[i].type, params[i].value, params[i].desc);
		return ret;
	}

	/**
	 * The ODIs the report uses, each with its parameters.
	 */
	public OZODIItem[] getOZQReportParameter(String report, String category) throws OZCPException
	{
		OZParameter[] params = getODIParameter(report, category);
		Vector items = new Vector();
		Hashtable byName = new Hashtable();
		for (int i = 0; i < params.length; i++)
		{
			String name = params[i].getName();
			int dot = name.indexOf('.');
			String odi = dot < 0 ? "" : name.substring(0, dot);
			Vector v = (Vector) byName.get(odi);
			if (v == null)
			{
				v = new Vector();
				byName.put(odi, v);
				items.addElement(odi);
			}
			v.addElement(new OZParameter(name.substring(dot + 1), params[i].getType(), params[i].getValue(), params[i].getDesc()));
		}
		OZODIItem[] ret = new OZODIItem[items.size()];
		for (int i = 0; i < ret.length; i++)
		{
			Vector v = (Vector) byName.get(items.elementAt(i));
			OZParameter[] p = new OZParameter[v.size()];
			v.copyInto(p);
			ret[i] = new OZODIItem((String) items.elementAt(i), p);
		}
		return ret;
	}

	/**
	 * The data sets of the report's ODIs: their service type, use, export flag, fields and row limit.
	 */
	public OZDataSetInfo[] getOZReportDataSetInfo(String report, String category) throws OZCPException
	{
		FrameworkRequestDataModuleCM req = new FrameworkRequestDataModuleCM();
		try
		{
			connect();
			setUserInMessage(req);
			req.setType(FrameworkRequestDataModuleCM.GET_DATASET_INFO);
			req.setItemName(report);
			req.setItemType(OZR_FILE);
			req.setCategoryName(joinPath(subDir, category));
			sendMessage(req);
			return ((FrameworkResponseDataModule) receiveMessage()).getDataInfo();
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

	private Parameter[] requestParameters(int type, String report, String category) throws OZCPException
	{
		FrameworkRequestDataModuleCM req = new FrameworkRequestDataModuleCM();
		try
		{
			connect();
			setUserInMessage(req);
			req.setType(type);
			req.setItemName(report);
			req.setItemType(OZR_FILE);
			req.setCategoryName(joinPath(subDir, category));
			sendMessage(req);
			Parameter[] ret = ((FrameworkResponseParameter) receiveMessage()).getParameters();
			return ret == null ? new Parameter[0] : ret;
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
	 * Makes the OZU (the report form with its resources) of one report.
	 */
	public InputStream getOZU(String report, String category, String[] urls) throws OZCPException
	{
		return make(new ReportInfo[] { singleReport(report, category, urls, null) }, true);
	}

	/**
	 * Makes one OZD of all the reports added with addReport.
	 */
	public InputStream getOZD() throws OZCPException
	{
		if (reports.size() == 0)
			throw new OZCPException("No report is added.");
		ReportInfo[] infos = new ReportInfo[reports.size()];
		reports.copyInto(infos);
		return make(infos, false);
	}

	private ReportInfo singleReport(String report, String category, String[] urls, Hashtable props)
	{
		ReportInfo info = new ReportInfo(report, joinPath(subDir, category), "");
		info.params.addAll(single.params);
		Enumeration odis = single.odiParams.keys();
		while (odis.hasMoreElements())
		{
			Object odi = odis.nextElement();
			info.odiParams.put(odi, new Vector((Vector) single.odiParams.get(odi)));
		}
		info.odiPaths.putAll(single.odiPaths);
		if (urls != null)
			info.addURL(urls);
		if (props != null)
			info.properties.putAll(props);
		return info;
	}

	private InputStream make(ReportInfo[] infos, boolean ozu) throws OZCPException
	{
		FrameworkRequestOZDCM req = new FrameworkRequestOZDCM();
		Parameter[] appParams = new Parameter[applicationParams.size()];
		applicationParams.copyInto(appParams);
		Parameter[] fxURLs = new Parameter[frameworkURLs.size()];
		frameworkURLs.copyInto(fxURLs);
		try
		{
			connect();
			setUserInMessage(req);
			req.setType(OZD_FILE);
			req.setOZU(ozu);
			req.setReports(infos);
			req.setApplicationParameters(appParams);
			req.setFrameworkURLs(fxURLs);
			req.setMemoAllowed(memoAllowed);
			req.setPassword(password);
			req.setServerDMType(serverDMType);
			req.setEnableVersion(enableVersion);
			req.setRawData(rawData);
			sendMessage(req);
			FrameworkResponseOZD res = (FrameworkResponseOZD) receiveMessage();
			return res.getInputStream();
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
	 * Copies the stream to its end and returns the number of bytes copied.
	 */
	public static int copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buff = new byte[4096];
		int len;
		int total = 0;
		while ((len = in.read(buff)) >= 0)
		{
			out.write(buff, 0, len);
			total += len;
		}
		return total;
	}

	private static String joinPath(String category, String name)
	{
		if (category == null || category.length() == 0)
			return name;
		if (category.endsWith("/"))
			return category + name;
		return category + "/" + name;
	}

	/**
	 * One report of an OZD: its item and category, the alias it is shown under, and its own
	 * parameters. It is sent to the server with write and read back there with read.
	 */
	public static class ReportInfo implements IReportInfo
	{
		private String itemName;
		private String categoryName;
		private String alias;
		final Vector urls = new Vector();
		final Vector params = new Vector();
		/** ODI name to its Vector of Parameter. */
		final Hashtable odiParams = new Hashtable();
		/** ODI name to its repository path. */
		final Hashtable odiPaths = new Hashtable();
		final Hashtable properties = new Hashtable();
		final Vector frameworkURLs = new Vector();

		public ReportInfo(String itemName, String categoryName, String alias)
		{
			this.itemName = itemName;
			this.categoryName = categoryName;
			this.alias = alias;
		}

		public String getItemName()
		{
			return itemName;
		}

		public String getCategoryName()
		{
			return categoryName;
		}

		public String getAlias()
		{
			return alias;
		}

		public void addURL(String[] values)
		{
			for (int i = 0; i < values.length; i++)
				urls.addElement(values[i]);
		}

		public void addURL(String value)
		{
			urls.addElement(value);
		}

		public void addODIParameter(String odiName, String name, String value)
		{
			Vector v = (Vector) odiParams.get(odiName);
			if (v == null)
			{
				v = new Vector();
				odiParams.put(odiName, v);
			}
			v.addElement(new Parameter(name, value));
		}

		public void addParameter(String name, String value)
		{
			params.addElement(new Parameter(name, value));
		}

		public void addProperties(String key, String value)
		{
			properties.put(key, value);
		}

		public void addFrameworkURL(String key, String url, String charset)
		{
			Parameter p = new Parameter("", "");
			p.fxItemName = key;
			p.frameworkURL = url;
			p.paramcharSet = charset == null ? "" : charset;
			frameworkURLs.addElement(p);
		}

		public String[] getURLs()
		{
			String[] ret = new String[urls.size()];
			urls.copyInto(ret);
			return ret;
		}

		public Parameter[] getParameters()
		{
			Parameter[] ret = new Parameter[params.size()];
			params.copyInto(ret);
			return ret;
		}

		/**
		 * ODI name to its parameters (Parameter[]).
		 */
		public Hashtable getODIParameters()
		{
			Hashtable ret = new Hashtable();
			Enumeration e = odiParams.keys();
			while (e.hasMoreElements())
			{
				String odi = (String) e.nextElement();
				Vector v = (Vector) odiParams.get(odi);
				Parameter[] p = new Parameter[v.size()];
				v.copyInto(p);
				ret.put(odi, p);
			}
			return ret;
		}

		/**
		 * ODI name to its repository path.
		 */
		public Hashtable getODIPaths()
		{
			return odiPaths;
		}

		public Hashtable getProperties()
		{
			return properties;
		}

		public Parameter[] getFrameworkURLs()
		{
			Parameter[] ret = new Parameter[frameworkURLs.size()];
			frameworkURLs.copyInto(ret);
			return ret;
		}

		public void write(OZDataOutputStream out) throws IOException
		{
			out.writeString(itemName);
			out.writeString(categoryName);
			out.writeString(alias);
			out.writeInt(urls.size());
			for (int i = 0; i < urls.size(); i++)
				out.writeString((String) urls.elementAt(i));
			writeParams(out, params);
			out.writeInt(odiParams.size());
			Enumeration e = odiParams.keys();
			while (e.hasMoreElements())
			{
				String odi = (String) e.nextElement();
				out.writeString(odi);
				writeParams(out, (Vector) odiParams.get(odi));
			}
			writeTable(out, odiPaths);
			writeTable(out, properties);
			out.writeInt(frameworkURLs.size());
			for (int i = 0; i < frameworkURLs.size(); i++)
			{
				Parameter p = (Parameter) frameworkURLs.elementAt(i);
				out.writeString(p.fxItemName);
				out.writeString(p.frameworkURL);
				out.writeString(p.paramcharSet);
			}
		}

		public static ReportInfo read(OZDataInputStream in) throws IOException
		{
			ReportInfo info = new ReportInfo(in.readString(), in.readString(), in.readString());
			int n = in.readInt();
			for (int i = 0; i < n; i++)
				info.urls.addElement(in.readString());
			readParams(in, info.params);
			n = in.readInt();
			for (int i = 0; i < n; i++)
			{
				String odi = in.readString();
				Vector v = new Vector();
				readParams(in, v);
				info.odiParams.put(odi, v);
			}
			readTable(in, info.odiPaths);
			readTable(in, info.properties);
			n = in.readInt();
			for (int i = 0; i < n; i++)
				info.addFrameworkURL(in.readString(), in.readString(), in.readString());
			return info;
		}

		private static void writeParams(OZDataOutputStream out, Vector v) throws IOException
		{
			out.writeInt(v.size());
			for (int i = 0; i < v.size(); i++)
			{
				Parameter p = (Parameter) v.elementAt(i);
				out.writeString(p.name);
				out.writeString(p.value);
			}
		}

		private static void readParams(OZDataInputStream in, Vector v) throws IOException
		{
			int n = in.readInt();
			for (int i = 0; i < n; i++)
				v.addElement(new Parameter(in.readString(), in.readString()));
		}

		private static void writeTable(OZDataOutputStream out, Hashtable t) throws IOException
		{
			out.writeInt(t.size());
			Enumeration e = t.keys();
			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				out.writeString(key);
				out.writeString((String) t.get(key));
			}
		}

		private static void readTable(OZDataInputStream in, Hashtable t) throws IOException
		{
			int n = in.readInt();
			for (int i = 0; i < n; i++)
				t.put(in.readString(), in.readString());
		}
	}
}
