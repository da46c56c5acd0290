/*
 * Carries a transaction request (an ODI name, input data and named parameters) and runs the ODI's
 * transaction on the server. read fills these fields from the stream, choosing the logger and
 * decoding prefixed parameter values. fetchMessage then loads the data module, binds the
 * parameters and a connection manager, and runs the script events around the transaction and its
 * sets. Before writing a FrameworkResponseTransaction, it closes any loaded sets and releases
 * pooled connections. Exceptions during processing are reported through the response's result and
 * error code instead of being thrown.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oz.OZThreadLocal;
import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.dm.meta.DBConnectionManager;
import oz.dm.meta.OZAbstractField;
import oz.dm.meta.OZDBMS;
import oz.dm.meta.OZDataModuleImpl;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZParameterField;
import oz.dm.meta.OZAbstractDataStore;
import oz.dm.meta.OZTransaction;
import oz.dm.meta.OZTransactionSet;
import oz.framework.cp.OZCPException;
import oz.framework.cp.ParamCipher;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.dac.DataModuleLoader;
import oz.framework.db.PoolManager;
import oz.framework.db.StoredPool;
import oz.framework.log.OZLogManager;
import oz.framework.policy.ExceptionFactory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.script.js.OZJavaScriptException;
import oz.server.LicenseHandler;
import oz.server.OZHttpServer;
import oz.server.OZServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

public class FrameworkRequestTransaction extends OZCPRequestAbstract implements OZFrameworkConst
{
	protected static final OZLog logCat = OZLogManager.getLogger(
			OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkRequestTransaction");
	protected static final OZLog forceDebug = OZLogManager.getLogger(
			OZSERVERFRAMEWORKVER.getLogVer() + OZThreadLocal.FORCEDEBUG + "FrameworkRequestTransaction");
	
	/**
	 * read sets this to either the force-debug logger or the normal one, so it stays null until
	 * read has begun, and fetchMessage logs through it.
	 */
	protected OZLog cat = null;
	protected String odiName;
	protected String inputData;
	protected Parameter[] params;
	
	/**
	 * Attachment data that write sends for type 1801. read discards incoming attachments instead
	 * of filling these fields.
	 */
	protected int fileCount;
	protected String[] fileNames;
	protected String[] filePaths;
	protected boolean[] compress;
	protected Vector fileContent = new Vector();
	/**
	 *	Constructor
	 */
	public FrameworkRequestTransaction()
	{
		super();
		this.setClassName("oz.framework.cp.message.FrameworkRequestTransaction");
	}

	/**
	 * ODI명을 설정한다. 
	 * @param fileName ODI 파일명
	 */
	public void setOdiName(String fileName)
	{
		odiName = fileName;
	}

	/**
	 * ODI명을 얻는다. 
	 * @return 설정된 ODI 파일명
	 */
	public String getOdiName()
	{
		return odiName;
	}

	/**
	 * 입력 자료를 설정한다. 
	 * @param content 입력자료
	 */
	public void setInputData(String content)
	{
		inputData = content;
	}

	/**
	 * 입력 자료를 얻는다. 
	 * @return 설정된 입력 자료
	 */
	public String getInputData()
	{
		return inputData;
	}

	private ResourceManager resourceManager = ResourceManager.getInstance();

	/**
	 * 설정된 Parameter목록을 얻는다.  
	 * @param inStream 사용되지 않는다.
	 * @return 설정된 Parameter
	 */
	public Parameter[] getParameters(InputStream inStream)
	{	
		return params;
	}

	/**
	 * Parameter 목록을 설정한다. 
	 * @param parameters 설정된 Parameter
	 * @throws IllegalArgumentException Parameter의 이름이 Null이거나 값이 Null인 경우 발생
	 */
	public void setParameters(Parameter[] parameters)
	{
		// Every entry is checked before any is stored, so a bad array leaves the previous
		// parameters in place. A null array fails with a NullPointerException on its length.
		int paramSize = parameters.length;
		for (int i = 0; i < paramSize; i++)
		{
			if (parameters[i].name == null)
				throw new IllegalArgumentException(i + "th. parameter name is null");
			if (parameters[i].value == null)
				throw new IllegalArgumentException(i + "th. parameter value is null");
		}

		params = parameters;
	}

	/**
	 * Shared by fetchMessage's try and catch blocks, so fields set before a failure are still in
	 * the response that is written.
	 */
	FrameworkResponseTransaction response = new FrameworkResponseTransaction();

	/**
	 *  본 Request에 대한 처리를 수행한다.
	 *	@dos DataOutputStream
	 *	@server 본 Request의 Handler 
	 *	@req HttpServletRequest Request
	 *	@throws OZCPException 처리 중 발생된 모든 예외는 OZCPException으로 전환하여 발생시킨다.  
	 */
	@Override
	public void fetchMessage(OZDataOutputStream dos,
							 OZHttpServer server,
							 OZHttpServletRequest req) throws OZCPException
	{
		DBConnectionManager dbconnmgr = null;
		OZDataModuleImpl dataModule = null;
		Object stData = null;
		String err = "";
		boolean callScript = false;
		int sz = 0;
		// Typed before anything can fail, so a refused request still writes its result and error.
		response.setType(this.getType());

		try
		{
			// Refuses the request unless the eForm license flag is set or the server runs bare
			// stand-alone. The refusal becomes a failed response, not a thrown error.
			if(!LicenseHandler.isEform && !OZServer.isBareStandAlone)	//eForm 라이센스가 아닌 경우
			{	
				throw ExceptionFactory.createCpException(
						26000004,"License Fail : Not supported \u2018USE-EFORM\u2019 License." , null);
			}

			cat.debug("Reading Message is successfully completed");
			cat.debug(getTaskID() + "Function Type [" +
							 OZCPMessageAbstract.getTypeName(this.getType()) + "]");

			response.setServiceType(getServiceType());
			this.translateEnv(response.getEnvironment());
			DataModuleLoader odiLoader = new DataModuleLoader();
			dbconnmgr = createConnectionManager();
			if (odiName.startsWith("ozp://"))
				odiName = odiName.substring(5);

			dataModule = loadDataModule(sID, odiName, odiLoader);
			dataModule.setClientIP(getClientIP());
			dataModule.setUserID(getEnvironment().getUser());
			// A module gets the HTTP session only when a servlet request exists. getSession(false)
			// returns the existing session without creating one.
			if (req != null)
			{
				dataModule.setUseSession(true);
				dataModule.setSession(req.getSession(false));
			}
			dataModule.setProcessorID(env.getProcessorID());
			dataModule.setFetchType(-1);	

			// Binding happens before the transaction is looked up and before any script event
			// runs.
			bindParameters(dataModule, dbconnmgr, params, server, req);

			if (dataModule.getScriptModule() != null)
				callScript = true; 

			OZTransaction trans = dataModule.getTransaction("");
			// A module with no transaction or no transaction sets is rejected with a bind error.
			// The catch turns that error into a failed response carrying its code.
			if (trans == null || dataModule.getTransactionSets().length == 0)
			{
				throw ExceptionFactory.createBindException(
						OZErrorCode.OZTRANSACTION_ITEM_ERROR, odiName, odiName+" file is not an odi for transactions");
			}

			if (dataModule.getTransactionSets().length == 0)
			{
				throw ExceptionFactory.createBindException(
						OZErrorCode.OZTRANSACTION_ITEM_ERROR, odiName, odiName+" file is not an odi for transactions");
			}

			trans.setInputData(inputData);

			trans.setDataActionModuler(odiLoader);

			// Script events run in a fixed order: 6001 and 6003 on the transaction, then 7001 on
			// each set, then 6005, whose result becomes the error message, then 6004, then 7002 on
			// each set, and finally 6002. A script error in one event is logged, and the next
			// event still runs.
			try
			{
				if(callScript)
					dataModule.getScriptModule().executeScriptEvent(
							6001, trans.getName(),trans);
			}
			catch (OZJavaScriptException ex)
			{
				cat.error("<" + dataModule.getName()+ "> Java Script Transaction OnInitialize error :" + ex.getMessage());
			}

			try
			{
				if(callScript)
					dataModule.getScriptModule().executeScriptEvent(
							6003, trans.getName(),trans);
			}
			catch (OZJavaScriptException ex)
			{
				cat.error("<" + dataModule.getName()+ "> Java Script Transaction OnPreTransaction error :" + ex.getMessage());
			}

			for (int i = 0; i < dataModule.getTransactionSets().length; i++)
			{
				try
				{
					if(callScript)
						dataModule.getScriptModule().executeScriptEvent(
								7001, dataModule.getTransactionSets()[i].getName(),dataModule.getTransactionSets()[i]);
				}
				catch (OZJavaScriptException ex)
				{
					cat.error("<" + dataModule.getName()+ "> Java Script TransactionSet OnInitialize error :" + ex.getMessage());
				}
			}

			try
			{
				if(callScript)
				{
					dataModule.getScriptModule().executeScriptEvent(
							6005, trans.getName(),trans);

					try
					{
						// The event result is kept as the response's error message even when the
						// request succeeds. Otherwise err stays empty.
						err = dataModule.getScriptModule().getEventResult().toString();
					}
					catch (Throwable ex)
					{	
						// 이벤트 결과를 얻지 못한 경우는 오류로 보지 않는다.
					}
				}
			}
			catch (OZJavaScriptException ex)
			{	
				cat.error("<" + dataModule.getName()+ "> Java Script Transaction  error :" + ex.getMessage());		
			}

			try
			{
				if(callScript)
					dataModule.getScriptModule().executeScriptEvent(
							6004, trans.getName(),trans);
			}
			catch (OZJavaScriptException ex)
			{
				cat.error("<" + dataModule.getName()+ "> Java Script Transaction OnPostTransaction error :" + ex.getMessage());
			}

			for (int i = 0; i < dataModule.getTransactionSets().length; i++)
			{
				try
				{
					if(callScript)
						dataModule.getScriptModule().executeScriptEvent(
								7002, dataModule.getTransactionSets()[i].getName(),dataModule.getTransactionSets()[i]);
				}
				catch (OZJavaScriptException ex)
				{
					cat.error("<" + dataModule.getName()+ "> Java Script TransactionSet OnFinalize error :" + ex.getMessage());
				}
			}
			try
			{
				if(callScript)
					dataModule.getScriptModule().executeScriptEvent(
							6002, trans.getName(),trans);
			}
			catch (OZJavaScriptException ex)
			{
				cat.error("<" + dataModule.getName()+ "> Java Script Transaction OnFinalize error :" + ex.getMessage());
			}

			response.setResult(true);
			response.setErrorCode(0);
			response.setErrorMsg(err);
		}
		catch (Exception e)
		{
			// Only an OZBindException keeps its own error code. Every other exception is reported
			// as 26000003 with its message.
			response.setResult(false);
			if(e instanceof OZBindException)
				response.setErrorCode(((OZBindException)e).getErrorCode());
			else
				response.setErrorCode(26000003);			
			response.setErrorMsg(e.getMessage());
			cat.error("Exception occured during fetching", e);
		}
		finally
		{
			if (dataModule != null)
			{
				// Each set that is flagged for rollback and has a live connection is rolled back
				// and unflagged. Every set is then closed, whether or not the transaction
				// succeeded.
				OZTransactionSet[] transactionSets = dataModule.getTransactionSets();

				for (int i = 0; i < transactionSets.length; i++)
				{
					OZDBMS dbms = (OZDBMS)transactionSets[i].getDataStore();
					
					// JavaScript에서 어느 TransactionSet에 대해 롤백했는지 알 수 없으므로
					// 모든 TransactionSet에 대해 롤백 요청 상태를 확인한다.
					if (transactionSets[i].getRollback() && dbms.getOZConnection() != null)
					{
						dbms.rollback(dbms.getAutoCommit());
						transactionSets[i].setRollback(false);
					}
					transactionSets[i].close();
				}
			}
			// Only a StoredPool, created when the server is not bare stand-alone, is released. In
			// stand-alone mode the PoolManager is left as is.
			if(dbconnmgr != null && !OZServer.isBareStandAlone)
			{
				StoredPool sp = (StoredPool)dbconnmgr;
				sp.releaseAll();
			}

			// Runs even when loading failed, leaving an empty list for a null module.
			setDBConns(dataModule);
			if (!StringUtil.isEmpty(getForceDebug()))
				OZThreadLocal.unset();
		}
		
		try {
			// Sent after the finally block, so rollback and pool release finish before the client
			// gets the result.
			response.write(dos);
		}catch (IOException ie) {
			// 응답 전송 중의 오류는 무시한다.
		}
	}
	/** The pool aliases of the module's database stores, for the monitor log (getDBConns). */
	private String dbConns = "";

	/**
	 * Joins the pool aliases of the DBMS stores with commas and skips any other store. For stores
	 * DBMS a, another store, DBMS b, the result is "a,b".
	 */
	private void setDBConns(OZDataModuleImpl dm)
	{
		StringBuffer sb = new StringBuffer();
		OZAbstractDataStore[] stores = dm == null ? new OZAbstractDataStore[0] : dm.getDataStores();
		for (int i = 0; i < stores.length; i++)
			if (stores[i] instanceof OZDBMS)
				sb.append(sb.length() > 0 ? "," : "").append(((OZDBMS) stores[i]).getPoolAlias());
		dbConns = sb.toString();
	}

	@Override
	public String getDBConns()
	{
		return dbConns;
	}

	/**
	 * Parameter 를 Transaction에 binding한다.
	 * 
	 * @param dm Transaction
	 * @param dbconnmgr DBConnectionManager
	 * @param params Parameter 목록
	 * @param server OZHttpServer
	 * @param   req OZHttpServletRequest
	 * @throws  OZBindException Parameter binding 중 예외 발생시
	 */
	private void bindParameters(
			OZDataModuleImpl dm,
			DBConnectionManager dbconnmgr,
			Parameter[] params,
			OZHttpServer server,
			OZHttpServletRequest req) throws OZBindException
	{
		OZDataSet paramSet = dm.getParameterSet();
		// Each parameter reuses the parameter set's field of the same name when there is one, and
		// otherwise gets a new OZParameterField. Its value and type are set before any field is
		// added to the set.
		OZAbstractField bindedFields[] = new OZAbstractField[params.length];
		for (int i = 0 ; i < params.length ; i++) {
			bindedFields[i] = (OZAbstractField)paramSet.getField(params[i].name);
			if (bindedFields[i] == null) {
				bindedFields[i] = new OZParameterField();
				bindedFields[i].setFieldName(params[i].name);
			}

			bindedFields[i].setValue(params[i].value);	
			bindedFields[i].setFieldType(params[i].type);
		}

		for (int i = 0 ; i < params.length ; i++)
			paramSet.addField(bindedFields[i]);
		// After all fields are added, the set's state is set to 2. The raw array, connection
		// manager, server and request are then handed to the module.
		paramSet.SetState(2);
		dm.setParameter(params);
		dm.setDBConnMgr(dbconnmgr);
		dm.ozHttpServer = server;
		dm.ozHttpServletRequest = req;
	}

	/**
	 * Connection Pool을 생성한다.
	 * 
	 * 독립 실행인 경우는 PoolManager를 그대로 사용하고, 그 외에는 StoredPool로 감싼다.
	 * @return 생성된 Connection Pool
	 */
    private DBConnectionManager createConnectionManager()
    {
		// Both branches use the PoolManager obtained with null arguments. Outside stand-alone mode
		// it is wrapped, so fetchMessage can call releaseAll on the wrapper.
		if(OZServer.isBareStandAlone) return PoolManager.getInstance(null, null);
        else return new StoredPool(PoolManager.getInstance(null, null));	
    }
	
    /**
     * Transaction ODI를 생성한다.
     * @param sid 현재 Session의 ID
	 * @param odiName ODI파일명
	 * @param odiLoader ODI를 읽는 Loader	 
     * @return 생성된 Transaction
     * @throws OZBindException ODI를 읽는 중 예외 발생시
     */
	private OZDataModuleImpl loadDataModule(Object sid, String odiName, DataModuleLoader odiLoader) 
        throws OZBindException, OZRepositoryException
	{
		OZDataModuleImpl dm = null;

		// The loaded module is cast to OZDataModuleImpl and records the name it was loaded under.
		dm = (OZDataModuleImpl)odiLoader.load(sid, odiName);
		dm.setODIFilename(odiName);
		
		return dm;
	}
	
	/**
	 * OZDataInputStream을 통해서 Message를 읽어들인다.
	 * @param dis OZDataInputStream
	 * @exception IOException
	 */
	@Override
	public void read(OZDataInputStream dis) throws IOException, OZCPException
	{
		try {
			env.read(dis);
			
			// A non-empty force-debug value is stored in the thread local and switches this
			// request to the force-debug logger. fetchMessage unsets the thread local at its end.
			if (!StringUtil.isEmpty(getForceDebug()))
			{
				OZThreadLocal.set(getForceDebug());
				forceDebug.setPriority("FORCEDEBUG");
				cat = this.forceDebug;
			}
			else
				cat = this.logCat;
			
			setType(dis.readInt());
			switch(type) {
				case 1801:
					setOdiName(dis.readString());
					setInputData(dis.readString());
					int i = -1;
					int cnt = dis.readInt();
					// A negative count stops reading with an IOException before any array is
					// allocated.
					if (cnt < 0) throw new IOException("Negative count of OZ parameter");
					params = new Parameter[cnt];
					for (i = 0 ; i < cnt ; i++) {
						params[i] = new Parameter();
						params[i].name = dis.readString();
						String value = dis.readString();
						// Prefixes are matched case-insensitively and cut off by their literal
						// length. [EncryptedForServer].[UTF-8].x becomes encryptParamWithFlag(x,
						// true), [encryptedforserver].[oz1].x becomes digestString(x), and any
						// other [encryptedforserver].x becomes encryptParam(x).
						// [encryptedforinternal].x becomes encryptParamWithFlag(x, true), and
						// values without a prefix pass through.
						if (value.toLowerCase().startsWith("[encryptedforserver]."))
						{
							if (value.toLowerCase().startsWith("[encryptedforserver].[utf-8]."))
								value = ParamCipher.encryptParamWithFlag(value.substring("[encryptedforserver].[utf-8].".length()), true);
							else if (value.toLowerCase().startsWith("[encryptedforserver].[oz1]."))
								value = ParamCipher.digestString(value.substring("[encryptedforserver].[oz1].".length()));
							else
								value = ParamCipher.encryptParam(value.substring("[encryptedforserver].".length()));
						}
						else if (value.toLowerCase().startsWith("[encryptedforinternal]."))
							value = ParamCipher.encryptParamWithFlag(value.substring("[encryptedforinternal].".length()), true);
						params[i].value = value; 
					}
					// 첨부 파일 정보는 읽어서 버린다.
					int fileCnt = dis.readInt();
					for (int j = 0; j < fileCnt; j++)
					{
						dis.readString();
						dis.readString();
						dis.readBoolean();
						int len = dis.readInt();
						if (len < 0) throw new IOException("Negative length of attached file");
						byte[] bbb = new byte[Math.min(len, 8192)];
						int remain = len;
						while (remain > 0)
						{
							int n = dis.read(bbb, 0, Math.min(remain, bbb.length));
							if (n <= 0)
								break;
							remain -= n;
						}
					}

					// Builds a summary such as odi name;a.odi,OZParam;[id=1][mode=x] from the
					// values as already decoded.
					serviceParameter.append("odi name;");
					serviceParameter.append(odiName);
					serviceParameter.append(",OZParam;");
					for(int j=0;j < cnt ;j++)
					{	
						serviceParameter.append("[" + params[j].name + "=");
						serviceParameter.append(params[j].value + "]");
					}
					break;
			}
		}
		catch (IOException e) {
			// cat is still null when env.read fails, so the normal logger is used in that case.
			if (cat == null)
				logCat.error("Error occured during reading Message via network", e);
			else
				cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	/**
	 * OZDataOutputStream을 통해서 Message를 기록한다.
	 * @param dos OZDataOutputStream
	 * @exception IOException
	 */
	@Override
	public void write(OZDataOutputStream dos) throws IOException, OZCPException
	{
		try  {
			dos.writeString(this.getClassName());
			env.write(dos);
			dos.writeInt(this.getType());
			switch(type) {
				case 1801:
					// Writes the ODI name, the input data, each parameter name and value, and then
					// the attachment fields. fileContent is cleared and dropped after sending.
					dos.writeString(getOdiName());
					dos.writeString(getInputData());
					int cnt = params.length;
					dos.writeInt(cnt);
					for (int i = 0 ; i < cnt ; i++) {
						dos.writeString(params[i].name);
						dos.writeString(params[i].value);
					}
					dos.writeInt(this.fileCount);
					for (int j = 0; j < this.fileCount; j++)
					{
						dos.writeString(fileNames[j]);
						dos.writeString(filePaths[j]);
						dos.writeBoolean(compress[j]);
						byte[] bbb = (byte[]) fileContent.get(j);
						dos.write(bbb,0,bbb.length);						
					}
					fileContent.clear();
					fileContent = null;
					break;
			}
			dos.flush();
		}
		catch(IOException e)  {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
