/*
 * Holds the settings of a data source: connection settings, data-module and fetch options, and a
 * tree of parameter fields, include fields, data stores, data sets and actions kept in inherited
 * collections. initFromInstanceStream fills that tree from a binary stream in one fixed order. The
 * parameter methods read and write values through paramSource. getAllParameter and
 * setEncryptOZParameterValue copy those values into ParamList fields that are reused between
 * calls. GetDataModule and GetConcurrentDataModule turn the stores and sets into a Protocol whose
 * first table is named OZParam, followed by one table per data set.
 */
package oz.cframework.cp.client;

import common.io.CJDataInputStream;
import common.io.StreamContentReader;

import java.io.IOException;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.client.cache2.ResourcePath;
import game.client.util.CJOZAttributeList;
import oz.datamodule.ParamList;
import oz.datamodule.NameValue;
import oz.datamodule.DmConstants;
import oz.cell.RowFactory;
import oz.cell.Protocol;
import oz.cell.ProtocolFactory;
import oz.cell.DataTable;
import app.core.BarcodeException;

public class OZDataInfo extends OZDataInfoBase
{
	/**
	 * Connection kinds stored in server_type. setServerType maps the names TCP, HTTP, OZP, LOCAL
	 * and WEBSERVER, ignoring case, to 1 through 5. CONN_NONE (0) is what IsClientOnly tests for.
	 */
	public static final int CONN_NONE = 0;
	public static final int CONN_TCP = 1;
	public static final int CONN_HTTP = 2;
	public static final int CONN_OZP = 3;
	public static final int CONN_LOCAL = 4;
	public static final int CONN_WEBSERVER = 5;
	
	/**
	 * Reused buffer: each getAllParameter call clears and refills it, so a list returned earlier
	 * changes when getAllParameter runs again.
	 */
	private ParamList			m_Parameter = new ParamList( );
	/**
	 * Created on the first setEncryptOZParameterValue call and cleared on later ones. Until then
	 * it is null, so getEncryptOZParameter returns null when encryption is on but that method has
	 * not run.
	 */
	private ParamList			m_pCPParameter = null;
	
	private String 				name = "";
	private String 				key = "";
		
	//server setting
	private String 				user = "";
	private String 				passwd = "";
	private String				group_path = "";
	private String 				category_path = "";
	private String				ozp_path = "";
	private String				server_ip = "";
	private int					server_port;
	private String				server_url = "";
	private int					server_type;

	private String				clientdmtype = "";
	private String				serverdmtype = "";
	private String				fetchtype = "";
	private String				fetchunit = "";
	private boolean				doCompress = false;
	private boolean				disconnectCache;
	private boolean				bUseBareServer;
	
	//local datamodule settion;
	private String				strSDMPath = "";
	private String				strScheduledData = "";
	
	private boolean				bUseSharedData = false;
	private boolean				bCreateSharedData = false;
	private boolean				bRefreshByOZParam = true;
	
	private String				strFrameWorkURL = "";
	private ResourcePath		m_pOZURLInfo = null;

	private boolean				bIgnoreActionFieldType;
	private boolean				bBareServerSynced;
	
	public int					bind_type;
	
	public OZDataInfo()
	{
		initialize();
	}
	
	/**
	 * Called by the constructor. Although bRefreshByOZParam is declared true, this method sets it
	 * to false, so a new object reports false. It does not touch server_url, user, passwd or
	 * fetchunit, which keep their declared empty values.
	 */
	public void initialize()
	{
		bBareServerSynced = false;
		bIgnoreActionFieldType = true;
		name = "test_odi.odi";
		key = name;
		
		server_ip = "127.0.0.1";
		server_port = 8002;
		server_type = CONN_NONE;
		doCompress = false;
		disconnectCache = false;
		bUseBareServer = false;

		m_pOZURLInfo = null;
		bUseSharedData = false;
		bCreateSharedData = false;
		bRefreshByOZParam = false;
		m_bEncrypt = false;
		
		// Types are stored as the names DmConstants gives for codes 2, 32 and 16. GetDataModule
		// turns them back into codes with parseConstant.
		clientdmtype = DmConstants.constantName(2);
		serverdmtype = DmConstants.constantName(32);
		fetchtype = DmConstants.constantName(16);
	}
	
	@Override
	public String getName( ) { return name; }
	public void setName(String name)
	{
		this.name = name;
	}

	public void setKey(String key)
	{
		this.key = key;
	}
	
	public String getKey()
	{
		return this.key;
	}
	
    /**
     * The field is looked up through a StringRef out-parameter. An unknown name returns the empty
     * string, so a missing parameter looks the same as one with an empty value.
     */
    public String getParameter(String ParamName)
    {
    	String tmpVal = "";

    	StringRef tmpStrRef = new StringRef(null);
        
        if (paramSource.getField(ParamName, tmpStrRef))
        {
        	tmpVal = ((OZField)tmpStrRef.value).getValue();
        }
        
        return tmpVal;
    }
    
    /**
     * Only changes a field that already exists. An unknown name is ignored, and no field is added.
     */
    public void setParameter(String ParamName, String sFieldValue)
    { 
    	StringRef tmpStrRef = new StringRef(null);
    	
    	if (paramSource.getField(ParamName, tmpStrRef))
        {
            ((OZField)tmpStrRef.value).setValue(sFieldValue);
        }
        
    }
    
    private boolean m_bEncrypt;
    public void setEncrypt(boolean b)
    {
    	m_bEncrypt = b;
    }
    
    public boolean isEncrypt()
    {
    	return m_bEncrypt;
    }
    
    
    /**
     * First builds a name-value list from every paramSource field, with each value replaced by a
     * prefixed encrypted form. Then, for each pList entry whose name is already among those
     * fields, the plain pList value replaces the encrypted one. pList names with no matching field
     * are dropped. The result is copied into m_pCPParameter.
     */
    public void setEncryptOZParameterValue(ParamList pList)
    {    	
    	ObjectList	pFieldList = null;
    	OZField		pOZParam = null;
    	CJOZAttributeList paramNVList = new CJOZAttributeList ( );    	
    	
    	if( m_pCPParameter == null)
    		m_pCPParameter = new ParamList( );
    	else
    		m_pCPParameter.clear();
    	 
    	pFieldList = paramSource.getFieldList();
    	for(int i = pFieldList.size() - 1; i >= 0; i--)    
    	{
    		pOZParam = (OZField)pFieldList.get(i);
    		String strValue = pOZParam.getValue();

    		// If encryption throws IOException, the trace is printed and the plain value is
    		// stored, because strValue is reassigned only when encrypt returns.
    		try
    		{
    			strValue = "[encryptedforinternal]." + StreamContentReader.encrypt("PARAMKEY", strValue);
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();
    		}
    		
    		paramNVList.put( pOZParam.getName( ), strValue );   	    		
    	}

    	
    	//같은이름이 하나가 더 있으면
    	//두번째는 무시한다.
    	int nCount;
    	StringRef  pValue = new StringRef("");
    	NameValue pNameValue;
    	for(int i = pList.size() - 1; i >= 0;  i--)
    	{
    		pNameValue = pList.getEntry( i );
    		// The result of find is used only as a found or not-found test. pValue receives the
    		// current value but is never read.
    		nCount = paramNVList.find(pNameValue.name, pValue);
    		if( nCount > -1)
    			paramNVList.put( pNameValue.name, pNameValue.value );   	    		
    	}
    	
    	for(int i = paramNVList.getLength() - 1; i >=0; i--)
    	{
    		m_pCPParameter.addEntry( paramNVList.getName( i ), paramNVList.getValue( i ) );
    	}

    	paramNVList.clear ( );
    	paramNVList = null;
    }
    
    /**
     * When encryption is off, this returns getAllParameter's plain values, which rebuilds
     * m_Parameter as a side effect.
     */
    public ParamList getEncryptOZParameter()
    {
    	if( m_bEncrypt )
    		return m_pCPParameter;
    	
    	return getAllParameter();
    }
    
    /**
     * Entries are applied from the last index to the first, and names with no matching field are
     * skipped. If pList holds the same name at indexes 0 and 3, index 3 is applied first and index
     * 0 last, so index 0 wins.
     */
    public void setParameters(ParamList pList )
    {
    	NameValue pValue;
    	StringRef pItemValue = new StringRef(null);
    	
    	for(int i = pList.size() - 1; i >= 0; i--)
    	{
    		
    		pValue = pList.getEntry(i);
    		if (paramSource.getField(pValue.name, pItemValue))
    		{
    			((OZField)pItemValue.value).setValue(pValue.value);
    		}
    	}
    	
    	
    	
    }
    
    /**
     * Returns m_Parameter as getAllParameter last filled it, without refreshing it.
     */
    public ParamList getParameters( )
    {
    	return m_Parameter;
    }
    
    
	/**
	 * Fields are added from the last index to the first. For fields A, B and C, addEntry is called
	 * with C, then B, then A.
	 */
	public ParamList getAllParameter()
	{
		OZField	pOZParam = null;
		ObjectList	pFieldList = null;
    	pFieldList = paramSource.getFieldList();

    	m_Parameter.clear();
    	
    	for( int i=pFieldList.size() - 1; i>=0; i-- )
    	{
    		pOZParam = (OZField)pFieldList.get( i );
    		m_Parameter.addEntry(pOZParam.getName(),pOZParam.getValue());
    	}
		
    	return m_Parameter;
	}
    
	    
    /**
     * Throws BarcodeException when the store is missing. It returns null when the store exists but
     * has no action with that name. The first action whose name matches exactly, case-sensitive,
     * is returned.
     */
    public OZAction getAction(String dsName, String actionName)
    {
    	OZDataStore ozDs = null;
    	OZAction ozAction = null;
    	
    	ozDs = getDataStore(dsName);
    	
    	if( ozDs == null )
    		throw new BarcodeException("Store doesn't exist.");

    	ObjectList pList = null;
    	pList = ozDs.getActionList();
    	int nIndex = -1;
    	for(int i = 0, nCount = pList.size(); i < nCount; i++)
    	{
    		ozAction = (OZAction)pList.get(i);
    		if( !ozAction.getName().equals(actionName))
        		continue;
        	
    		return ozAction;
    	}
    	
    	return null;
    }
    
    public OZField getDataModule()
    {
        return this.ozDataModule;
    }
      
    public String getServerIP() { return this.server_ip; }
	public int getServerPort() { return this.server_port; }
	public String getServerURL() { return this.server_url; }
	public int getServerType() { return this.server_type; }
	/** No server connection is set, so the data is made on the client only. */
	public boolean IsClientOnly() { return this.server_type == CONN_NONE; }
	public String getUser() { return this.user; }
	public String getPasswd() { return this.passwd; }
	public String getCategory() { return this.category_path; }
	public String getOZPPath() { return this.ozp_path; }
	public void setTCPServerInfo(String ip, int port)
	{ this.server_ip = ip; this.server_port = port; }
		
	public void setHTTPServerInfo(String url)
	{ this.server_url = url; }
	
	/**
	 * Any other string, including an empty one, throws BarcodeException and leaves server_type
	 * unchanged.
	 */
	public void setServerType(String type)
	{
		if (OZ.compareIgnoreCase(type, "TCP") == 0)
			this.server_type = CONN_TCP;
		else if (OZ.compareIgnoreCase(type, "HTTP") == 0)
			this.server_type = CONN_HTTP;
		else if (OZ.compareIgnoreCase(type, "OZP") == 0)
			this.server_type = CONN_OZP;
		else if (OZ.compareIgnoreCase(type, "LOCAL") == 0)
			this.server_type = CONN_LOCAL;
		else if (OZ.compareIgnoreCase(type, "WEBSERVER") == 0)
			this.server_type = CONN_WEBSERVER;
		else
			throw new BarcodeException("illigal server_type string :" + type);
	}
	
	public void setUserPass(String user, String passwd)
	{
		this.user = user; this.passwd = passwd;
	}
	
	public void setCategory(String categoty) { this.category_path = categoty; }

	public void setOZPPath(String ozp_path)
	{
		this.ozp_path = ozp_path;
	}
	
	/**
	 * When the stored name is empty, the default is written back and then returned, so later calls
	 * return it too. After initialize, only the fetch unit starts empty.
	 */
	public String getClientDMType()
	{
		if (this.clientdmtype.length() == 0)
			this.clientdmtype = "DM_CLIENT_USE_MEMORY";
		return this.clientdmtype;
	}
	
	public String getServerDMType()
	{
		if (this.serverdmtype.length() == 0)
			this.serverdmtype = "DM_SERVER_USE_MEMORY";
		return this.serverdmtype;
	}

	public String getFetchType()
	{
		if (this.fetchtype.length() == 0)
			this.fetchtype =  "DM_CONCURRENT_FETCH";
		return this.fetchtype;
	}
	
	public String getFetchUnit()
	{
		if (this.fetchunit.length() == 0)
			this.fetchunit = "DM_PER_DATASET";
		return this.fetchunit;
	}
	
	public void setClientDMType(String clientdmtype) { this.clientdmtype = clientdmtype; }
	
	public void setServerDMType(String serverdmtype) { this.serverdmtype = serverdmtype; }

	public void setFetchType(String fetchtype) { this.fetchtype = fetchtype; }

	public void setFetchUnit(String fetchunit) { this.fetchunit = fetchunit; }
	
	public boolean getDoCompress() {return doCompress; }
	
	public void setDoCompress(boolean doCompress) { this.doCompress = doCompress; }
	
	public boolean getDisconnectCache( ) { return this.disconnectCache; }
	
	public void setDisconnectCache(boolean disconnectCache)
	{ this.disconnectCache = disconnectCache; }
	
	public boolean	getUseBareServer( ) 
	{ 
		return this.bUseBareServer; 
	}
	
	public void	setUseBareServer( boolean b )
	{ 
		this.bUseBareServer = b;
	}
	
	public ResourcePath GetOZURLInfo( )
	{ 
		return this.m_pOZURLInfo; 
	}
	
	/**
	 * Replaces any earlier value with a new ResourcePath constructed from info.
	 */
	public void SetOZURLInfo(ResourcePath info)
	{ 
		if( this.m_pOZURLInfo != null )
		{
			this.m_pOZURLInfo = null;
		}
		this.m_pOZURLInfo = new ResourcePath( info );
	}

	
	/**
	 * True only when the data module's IGNORENULLDATA attribute equals "true", ignoring case. Any
	 * other value gives false.
	 */
	public boolean	getDoIgnoreNullData( ) 
	{
		return (OZ.compareIgnoreCase(ozDataModule.getAttr("IGNORENULLDATA"), "true")== 0);
	}

	public void initFromInstanceStream( CJDataInputStream in ) throws IOException
	{
		// The stream starts with a success flag. When it is false, an error code and message
		// follow in place of the body, and they are raised as a BarcodeException.
		if ( !in.readBoolean( ) )
		{
			int errCode = in.readInt();
			String errMsg = in.readString();
			throw new BarcodeException(errMsg, errCode);
		}
		
		// On success the body is read into this object. With toClone false, read_ returns null,
		// and the caller discards it.
		read_(false, in);
	}
	
	/**
	 * Every count and record must be read in exactly this order, since each read depends on the
	 * stream position the previous one left. With toClone true, a new OZDataInfo receives the same
	 * field and store objects rather than copies. Data sets and actions are added to those shared
	 * stores, so the clone sees them too.
	 */
	private OZDataInfo read_(boolean toClone, CJDataInputStream in) throws IOException
	{
		OZDataInfo  dinfo = null;
		if (toClone)
		{
			dinfo = new OZDataInfo();
		}

		OZDataStore dstore = null;
		OZDataSet dset = null;
		OZWSDAC wsDac = null;
		int nWSDac = -1;
		OZWSInputField wsFileld = null;
		int nInputCnt = -1;

		int nDstoreCnt = -1;
		int nDsetCnt = -1;
		int nFieldCnt = -1;
		OZField field = null;
		OZAction action = null;
		int		nAction = -1;
		int		nStrCnt = -1;
		
		// paramSource's own header comes first, then a count and that many OZField records.
		// includeSet below follows the same layout.
		paramSource.read(in);
		nFieldCnt = in.readInt();
		for (int i = 0; i < nFieldCnt; i++)
		{
			field = new OZField();
			field.read(in);
			paramSource.add(field);
			if (toClone && dinfo != null)
			{
				(dinfo.paramSource).add(field);
			}
		}

		includeSet.read(in);
		nFieldCnt =  in.readInt();
		for (int i = 0; i < nFieldCnt; i++)
		{
			field = new OZField();
			field.read(in);
			includeSet.add(field);
			if (toClone && dinfo != null)
			{
				(dinfo.includeSet).add(field);
			}
		}
				
		// For each store: the store record, a data set count, each set with its fields, then the
		// store's action count and actions.
		nDstoreCnt = in.readInt();
		for( int i=0; i<nDstoreCnt; i++ )
		{
			dstore = new OZDataStore();
			dstore.read(in);
			
			this.add(dstore);

			if (toClone && dinfo != null)
			{
				dinfo.add(dstore);
			}

			nDsetCnt = in.readInt();
			for(int j=0; j<nDsetCnt; j++)
			{
				dset = new OZDataSet();
				dset.read(in);
				dstore.addSet(dset);
				
				nFieldCnt = in.readInt( );
				// A negative count marks the extended set layout. The real field count follows,
				// then a count of OZWSDAC records, and each of those is followed by its own count
				// of OZWSInputField records. Example: -1, 2, two fields, 1, one DAC, 3, three
				// input fields. The negative value itself is not used further.
				if( nFieldCnt < 0 )
				{
					int t;
					t = in.readInt( );
					while (t-- > 0)
					{
						field = new OZField();
						field.read(in);
						dset.add(field);
					}

					t = in.readInt( );
					while (t-- > 0)
					{
						wsDac = new OZWSDAC();
						wsDac.read(in);
						dset.addWSDac(wsDac);

						nInputCnt = in.readInt( );
						while( nInputCnt-- > 0 )
						{
							wsFileld = new OZWSInputField();
							wsFileld.read(in);
							wsDac.add(wsFileld);
						}
					}
				}
				else
				{
					// A count of zero or more is the field count itself, and no web-service
					// records follow it.
					int t = nFieldCnt;
					while (t-- > 0)
					{
						field = new OZField();
						field.read(in);
						dset.add(field);
					}
				}

			}

			nAction = in.readInt();
			for(int k=0; k<nAction; k++)
			{
				action = new OZAction();
				action.read(in);
				dstore.addAction(action);
			}
		}
		
		attr_list.read(in);
		
		// script entries are read and discarded
		if (in.readBoolean())
		{
			int nScriptCount;
			
			// Each script entry holds a count of string pairs, then a count of groups, each with
			// its own count of string pairs. They are read only to move past them in the stream.
			nScriptCount = in.readInt();

			for (int i = 0; i < nScriptCount; i++)
			{
				int nFunctionCount = in.readInt();
				for(int j = 0; j < nFunctionCount; j++)
				{
					in.readString();
					in.readString();
				}

				nFunctionCount = in.readInt();
				for(int j = 0; j < nFunctionCount; j++)
				{
					int nFuncNameCount = in.readInt();
					for(int k = 0; k < nFuncNameCount; k++)
					{
						in.readString();
						in.readString();
					}
				}
			}
		}
		return dinfo;
	}
	
	public String getSDMPath()
	{ 
		return this.strSDMPath; 
	}
	

	public void setSDMPath(String strPath)
	{
		this.strSDMPath = strPath; 
	}
	
	public String getFrameWorkURL()
	{ 
		return this.strFrameWorkURL; 
	}
	
	public void setFrameWorkURL(String strPath)
	{
		this.strFrameWorkURL = strPath;
	}
	
	public String getScheduledData()
	{ 
		return this.strScheduledData; 
	}
	
	public void setScheduledData(String strData)
	{
		this.strScheduledData = strData; 
	}

	public boolean	getUseSharedData() 
	{
		return this.bUseSharedData; 
	}

	public void setUseSharedData(boolean b)
	{
		this.bUseSharedData = b;
	}
	
	public boolean	getCreateSharedData() 
	{
		return this.bCreateSharedData;
	}

	public void setCreateSharedData(boolean b)
	{ 
		this.bCreateSharedData = b;
	}

	public boolean	getRefreshByOZParam() 
	{ 
		return this.bRefreshByOZParam; 
	}

	public void setRefreshByOZParam(boolean b) 
	{ 
		this.bRefreshByOZParam = b; 
	}


	public boolean isIgnoreActionFieldType() {
		return bIgnoreActionFieldType;
	}

	public void setIgnoreActionFieldType(boolean bIgnoreActionFieldType) {
		this.bIgnoreActionFieldType = bIgnoreActionFieldType;
	}
	
	public boolean isBareServerSynced()
	{
		return bBareServerSynced;
	}
	public void setBareServerSynced(boolean bSynced)
	{
		this.bBareServerSynced = bSynced;
	}

	/**
	 * Stores are searched in list order, and the first data set with that name is returned. Null
	 * means no store has it.
	 */
	public OZDataSet GetSet(String strSetName)
	{
		ObjectList pDSList = null;
		pDSList  = getDataStoreList();
		OZDataStore ozStore = null;
		for(int i = 0; i < pDSList.size(); i++)
		{
			ozStore = (OZDataStore)pDSList.get(i);
			OZDataSet ds = getDataSet(ozStore.getName(), strSetName);
			if( ds != null )
				return ds;
		}

		return null;
	}
	
	/**
	 * The client and fetch types come from the stored names, parsed by DmConstants.
	 * GetConcurrentDataModule uses fetch code 16 whatever getFetchType returns.
	 */
	public Protocol GetDataModule()
	{
		int nType = DmConstants.parseConstant(this.getClientDMType());
		int nFetchType = DmConstants.parseConstant(getFetchType());
		
		return _GetDataModule(nType, nFetchType);
	}
	public Protocol GetConcurrentDataModule()
	{
		int nType = DmConstants.parseConstant(this.getClientDMType());
		int nFetchType = 16;
		
		return _GetDataModule(nType, nFetchType);
	}
	
	/**
	 * When the fetch code is 16 and the client type is 1, the client type becomes 2 before the
	 * protocol is created. If the store list is null, the protocol is returned with no tables, not
	 * even OZParam.
	 */
	private Protocol _GetDataModule(int nClientDMType, int nDMFetchType)
	{
		if( nDMFetchType == 16 && 
			nClientDMType == 1 )
			nClientDMType = 2;
		
		Protocol protocol = ProtocolFactory.create (nClientDMType);
		ObjectList pDSList = null;
		pDSList  = getDataStoreList();
		if( pDSList == null )
			return protocol;
		
		OZDataStore ozStore = null;
		DataTable ozSet = null;
		// Row type 17 is used only for fetch code 17. Every other fetch code gets 16, for OZParam
		// and for every set table.
		if( nDMFetchType == 17 )
			ozSet = RowFactory.createTable( 17, "OZParam");
		else
			ozSet = RowFactory.createTable( 16, "OZParam");

		protocol.addTable ( ozSet );
		
		// Tables follow store order, then set order within each store. Example: store S1 with sets
		// A and B (master A), and store S2 with set C, gives tables OZParam, A, B with note "A",
		// then C.
		for(int i = 0; i < pDSList.size(); i++)
		{
			ozStore = (OZDataStore)pDSList.get(i);
			
			ObjectList pSetList = ozStore.getDataSetList();
			
			OZDataSet ds = null;
			String strMaster = "";
			for(int ii = 0; ii < pSetList.size(); ii++ )
			{
				ds = (OZDataSet)(pSetList.get( ii ));
				
				if( nDMFetchType == 17 )
					ozSet = RowFactory.createTable( 17, ds.getName( ) );
				else
					ozSet = RowFactory.createTable( 16, ds.getName( ) );

				strMaster = ds.getMasterSetName( );
				// A set with no master name gets no note, so only detail sets carry the master's
				// name.
				if( !"".equals(strMaster))
					ozSet.setNote( strMaster );
				
		        protocol.addTable( ozSet );
		         
			}
		}
		
		return protocol;
	}

}
