/*
 * Builds report data modules and hands them to callers. Data-source descriptors (OZDataInfo) are
 * registered by key in m_ODIW_Hash through retrieveOZDataInfo, and most lookups throw a
 * BarcodeException when the key is absent. getHCDataModule gets a module in one of three ways:
 * through a fresh OZFrameDMAPI channel configured by setConnectionInfo, through SharedFileCache,
 * or, when an OZP archive is reachable, by reading a serialized module from the archive under
 * several candidate file names. The static builders turn XML, JSON and CSV input into a DataModule
 * in two steps: they declare an OZParam set and the data-set definitions, then write records
 * through a DataSetWriter into the module's shared buffer, recursing into detail sets grouped by
 * master-set name. GetHCDataModule_Concurrent decodes a command-tagged byte stream into the same
 * kind of module.
 */
package oz.cframework.cp.client;

import app.core.BarcodeException;

import common.io.CJDataInputStream;
import common.io.StreamException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.Vector;

import app.core.IntList;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.PlatformStub;
import app.core.StringMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import oz.cframework.cp.LoginInfo;
import oz.cframework.cp.client.xml.OZNode;
import oz.cframework.cp.client.xml.OZNodeList;
import oz.cframework.cp.client.xml.OZXPath;
import oz.cframework.cp.message.FrameworkRequestDataModule;
import oz.client.data.Observer;
import oz.client.cache2.RepositoryAgent;
import game.client.util.ClientUtil;
import game.client.util.ClientTimeZone;
import oz.datamodule.DataModuleException;
import oz.datamodule.DmConstants;
import oz.datamodule.ParamList;
import oz.datamodule.model.BindingModuleFactory;
import oz.datamodule.model.BorderSet;
import oz.datamodule.model.CellData;
import oz.datamodule.model.CellInfo;
import oz.datamodule.model.DataModule;
import oz.datamodule.model.DataSetDefinition;
import oz.datamodule.bind.DataSetWriter;
import oz.datamodule.model.Range;
import oz.builder.TableBuilder;
import oz.cell.Protocol;
import oz.cell.ProtocolFactory;
import oz.util.SqlTypes;
import oz.util.StringSplitter;
import oz.util.Tokenizer;
import oz.cache.shared.OzpArchive;
import oz.cache.shared.SharedFileCache;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.util.form.FormArray;

/**
 * Holds the registered descriptors, plus the viewer handle, repository agent, timezone and
 * thread-index map. Every OZFrameDMAPI channel created here is configured from these.
 */
public class OZDataManager {
	/**
	 * Bind-type codes stored in OZDataInfo.bind_type by retrieveOZDataInfo. setConnectionInfo only
	 * singles out REMOTE_BIND; every other value ends at the local guest connection.
	 */
	public final  static int LOCAL_BIND = 1;
	public final  static int REMOTE_BIND = 2;
	public final  static int SDM_BIND = 3;
	public final  static int DUMMY_BIND = 4;
	public final static String s_strFXODIKey = "_OZData_";
	public final static String s_strGFXODIKey = "_OZGlobal_";
	/**
	 * Must be set through setRepositoryAgent before any method that opens a channel, because those
	 * call getAccessId on it directly. GetOzpInfo and setConnectionInfo do test it for null.
	 */
	public RepositoryAgent m_pRepositoryAgent;
	
	/**
	 * When non-null, GetOzpInfo returns this archive for every window id, which sends
	 * getHCDataModule down the archive-reading branch.
	 */
	protected OzpArchive m_pOZP;

	private boolean m_bIgnoreNullData = true;
	private String m_strTempFolder = "";

	/**
	 * Starts as the client-wide timezone from ClientUtil and can be replaced through setTimeZone.
	 */
	private ClientTimeZone m_timezone = ClientUtil.getTimeZone();
	private String m_strBaselineDatetime;
	private Observer  m_pJSHandler;
	/**
	 * Descriptors registered by retrieveOZDataInfo, keyed by OZDataInfo.getKey(). Every key-based
	 * lookup in this class reads from here.
	 */
	private StringMap m_ODIW_Hash = new StringMap();   //OZDataInfo Wrapper Hash

    public OZDataManager(){
    }
	
	public void SetViewerHandle(Object hWndViewer) {
		this.m_hWndViewer = hWndViewer;
	}

	public Object GetViewerHandle() {
		return this.m_hWndViewer;
	}
	
	public void setRepositoryAgent(RepositoryAgent pua) {
		this.m_pRepositoryAgent = pua;
	}

	public void clearOZDataInfos() {
		this.m_ODIW_Hash.clear();
	}

	/**
	 * Stamps the bind type onto the descriptor before storing it, so a later setConnectionInfo
	 * knows which kind of connection to open for it.
	 */
	public void retrieveOZDataInfo(OZDataInfo di,int bt) {
		di.bind_type = bt;
		this.m_ODIW_Hash.put(di.getKey(), di);
	}

	/**
	 * Throws instead of returning null, so callers never need to test the result.
	 */
	public OZDataInfo getOZDataInfo(String odi_name ) {
		if(!m_ODIW_Hash.containsKey(odi_name)) {
			throw new BarcodeException("ODI named '" + odi_name + "' not found.");
		}
		return (OZDataInfo)(m_ODIW_Hash.get(odi_name));
	}

	/**
	 * Fills a request message from the descriptor. The category gets a leading slash only when it
	 * is longer than one character and lacks one. For example, "sales/q1" becomes "/sales/q1",
	 * while "" or "x" is left unchanged.
	 */
	public FrameworkRequestDataModule GetDataRequest(OZDataInfo di,boolean bForce, ObjectList invalid_dset_list, ObjectList max_row) {
		String category = di.getCategory();
		if(category.length()>1 && category.charAt(0) != '/'){
			category = "/" + category;
		}
		FrameworkRequestDataModule rdm = new FrameworkRequestDataModule();
		rdm.setType(380);
		rdm.setItemName(di.getName());
		rdm.setItemType(10000);
		rdm.setCategoryName(category);
		rdm.setParameters(di.getEncryptOZParameter(),di.isEncrypt()); 
		rdm.setCompress(di.getDoCompress()); 
		rdm.setForceRefresh(bForce); 
		// The DM-type and fetch-type names kept on the descriptor are turned into numeric codes by
		// DmConstants.parseConstant.
		rdm.setDMType(DmConstants.parseConstant(di.getClientDMType()));
		rdm.setCachedDMType(DmConstants.parseConstant(di.getServerDMType()));
		rdm.setFetchType(DmConstants.parseConstant(di.getFetchType()));
		rdm.setInvalidDataSetList(invalid_dset_list);
		rdm.setMaxRow(max_row);
		rdm.setAccessID(m_pRepositoryAgent.getAccessId());
		return rdm;
	}
	
	/**
	 * Uses the same category normalisation as GetDataRequest, but sends the row key as the item
	 * name and always asks for compression.
	 */
	public FrameworkRequestDataModule GetHCUSDMRequest(OZDataInfo di, String row_key, String col_key) {
		String category = di.getCategory();
		if(category.length()>1 && category.charAt(0) != '/'){
			category = "/" + category;
		}
		FrameworkRequestDataModule rdm = new FrameworkRequestDataModule();
		rdm.setType(382);
		rdm.setItemName(row_key);
		rdm.setItemType(20002);
		rdm.setCategoryName(category);
		rdm.setCompress(true); 
		rdm.setAccessID(m_pRepositoryAgent.getAccessId());
		return rdm;	
	}

	
	/**
	 * Order of precedence: an archive held in m_pOZP, then the repository agent's connector for
	 * the window id. Returns null when neither exists, and getHCDataModule reads null as "fetch
	 * from a server or the shared cache".
	 */
	OzpArchive GetOzpInfo(String win_id) {
		if(m_pOZP != null) return m_pOZP;
		if(m_pRepositoryAgent == null) return null;
		return m_pRepositoryAgent.getConnector(win_id);
	}

	public void setTimeZone(ClientTimeZone tz) {
		this.m_timezone = tz;
	}

	public	ClientTimeZone getTimeZone() {
		return this.m_timezone;
	}
	
	public void SetIgnoreNullData(boolean b) {
		m_bIgnoreNullData = b;
	}

	public void SetTempFolder(String str) {
		m_strTempFolder = str;
	}

	/**
	 * Opens a new channel with this descriptor's connection settings. Descriptors flagged for
	 * disconnected cache go through getHCUSDM2 instead of getHCUSDM. The returned protocol may be
	 * null.
	 */
	public Protocol getHCUSDM(String sKey, String sRow, String sCol) {
		OZDataInfo di = (OZDataInfo)m_ODIW_Hash.get(sKey);
		if(di==null) {
			throw new BarcodeException(new StringBuffer().append("ODI named '").append(sKey).append("' not found.").toString());
		}
		// A new channel is created per call; only the viewer handle and access id carry over from
		// this manager.
		OZFrameDMAPI api = new OZFrameDMAPI();
		api.SetViewerHandle(m_hWndViewer);
		api.SetAccessID(m_pRepositoryAgent.getAccessId());
    	setConnectionInfo(di, api);
		Protocol protocol;
		if(di.getDisconnectCache()){
			protocol = api.getHCUSDM2(sRow, sCol);
		}else{
			protocol = api.getHCUSDM(sRow, sCol);
		}
		if (protocol != null) {
			return protocol;
		}
		return null;
		
	}

	/**
	 * Builds ",i0,i1,..." by prepending from the last index backwards. For example, [3, 7] gives
	 * ",3,7" (",7" first, then ",3" in front), and an empty list gives "".
	 */
	String makeMstRowIdxKey(IntList arRowIndx){
		String strRowIdxs = "";
		if(!arRowIndx.isEmpty()) {
			for(int j = arRowIndx.size()-1; j >= 0; j --){
				strRowIdxs = "," + OZ.toStringOf(Integer.valueOf(arRowIndx.get(j))) + strRowIdxs;
			} 
		}
		return strRowIdxs;
	}
		
	/**
	 * Builds a cache key of five '|'-separated parts: descriptor key, data-set key, row-index
	 * string, parameters, and an option part that is empty here. With key "K", an empty set key,
	 * no rows and parameters "p=1", the result is "K|||p=1|". An empty strAllParam is replaced by
	 * the descriptor's full parameter string.
	 */
	String getDSrcHashKey(OZDataInfo di, String dset_key, IntList arRowIndx, String strAllParam) {
		String dkey = di.getKey(),strOption = "", strRowIdxs = makeMstRowIdxKey(arRowIndx), strDSInfos = "";
		if(OZ.isNullOrEmpty(strAllParam)) {
			strAllParam = di.getAllParameter().toString();
		}
					
		return dkey + "|" + dset_key + "|" + strRowIdxs + "|" + strAllParam + "|" + strOption;
	}
	/**
	 * Returns the data module for a registered descriptor, or throws BarcodeException for an
	 * unknown key. Without an archive it fetches through a channel or loads from the shared file
	 * cache. With an archive it decodes the serialized module stored there; an empty archive entry
	 * yields null.
	 */
	public Protocol getHCDataModule(String key, boolean forceRefresh, ObjectList invalid_dset_list,
			ObjectList max_row, int clean_level) {
		CJDataInputStream oStream;
		Protocol dataModule = null;
		if(!m_ODIW_Hash.containsKey(key)) {
			throw new BarcodeException("ODI named '" + key + "' not found.");
		}

		OZDataInfo di = (OZDataInfo)m_ODIW_Hash.get(key);
		
		// The same source key names shared-cache entries and is also the basis for the archive
		// file names tried further down.
		String allParam = di.getAllParameter().toString();
		String dataSoruce_key = getDSrcHashKey(di, "", new IntList(), allParam);

		OzpArchive winFile = GetOzpInfo(di.GetOZURLInfo().ozpFile);
		
	
		if(winFile == null) {  
			try {
	    		// Client-only descriptors get null without any fetch.
	    		if(di.IsClientOnly() ) {
	    			return null;
	    		}
	    		
        		// Shared data is only considered when the descriptor has no framework URL, and
        		// using shared data also implies creating it.
        		boolean  useSharedData = false, createSharedData = false;
        		if(OZ.isNullOrEmpty(di.getFrameWorkURL()) ) {
        			useSharedData = di.getUseSharedData(); 
        			createSharedData = useSharedData ? true : di.getCreateSharedData();
        		}
        		
 
        		// Under the server API the shared cache is bypassed in both directions.
        		if(OZReportAPI.isServerAPI()) {
                    useSharedData = false;
                    createSharedData = false;
                }
        		
        		if(!useSharedData) {
            		OZFrameDMAPI api = new OZFrameDMAPI();
            		api.SetViewerHandle(m_hWndViewer);
            		api.SetAccessID(m_pRepositoryAgent.getAccessId());
           		    // A framework URL is used directly as the connection and "default" is passed
           		    // as the connection name. Otherwise the descriptor's bind type decides through
           		    // setConnectionInfo.
           		    String strConn = null;
            		if(!"".equals(di.getFrameWorkURL()) ) {
            			api.setConnectionInfo(di.getFrameWorkURL(),"", "", false);
            			strConn = "default";
            		}
            		else {
            	    	setConnectionInfo(di, api);
            		}
            		
            		// Outside the server API, the fetch type named by constant 16 takes the
            		// threaded call. That call receives the descriptor's own module, after the
            		// invalid data-set list has been put into it, and the index variable is
            		// recorded in m_ThreadIndex_Hash under the source key.
            		if(!OZReportAPI.isServerAPI() && di.getFetchType().equals(DmConstants.constantName(16)) ) {
            			Protocol dm = di.GetDataModule();
            			dm.setColumns(invalid_dset_list);
                        int thindx = -1;
                        dataModule = api.getDataModule(m_nID, thindx,	
                                    di.getName(), di.getCategory(), di.getEncryptOZParameter(), 
                                    di.getDoCompress(), forceRefresh, 
                                    DmConstants.parseConstant(di.getClientDMType()), 
                                    DmConstants.parseConstant(di.getFetchType()), invalid_dset_list, max_row,
                                    DmConstants.parseConstant(di.getServerDMType()), 
                                    dm, clean_level, createSharedData ? dataSoruce_key : "", strConn, 
                                    m_pRepositoryAgent.baselineDateTime, di.isEncrypt() );
                        m_ThreadIndex_Hash.put(dataSoruce_key, thindx);
                        return dataModule;
            		}
            		else {
                        // Under the server API the descriptor's fetch type is overwritten with the
                        // name of constant 17 before the request. The change stays on the
                        // descriptor after this call.
                        if(OZReportAPI.isServerAPI()) {
                        	di.setFetchType(DmConstants.constantName(17));
                        }
                        dataModule = api.getDataModule(m_nID,	
                                di.getName(), di.getCategory(), di.getEncryptOZParameter(), 
                                di.getDoCompress(), forceRefresh, 
                                DmConstants.parseConstant(di.getClientDMType()), 
                                DmConstants.parseConstant(di.getFetchType()), invalid_dset_list, max_row,
                                DmConstants.parseConstant(di.getServerDMType()),
                                clean_level, createSharedData ? dataSoruce_key : "", strConn, 
                                m_pRepositoryAgent.baselineDateTime, di.isEncrypt() );
                        // After a fetch that should create shared data, a module whose client DM
                        // type parses to 1 is saved to the shared file cache, and a failed save
                        // becomes an exception.
                        if(createSharedData && dataModule != null ) {
                            if(DmConstants.parseConstant(di.getClientDMType()) == 1) {
                            	if(!SharedFileCache.save(dataSoruce_key, dataModule, null, m_nID)){
                            		throw new BarcodeException("Error: Failed to create a shared file whose hash key is '"+ dataSoruce_key + "'");
                            	}
                            }
                        }
                        return dataModule;
                        
            		}
        		}
        		else{  // from shared data
        	    	// Loads the module that an earlier call saved under the same source key.
        	    	return(SharedFileCache.load(dataSoruce_key, m_nID));
        		}
			}catch(Throwable e) {
		 		throw new BarcodeException(e, e.getMessage());
			}
		}
		else {
 
    		// Archive entries are named after the hex form of the source key followed by ".o~j".
    		String strFileName = SharedFileCache.toHexKey(dataSoruce_key) + ".o~j";
    		String strFileName2 = strFileName;
    		OZByteArray baData = new OZByteArray();
    		boolean  found = false;
    		// 1: under the repository item path
    		if(!found && m_pRepositoryAgent != null){
        		String strConn = m_pRepositoryAgent.getItemPath() + "/" + di.getCategory(); 
         		found = winFile.readEntry(strConn, strFileName, baData);
    		}
    		// 2: under the category only
    		if(!found) {
         		found = winFile.readEntry(di.getCategory(), strFileName, baData);
    		}
    		// 3: key prefix replaced by the item name
    		if(!found) {
    			// Replaces the descriptor-key prefix with the item name and retries both
    			// locations. For example, "K|||p=1|" becomes "Name|||p=1|".
    			dataSoruce_key =  OZ.replaceText(dataSoruce_key, di.getKey()+"|", di.getName()+"|");
    			strFileName = SharedFileCache.toHexKey(dataSoruce_key) + ".o~j";
    			strFileName2 = strFileName;    			
    	    	if(!found && m_pRepositoryAgent != null){
    	    		String strConn = m_pRepositoryAgent.getItemPath() + "/" + di.getCategory(); 
    	     		found = winFile.readEntry(strConn, strFileName, baData);
    			}
    	    	//4 under the category only
        		if(!found) {
                 		found = winFile.readEntry(di.getCategory(), strFileName, baData);
        		}
    		}
    		// 5: key without separators
    		if(!found) {
        		// Drops every '|', so "Name|||p=1|" becomes "Namep=1". If neither location has
        		// this name either, the call fails with an exception.
        		dataSoruce_key =  OZ.replaceText(dataSoruce_key, "|", "");
    			strFileName = SharedFileCache.toHexKey(dataSoruce_key) + ".o~j";
    			strFileName2 = strFileName;    			
    	    	if(!found && m_pRepositoryAgent != null){
    	    		String strConn = m_pRepositoryAgent.getItemPath() + "/" + di.getCategory(); 
    	     		found = winFile.readEntry(strConn, strFileName, baData);
    			}
    	     	if(!found) {
    	     		found = winFile.readEntry(di.getCategory(), strFileName2, baData);
    	     	}    			
    	     	if(!found) {
        			throw new BarcodeException("This Shared File for [" + key + "] is not HCDataModule");
        		}
     		}
    		if(baData.length() > 0){
    			baData.position(0);
    			// The stream is bounded by baData.size(), so it covers only the bytes that
    			// readEntry supplied.
    			oStream =  new CJDataInputStream(new ByteArrayInputStream(baData.array(), 0, baData.size()));
    			try {
    				// The leading string is skipped. The following flag must be true, otherwise
    				// the entry is rejected as not holding this kind of module.
    				oStream.readString();
        			if(!oStream.readBoolean()){
        				throw new BarcodeException("This Shared File for [" + key + "] is not HCDataModule");
        			}
    				// The bytes are read into a fresh DataModule, TableBuilder fills the protocol
    				// from it, and initView links the two. GetHCDataModule_Batch and
    				// GetHCDataModule_Concurrent finish the same way.
    				DataModule dm = BindingModuleFactory.create(1);
    				dm.readFrom(oStream);
    				dataModule = ProtocolFactory.create(1);
    				TableBuilder tb = new TableBuilder(dm, dataModule);
    				tb.build();
    	 			dataModule.initView(dm);
    			}
    			catch(IOException ex) {
    				throw new BarcodeException(ex);
    			}
    		}
		}
		return dataModule;
	}

	/**
	 * Reads one serialized DataModule from the stream and wraps it in a protocol. IO errors
	 * propagate to the caller.
	 */
	public Protocol GetHCDataModule_Batch(CJDataInputStream strInput) throws IOException {
		DataModule dm = BindingModuleFactory.create(1);
		dm.readFrom(strInput);
		Protocol protocol = ProtocolFactory.create(1);
		TableBuilder tb = new TableBuilder(dm, protocol);
		tb.build();
		protocol.initView(dm);
		return protocol;
	}

	/**
	 * Returns the section named after the decimal form of the node id, creating and registering it
	 * the first time, so SET_DATA and SET_END for one node share a section. A new section is
	 * attached to its definition with an empty range list.
	 */
	private CellData BuildDataSet(DataModule dm, int nodeId){
		final int BINARY_SET = 1;
		final int TEXT_SET = 2;
		final String BYTE_ARRAY_SET = "ByteArraySet";	
		CellData pDataSet = (CellData) dm.getSections().get(nodeId + "");
		if(pDataSet == null){
			// the definition index is kept in the top byte of the node id
			DataSetDefinition pDataSetDef = dm.getDataSet(nodeId >>> 24);				
			final int setType = (pDataSetDef.getProtocolName().equals(BYTE_ARRAY_SET)) ? BINARY_SET : TEXT_SET; 
			pDataSet = new CellData();
			pDataSet.setName(nodeId + "");
			// Registered before returning, so the next command for the same node finds it through
			// getSections.
			dm.getSections().put(pDataSet.getName(), pDataSet);
			pDataSetDef.addDataSet(pDataSet);
			pDataSet.setRanges(new Vector<Range>());
			pDataSet.kind = 16;							
		}
		return pDataSet;
	}
	
	/**
	 * Decodes one-byte commands until TRANSFER_END, then builds the protocol. Data bytes of all
	 * sets are appended to the module's single buffer, and each SET_DATA chunk becomes a Range
	 * into it. An ERROR command or an unknown command ends decoding with a StreamException.
	 */
	public Protocol GetHCDataModule_Concurrent(CJDataInputStream strInput) throws IOException {
		final int SET_START = 16;
		final int SET_HEADER = 17;
		final int SET_DATA = 18;
		final int SET_END = 19;
		final int CLIENT_STOPPED = 20;
		final int TRANSFER_END = 21;
		final int ERROR = 26;
		int rowSum = 0;
		boolean isEnd = false;
		DataModule dm = BindingModuleFactory.create(1);
		OZByteArray oData = new OZByteArray();
		while (!isEnd) {
			// The byte is masked to 0..255, so command values are compared as unsigned numbers.
			int command = ((int) strInput.readByte()) & 0xFF;
			switch (command) {
				case SET_START: {
					dm.readHeader(strInput);
				} break;
				case SET_HEADER: {
					String id = strInput.readUTF2();							
		            DataSetDefinition pDataSetDef = new DataSetDefinition(id);
		            pDataSetDef.readFrom(strInput);
		            // A header whose id is already defined is still read, which keeps the stream
		            // aligned, but it is not added a second time.
		            if(dm.findDefinition(id) == null){
		            	dm.addDefinition(pDataSetDef);
		            }
				} break;
				case SET_DATA: {	
					// SET_DATA carries an int node id, an int byte count, then that many bytes.
					// The count is added to the section's byte length and that many bytes are
					// copied.
					int nodeId = strInput.readInt();
					CellData pDataSet = BuildDataSet(dm, nodeId);
					int rowCount = strInput.readInt();
					if(rowCount > 0){
						pDataSet.setByteLength(pDataSet.getByteLength() + rowCount);
						// rowSum is the running offset in the shared buffer. With chunks of 100
						// and 40 bytes, the first range is (0, 100) and the second is (100, 40).
						rowSum += rowCount;
						int size = 0; 
						// read may return fewer bytes than asked, so partial reads are copied
						// until the chunk is complete; a negative result ends the loop.
						while(size < rowCount){
							oData.setPosition(0);
							int result = strInput.read(oData, 0, rowCount - size);
							if(result < 0){
								break;
							}
							size += result;
							if(result > 0) {
								// oData is scratch space reused on every read, so only its first
								// result bytes are passed on to the buffer.
								oData.setPosition(0);
								dm.getBuffer().write(oData, 0, result);
							}
						}
						pDataSet.getRanges().add(new Range(rowSum - rowCount, (int)rowCount));
					}
				} break;
				case SET_END: {	
					int nodeId = strInput.readInt();	
					CellData pDataSet = BuildDataSet(dm, nodeId);
					// Fixes the section's range count at the number of chunks received for that
					// node.
					pDataSet.setRangeCount(pDataSet.getRanges().size());
				} break;
				case CLIENT_STOPPED: {
					// The id is read so the next command byte is found at the right position.
					String id = strInput.readUTF2();									
				} break;
				case TRANSFER_END: {	
					// The total length equals the number of data bytes received across all sets.
					dm.setTotalLength(rowSum);
					isEnd = true;
				} break;
				case ERROR: {
					// The error record (node id, code, node id, message) is read in full before
					// the exception is thrown.
					int nodeId = strInput.readInt();	
					String errorCode = strInput.readUTF2();	
					nodeId = strInput.readInt();	
					String errorMessage = strInput.readUTF2();	
					throw new StreamException("binding error");	
				}
				default: {
					throw new StreamException("protocol error");
				}
			}
		}
		Protocol protocol = ProtocolFactory.create(1);
		TableBuilder tb = new TableBuilder(dm, protocol);
		tb.build();
		protocol.initView(dm); 
		return protocol;
	}

	protected StringMap m_ThreadIndex_Hash = new StringMap();
	protected Object m_hWndViewer;
	protected int  m_nID;
	/**
	 * Fetches a module from sURL with the given parameters through a new channel. The index
	 * variable is recorded under the item name followed by '|', so "rpt" is stored as "rpt|".
	 */
	public Protocol getFXDataModule(final String strItem, String sURL, 
			ParamList params, int nRow, int nMaxLen,  String strPass,  ObjectList invalid_data_set_list) 
		   throws IOException
	{
		String sKey = strItem +  "|";
		OZFrameDMAPI api = new OZFrameDMAPI();
		api.SetViewerHandle(m_hWndViewer);
		api.SetAccessID(m_pRepositoryAgent.getAccessId());
    	api.setConnectionInfo(sURL, "", "", false);
        int thindx = - 1;
        Protocol data = api.getFXDataModule(params, m_nID, thindx, nRow, nMaxLen, strPass, invalid_data_set_list);
    	m_ThreadIndex_Hash.put(sKey, thindx);
    	return data;
	}
	
	/**
	 * Same as the URL variant, but the module is built from bytes already in memory, using a
	 * channel with m_bRunThread cleared and an empty connection.
	 */
	public Protocol getFXDataModule(final String strItem, byte[] data,  
		int nDT, int nRow, int nMaxLen,  ObjectList invalid_data_set_list, ParamList params) 
			   throws IOException
	{
		String sKey = strItem +  "|";
		OZFrameDMAPI api = new OZFrameDMAPI();
		api.m_bRunThread = false;
		api.SetViewerHandle(m_hWndViewer);
		api.SetAccessID(m_pRepositoryAgent.getAccessId());
		api.setConnectionInfo("", "", "", false);
        int thindx = - 1;
        Protocol datamodule = api.getFXDataModule(data, nDT, m_nID, thindx, nRow, nMaxLen, invalid_data_set_list, params);
    	m_ThreadIndex_Hash.put(sKey, thindx);
    	return datamodule;
	}

	/**
	 * Asks a non-threaded channel for the type of the given bytes. Returns -1 if the channel
	 * throws anything.
	 */
	public int getFXType(byte[] data, int nFXFlag){
		OZFrameDMAPI api = new OZFrameDMAPI();
		api.m_bRunThread = false;
		api.SetViewerHandle(m_hWndViewer);
		api.SetAccessID(m_pRepositoryAgent.getAccessId());
		api.setConnectionInfo("", "", "", false);
		try{
            int fxType = api.getFXType(data, nFXFlag);
            return fxType;
		}
		catch(Throwable ex){
		}
		return -1;
	  }
	
	/**
	 * Looks up the descriptor by key and throws if it is not registered, then delegates to the
	 * descriptor overload.
	 */
	public void setConnectionInfo(String sKey, OZAPIChannel api  ) {
		OZDataInfo di = (OZDataInfo)m_ODIW_Hash.get(sKey);
		if(di==null) {
			throw new BarcodeException("ODI '" + sKey + "' not registered!");
		}
		setConnectionInfo(di, api);
	}
	
	/**
	 * Remote descriptors without a bare server connect by server type: 1 by IP and port, 2 by URL.
	 * Each then fetches USL parameters, logs in, and merges the server parameters into the agent.
	 * Any other server type gets the local guest connection and returns at once. Bare-server
	 * remote descriptors and every non-remote bind type reach the local guest connection at the
	 * bottom.
	 */
	public void setConnectionInfo(OZDataInfo di, OZAPIChannel api  ) {
		if(di.bind_type == REMOTE_BIND) {
			if(!di.getUseBareServer() ) {
				if(di.getServerType() == 1) {
					api.setConnectionInfo(di.getServerIP(), 
			    			di.getServerPort(), di.getUser(), 
			    			di.getPasswd(), false);
		    	}
		    	else if(di.getServerType() == 2) {
					api.setConnectionInfo(di.getServerURL(), 
							di.getUser(), di.getPasswd(), false);
		    	}
		    	else{
					api.setConnectionInfo("127.0.0.1", PlatformStub.getVersionCode(), "guest", "guest");
			    	return;
		    	}	
		    	// USL parameters are requested before login; the server parameters are read from
		    	// the channel after it.
		    	if(m_pRepositoryAgent != null){
					api.getUSL("","", m_pRepositoryAgent.getUslParams());
		    	}
		    	api.loginToServer();  
		    	if(m_pRepositoryAgent != null){
					// The merge into the agent's server parameters holds the monitor of
					// LoginInfo's global cache object.
					synchronized(LoginInfo.global_OZCPCache()){
						m_pRepositoryAgent.getServerParams().putAll(api.getUSLServerParams());
					}
		    	}
		    	return;
			}
			else{
				// Only writes a trace; control then falls through to the local guest connection
				// below.
				OZ.printTrace("syncBareServerOZDataInfo");
	    		
			}

	    }
		api.setConnectionInfo("127.0.0.1", PlatformStub.getVersionCode(), "guest", "guest");
	}
	
	public void SetJSHandler(Observer pHandler) {
		this.m_pJSHandler = pHandler;
	}

	public Observer GetJSHandler() {
		return this.m_pJSHandler;
	}

	/**
	 * Returns the descriptor's source hash key, built with an empty set key, no row indices and
	 * its full parameter string, or "" for an unknown key.
	 */
	public String GetItemName(String sKey) {
		OZDataInfo pDataInfo = (OZDataInfo)m_ODIW_Hash.get(sKey);
		String item = "";
		if (pDataInfo != null){
			item =	getDSrcHashKey(pDataInfo,  "",  new IntList(), "");
		}
		return item;
	}

////////////////////////////////////xml
	public static DataModule makeIDataModuleFromXMLData(OZXPath root, ObjectList odset_arr, ParamList params){
		try {
			String VERSION1_XPATH = "./OZDATA"; 
			// The root moves to an OZDATA child, or else to a DataSet child; if neither exists,
			// the given node is used unchanged.
			OZNode pOZData = root.selectSingleNode(VERSION1_XPATH);
			if(pOZData == null) { 
				String VERSION2_XPATH = "./DataSet";
				OZNode pOZData2 = root.selectSingleNode(VERSION2_XPATH);
				if(pOZData2 != null) {
					root = pOZData2.getCurrentNode();
				}
			}
			else{
				root = pOZData.getCurrentNode();
			}
			
			DataModule pDataModule = BindingModuleFactory.create(1);
			pDataModule.setConnection("OZBINDEDDATAMODULE", 2040, "", 0);
			
			int nVersion = 1;
			String sVersionPath = "./VER";
			String sFeature = root.selectSingleNodeString(sVersionPath);				
			// A missing VER element means version 1, and any parsed value below 1 is raised to 1.
			// Version 2 makes MakeDataSetFromXML match columns by position instead of by name.
			if(sFeature != null) {
				nVersion = OZ.parseIntLenient(sFeature);		
			}
			if(nVersion < 1) {
				nVersion = 1;
			}
			//set params
			OZXPath pPatam = null;
			OZNodeList pParamArr = null;
			int nParamCount = 0;
			String sParamName = null, strParamType = null;
			int nParamType;
			
			String sParamSetName = "OZParam";
			final  boolean IS_PARAM_UPDATABLE = true;
	        final  boolean IS_ALL_COLS_UPDATABLE = false;
	        final  String s_strNone = "";
	        DataSetDefinition pParamSetDef = new DataSetDefinition(sParamSetName);
			pParamSetDef.setProtocolName("ByteArraySet");
			pParamSetDef.setUpdatable(false);
			pParamSetDef.setAllColumnsUpdatable(IS_ALL_COLS_UPDATABLE);  
			pParamSetDef.setNote(s_strNone); 	//master set name
			BorderSet pParamSetBorder = pParamSetDef.getBorderSet();
			ObjectList paramField=new ObjectList(CellInfo.class);

			CellInfo pField = null;
			// Each PARAM element becomes a column of the OZParam set. A missing name becomes "", a
			// missing TYPE becomes VARCHAR, and other type names are mapped by
			// SqlTypes.sqlTypeCode.
			pParamArr = root.selectNodeList("./OZPARAMS/PARAM");
			if (pParamArr != null){
				while (pParamArr.next())
				{
					pPatam = pParamArr.getCurrentNode();
					sParamName = pPatam.selectSingleNodeString("./@NAME");
					strParamType = pPatam.selectSingleNodeString("./@TYPE");
					if(sParamName == null || "".equals(sParamName)) {
						sParamName = "";
					}
					if(strParamType == null || "".equals(strParamType)) {
						nParamType = Types.VARCHAR;
					}
					else{
						nParamType = SqlTypes.sqlTypeCode(strParamType);
					}
					pField = new CellInfo();
					pField.setType(1);
					pField.setFlag(IS_PARAM_UPDATABLE);
					pField.setText(sParamName);
					// The SQL type code is stored through setSize; every writer in this class
					// reads it back with getSize as the column type.
					pField.setSize(nParamType);
					paramField.add(pField);
					nParamCount++;
				}			
			}
			
			ObjectList odset_param = null;
			
			// Metadata parameters are used only when the XML has no PARAM element and both
			// odset_arr and params are given.
			if(nParamCount == 0 && odset_arr != null && params != null) {
				
				for(int i = 0;i < odset_arr.count();i++) {
					if(((OZDataSet)odset_arr.elementAt(i)).getName().equals("OZParam"))	{
						odset_param = ((OZDataSet)odset_arr.elementAt(i)).getFieldList();
						for(int n = 0;n < odset_param.count();n++) {
							OZField ozField = (OZField)odset_param.elementAt(n);
							String strName = ozField.getName();
							int recType = ozField.getType();
							pField = new CellInfo();
							pField.setType(1);
							pField.setFlag(IS_PARAM_UPDATABLE);
							pField.setText(strName);
							pField.setSize(recType);
							paramField.add(pField);
						}
					}
				}
			}
			
			pParamSetBorder.setCellInfos(paramField);
			pDataModule.addDefinition(pParamSetDef);
			
			// The OZParam section is begun in the module's buffer and attached before any value is
			// written. endRecord below closes its single record even when no value was written.
			DataSetWriter tw = new DataSetWriter();
			tw.setFieldSet(pParamSetBorder);
			tw.setOutput(pDataModule.getBuffer());
			tw.setRawMode(false);
			tw.begin();
			pParamSetDef.addDataSet(tw.getSection());
			//add param list
			
			if(nParamCount > 0) {
				// The list is reset for a second pass, so values are written in the order their
				// columns were declared.
				pParamArr.first();
				while (pParamArr.next())
				{
					pPatam = pParamArr.getCurrentNode();
					strParamType = pPatam.selectSingleNodeString("./@TYPE");
					// The value is the PARAM element's text, and null becomes an empty string.
					String sParamText = pPatam.selectSingleNodeString(".");
					if(strParamType == null || "".equals(strParamType)) {
						nParamType = Types.VARCHAR;
					}
					else{
						nParamType = SqlTypes.sqlTypeCode(strParamType);
					}

					if(sParamText == null) {
						sParamText = "";
					}
					tw.writeValue(nParamType, sParamText);	
				}
			}
			else if(odset_param!=null)	  {
				StringRef strParamText = new StringRef("");
				for(int n = 0;n < odset_param.count();n++) {
					OZField ozField = (OZField)odset_param.elementAt(n);
					String strParamName = ozField.getName();
					int nType = ozField.getType();
                    // A parameter that params cannot resolve is written as an empty string.
                    String strValue = params.lookup(strParamName, strParamText) ? (String) strParamText.value :"";					
					tw.writeValue(nType, strValue);
				}
			}
						
			tw.endRecord();
			
			OZXPath pINFO = null;
			OZNodeList pInfoArr = null;
			String sDsetName = null;
			String sMasterSetName = null;
			ObjectList fldArray = null;
			OZNodeList pFieldArr = null;
			ObjectList dsetArray = null;
			StringMap  dsetMap = new StringMap();
			
			pInfoArr = root.selectNodeList("./OZDATASETINFOS/DATASETINFO");
			// DATASETINFO entries in the XML take precedence; the odset_arr metadata is used only
			// when there are none.
			if (pInfoArr.getSize() > 0){
				
				while (pInfoArr.next())
				{
					pINFO = pInfoArr.getCurrentNode();
					sDsetName = pINFO.selectSingleNodeString("./@NAME");
					sMasterSetName = pINFO.selectSingleNodeString("./@MASTERSET");
					
					// Unnamed entries and the OZParam entry are skipped, since OZParam was already
					// defined above.
					if((sDsetName == null) ? true : ("".equals(sDsetName)) || sDsetName.equals("OZParam")) {
						continue;
					}
					if(sMasterSetName == null) {
						sMasterSetName = "";
					}

					final DataSetDefinition pDataSetDef = new DataSetDefinition(sDsetName);
					pDataSetDef.setProtocolName("ByteArraySet");
					pDataSetDef.setUpdatable(false);
					pDataSetDef.setAllColumnsUpdatable(IS_ALL_COLS_UPDATABLE);  
					pDataSetDef.setNote(sMasterSetName);	
					final BorderSet pDataSetBorder = pDataSetDef.getBorderSet();
					// Columns are built only when the new definition has none yet.
					if(pDataSetBorder.getCellInfos() == null) {
						fldArray=new ObjectList(CellInfo.class);
						
						pFieldArr = pINFO.selectNodeList("./FIELDINFO/FIELD");
						while (pFieldArr.next())
						{		
							pField = new CellInfo();
						
							pPatam = pFieldArr.getCurrentNode();
							sParamName = pPatam.selectSingleNodeString("./@NAME");
							strParamType = pPatam.selectSingleNodeString("./@TYPE");
							if(sParamName == null || "".equals(sParamName)) {
								sParamName = "";
							}
							if(strParamType == null || "".equals(strParamType)) {
								nParamType = Types.VARCHAR;
							}
							else{
								nParamType = SqlTypes.sqlTypeCode(strParamType);
							}
							
							pField.setType(1);
							pField.setFlag(IS_ALL_COLS_UPDATABLE);
							pField.setText(sParamName);
							pField.setSize(nParamType);
							fldArray.append((Object) pField);
						}
		
						pDataSetBorder.setCellInfos(fldArray);
					}
					pDataModule.addDefinition(pDataSetDef);
					
					// dsetMap groups set names by master-set name, using "" for top-level sets.
					// For example, set A (no master) and set B (master A) give "" → [A] and A →
					// [B].
					if(!dsetMap.containsKey(sMasterSetName)) {
						dsetArray = new ObjectList(String.class);
						dsetMap.put(sMasterSetName, dsetArray);
					}
					else {
						dsetArray =  (ObjectList)dsetMap.get(sMasterSetName);
					}	
					dsetArray.append(sDsetName);					
				}			
			}
			else if(odset_arr != null) {
				for(int j = 0;j < odset_arr.count();j++) {
					OZDataSet pOZDataSet = (OZDataSet)odset_arr.elementAt(j);
					String strName = pOZDataSet.getName();
					sMasterSetName = pOZDataSet.getMasterSetName();
					if((strName==null) ? true : "".equals(strName) || strName.equals("OZParam")) continue;

					if(sMasterSetName == null) {
						sMasterSetName = "";
					}

					DataSetDefinition pDataSetDef = new DataSetDefinition(strName);
					
					pDataSetDef.setProtocolName("ByteArraySet");
					pDataSetDef.setUpdatable(false);
					pDataSetDef.setAllColumnsUpdatable(IS_ALL_COLS_UPDATABLE);  
					pDataSetDef.setNote(sMasterSetName);	
					BorderSet pDataSetBorder = pDataSetDef.getBorderSet();
					
					if(pDataSetBorder.getCellInfos()==null){
						fldArray=new ObjectList(CellInfo.class);
						odset_param = pOZDataSet.getFieldList();
						for(int n = 0;n < odset_param.count();n++) {
							OZField ozField = (OZField)odset_param.elementAt(n);
							sParamName = ozField.getName();
							nParamType = ozField.getType();
							pField = new CellInfo();
							pField.setType(1);
							pField.setFlag(IS_ALL_COLS_UPDATABLE);
							pField.setText(sParamName);
							pField.setSize(nParamType);
							fldArray.append(pField);
						}
						pDataSetBorder.setCellInfos(fldArray);
					}
					pDataModule.addDefinition(pDataSetDef);
					
					if(!dsetMap.containsKey(sMasterSetName)) {
						dsetArray = new ObjectList(String.class);
						dsetMap.put(sMasterSetName, dsetArray);
					}
					else {
						dsetArray =  (ObjectList)dsetMap.get(sMasterSetName);
					}
					dsetArray.append(strName);
					
				}
				
			}

			String sDataXPath = "./OZDATARESULT"; 
			OZNode pOZDataResult = root.selectSingleNode(sDataXPath);
			//set data set list
			if(pOZDataResult != null && dsetMap.containsKey(s_strNone)) {
				// The set name is inserted into the path unchanged, so set A is queried with
				// ./OZDATASET[@NAME="A"]/RECORD.
				String sSetsXPath = "./OZDATASET[@NAME=\"%s\"]/RECORD";					

				ObjectList rootds = (ObjectList)dsetMap.get(s_strNone);
				int nCount = rootds.size();
				for (int j = 0; j < nCount; j++)
				{
					String strDset = (String)rootds.get(j);

					String sSetXPath = String.format(sSetsXPath, strDset);
					OZNodeList rsrecord = pOZDataResult.getCurrentNode().selectNodeList(sSetXPath);
					MakeDataSetFromXML(nVersion, rsrecord, dsetMap, strDset, pDataModule);
				}				
			}
			dsetMap.clear();
			

			// data sets that got no data still need a writer
			for (int i = 0; i < pDataModule.getDataSetCount(); i++) {
				DataSetDefinition pDataSetDef = pDataModule.getDataSet(i);
				if(pDataSetDef.getCellDataCount()<1) {
					final BorderSet pDataSetBorder = pDataSetDef.getBorderSet();
					tw = new DataSetWriter();
					tw.setFieldSet(pDataSetBorder);
					tw.setOutput(pDataModule.getBuffer());
					tw.setRawMode(false);
					tw.begin();
					pDataSetDef.addDataSet(tw.getSection());
				}
					
			}
						
			return pDataModule;
			
		} catch(Exception ex) {
			OZ.SEND_ERROR(ex.getMessage(), ex);			
			throw new BarcodeException("Error: Failed to bind xml : " + ex.getMessage());
		} catch(Throwable ex) {
			OZ.SEND_ERROR(ex.getMessage(), ex);			
			throw new BarcodeException("Error: Failed to bind xml : unkown error" + ex.getMessage());
		}
	}
	
	/**
	 * Writes the RECORD nodes of one set into a new section of its definition, so a detail set
	 * gets one section per master record. The section is begun and attached even when rsrecord is
	 * null, which leaves the set present but empty. Each record's detail sets are filled from
	 * OZDATASET children of that same record.
	 */
	private static void MakeDataSetFromXML(int version, OZNodeList rsrecord, StringMap dsetMap,String strDset, DataModule pDataModule) {
		try
		{
			DataSetDefinition pDataSetDef = pDataModule.findDefinition(strDset);
			BorderSet pDataSetBorder = pDataSetDef.getBorderSet();
			
			DataSetWriter tw = new DataSetWriter();
			tw.setFieldSet(pDataSetBorder);
			tw.setOutput(pDataModule.getBuffer());
			tw.setRawMode(false);
			tw.begin();
			pDataSetDef.addDataSet(tw.getSection());
			
			if (rsrecord==null) return;
			
			ObjectList pFieldArray = pDataSetBorder.getCellInfos();

			int nFieldCount = pFieldArray.length();
			if(nFieldCount > 0) {
				ObjectList dsets = dsetMap.containsKey(strDset) ? (ObjectList)dsetMap.get(strDset) : null;
				
				while(rsrecord.next()){ //each "RECORD"
					if(version == 2) {
						// columns are taken in order
						final String COL_PATH = "./COL";
						OZNodeList pColList = rsrecord.getCurrentNode().selectNodeList(COL_PATH);
						// Missing COL elements, null values and values that writeValue rejects are
						// all written as typed nulls, so each record gets exactly nFieldCount
						// cells.
						for(int k = 0; k < nFieldCount; k++){
							CellInfo pField = (CellInfo) pFieldArray.elementAt(k);
							if(pColList.next()){
								String colValue = pColList.getValue();
								if(colValue != null){
									try {
										tw.writeValue(pField.getSize(), colValue);
										continue;
									}
									catch(Exception ex) {
										// written as null below
									}
								}
							}
							tw.writeNull(pField.getSize());
						}
					}
					else {
						// columns are looked up by name
						String sSetColsXPath = "./COL[@NAME=\"%s\"]";
						for (int k = 0; k < nFieldCount; k++)
						{
							CellInfo pField = (CellInfo) pFieldArray.elementAt(k);
							// For a field named AMT the query is ./COL[@NAME="AMT"]; a missing
							// match or a rejected value becomes a typed null.
							String sColXPath = String.format(sSetColsXPath, pField.getText());
							String sColDataName = rsrecord.getCurrentNode().selectSingleNodeString(sColXPath);
							if (sColDataName != null)	{
								try {
									tw.writeValue(pField.getSize(), sColDataName);	
									continue;
								}
								catch(Exception ex) {
									// written as null below
								}
							}
							tw.writeNull(pField.getSize());
						}
					}
					
					// Detail sets listed under this set's name are filled from the current record
					// node, one recursive call per detail set.
					if(dsets != null ) {
						String sDsetName;
						String sSetsXPath = "./OZDATASET[@NAME=\"%s\"]/RECORD";
						String sSetXPath = "";
						for (int j = 0; j < dsets.size(); j++)
						{
							sDsetName = (String)dsets.get(j);
							sSetXPath = String.format(sSetsXPath, sDsetName);
								
							OZNodeList child = rsrecord.getCurrentNode().selectNodeList(sSetXPath);
							MakeDataSetFromXML(version, child, dsetMap, sDsetName, pDataModule);
						}
					}
					
					// The master record is closed only after all of its detail sets were written.
					tw.endRecord();						
				}
			}
		}
		catch(Throwable ex) {
			
			// Errors are logged and rethrown as DataModuleException, which the top-level builder's
			// catch blocks then wrap again.
			OZ.SEND_ERROR( "make data set from xml error : " + ex.getMessage(), ex);
			throw new DataModuleException(ex.getMessage());
		}
		
	}
	/////////////////////////////////////json
	public static DataModule makeIDataModuleFromFixedJSONData(FormParser jsonParser, ObjectList odset_arr, ParamList params){
		try {
			FormNode json_node = jsonParser.parse();
			if(json_node == null || json_node.getType() != 1) {
				throw new BarcodeException("Error: Failed to bind json : root object not found");
			}
			AttributeMap jsonObject = (AttributeMap)json_node;
			
			DataModule pDataModule = BindingModuleFactory.create(1);
			pDataModule.setConnection("OZBINDEDDATAMODULE", 2040, "", 0);
			
			int nParamCount = 0;
			
			String sParamSetName = "OZParam";
			AttributeMap paramObject = null;

			FormNode jsonNode = jsonObject.get(sParamSetName);
			if(jsonNode != null && jsonNode.getType() == 1) {
				paramObject = (AttributeMap)jsonNode;
			}
			
			final  boolean IS_PARAM_UPDATABLE = true;
	        final  boolean IS_ALL_COLS_UPDATABLE = false;
	        final  String s_strNone = "";
	        DataSetDefinition pParamSetDef = new DataSetDefinition(sParamSetName);
			pParamSetDef.setProtocolName("ByteArraySet");
			pParamSetDef.setUpdatable(false);
			pParamSetDef.setAllColumnsUpdatable(IS_ALL_COLS_UPDATABLE);  
			pParamSetDef.setNote(s_strNone); 	//master set name
			BorderSet pParamSetBorder = pParamSetDef.getBorderSet();
			ObjectList paramField=new ObjectList(CellInfo.class);
			CellInfo pField = null;
			ObjectList odset_param = null;
			
			// When the JSON has an OZParam object, the only columns are the names present both
			// there and in the OZParam metadata. They are ordered by the JSON keys and typed from
			// the metadata.
			if(paramObject != null && odset_arr != null) {
				for(int i = 0;i < odset_arr.count(); i++) {
					if(((OZDataSet)odset_arr.elementAt(i)).getName().equals("OZParam"))	{
						odset_param = ((OZDataSet)odset_arr.elementAt(i)).getFieldList();
					}
				}
				ObjectList paramNames = paramObject.keys();
				for(int i = 0; odset_param != null && i < paramNames.count(); i++) {
					String strName = (String)paramNames.elementAt(i);
					for(int n = 0;n < odset_param.count();n++) {
						OZField ozField = (OZField)odset_param.elementAt(n);
						String strTemp = ozField.getName();
						if(strTemp.equals(strName)) {
							int recType = ozField.getType();
							pField = new CellInfo();
							pField.setType(1);
							pField.setFlag(IS_PARAM_UPDATABLE);
							pField.setText(strName);
							pField.setSize(recType);
							paramField.add(pField);
							nParamCount++;
							break;
						}
					}
				}
			}
			
			// Fallback when no JSON parameter matched: every metadata parameter becomes a column,
			// provided params is given.
			if(nParamCount == 0 && odset_arr != null && params != null) {
				for(int i = 0;i < odset_arr.count(); i++) {
					if(((OZDataSet)odset_arr.elementAt(i)).getName().equals("OZParam"))	{
						odset_param = ((OZDataSet)odset_arr.elementAt(i)).getFieldList();
						for(int n = 0;n < odset_param.count();n++) {
							OZField ozField = (OZField)odset_param.elementAt(n);
							String strName = ozField.getName();
							int recType = ozField.getType();
							pField = new CellInfo();
							pField.setType(1);
							pField.setFlag(IS_PARAM_UPDATABLE);
							pField.setText(strName);
							pField.setSize(recType);
							paramField.add(pField);
						}
					}
				}
			}
			pParamSetBorder.setCellInfos(paramField);
			pDataModule.addDefinition(pParamSetDef);
			
			DataSetWriter tw = new DataSetWriter();
			tw.setFieldSet(pParamSetBorder);
			tw.setOutput(pDataModule.getBuffer());
			tw.setRawMode(false);
			tw.begin();
			pParamSetDef.addDataSet(tw.getSection());
			//add param list
			
			if(nParamCount > 0) {
				// Values are written in the same key order the columns were declared in. Missing
				// members, nodes whose type is 0 or below, and values that writeValue rejects
				// become typed nulls.
				ObjectList paramNames = paramObject.keys();
				for(int i = 0; i < paramNames.count(); i++) {
					String strName = (String)paramNames.elementAt(i);
					for(int n = 0;n < odset_param.count();n++) {
						OZField ozField = (OZField)odset_param.elementAt(n);
						String strTemp = ozField.getName();
						if(strTemp.equals(strName)) {
							int recType = ozField.getType();
							jsonNode = paramObject.get(strName);
							if(jsonNode != null && jsonNode.getType() > 0) {
								try {
									tw.writeValue(recType, jsonNode.getValue());
								}
								catch(Exception ex) {
									tw.writeNull(recType);  
								}
							}
							else{
								tw.writeNull(recType);
							}
							break;
						}
					}
				}
			}
			else if(odset_param!=null && params != null)	  {
				StringRef strParamText = new StringRef("");
				for(int n = 0;n < odset_param.count();n++) {
					OZField ozField = (OZField)odset_param.elementAt(n);
					String strParamName = ozField.getName();
					int nType = ozField.getType();
                    String strValue = params.lookup(strParamName, strParamText) ? (String) strParamText.value :"";					
					tw.writeValue(nType, strValue);
				}
			}
						
			tw.endRecord();
			
			ObjectList dsetArray = null;
			StringMap  dsetMap = new StringMap();
			 
				
			if(odset_arr != null) {
				for(int j = 0;j < odset_arr.count();j++) {
					OZDataSet pOZDataSet = (OZDataSet)odset_arr.elementAt(j);
					String sDsetName = pOZDataSet.getName();
					String sMasterSetName = pOZDataSet.getMasterSetName();
					// Unnamed entries and OZParam are skipped, since OZParam already has its
					// definition.
					if((sDsetName==null) ? true : "".equals(sDsetName) || sDsetName.equals("OZParam")) continue;

					if(sMasterSetName == null) {
						sMasterSetName = "";
					}

					DataSetDefinition pDataSetDef = new DataSetDefinition(sDsetName);
					
					pDataSetDef.setProtocolName("ByteArraySet");
					pDataSetDef.setUpdatable(false);
					pDataSetDef.setAllColumnsUpdatable(IS_ALL_COLS_UPDATABLE);  
					pDataSetDef.setNote(sMasterSetName);	
					BorderSet pDataSetBorder = pDataSetDef.getBorderSet();
					
					if(pDataSetBorder.getCellInfos()==null){
						ObjectList fldArray =new ObjectList(CellInfo.class);
						odset_param = pOZDataSet.getFieldList();
						for(int n = 0;n < odset_param.count();n++) {
							OZField ozField = (OZField)odset_param.elementAt(n);
							String strName = ozField.getName();
							int nType = ozField.getType();
							pField = new CellInfo();
							pField.setType(1);
							pField.setFlag(IS_ALL_COLS_UPDATABLE);
							pField.setText(strName);
							pField.setSize(nType);
							fldArray.append(pField);
						}
						pDataSetBorder.setCellInfos(fldArray);
					}
					pDataModule.addDefinition(pDataSetDef);
					
					if(!dsetMap.containsKey(sMasterSetName)) {
						dsetArray = new ObjectList(String.class);
						dsetMap.put(sMasterSetName, dsetArray);
					}
					else {
						dsetArray =  (ObjectList)dsetMap.get(sMasterSetName);
					}
					dsetArray.append(sDsetName);
					
				}
			}

			// Top-level sets whose root member is missing or not an array are skipped here and get
			// an empty section in the loop below.
			if(dsetMap.containsKey(s_strNone)) {
				ObjectList rootds = (ObjectList)dsetMap.get(s_strNone);
				int nCount = rootds.size();
				for (int j = 0; j < nCount; j++)
				{
					String strDset = (String)rootds.get(j);

                    FormNode dset_node = jsonObject.get(strDset);
					if(dset_node != null && dset_node.getType() == 2){
						MakeDataSetFromJSON((FormArray)dset_node, dsetMap, strDset, pDataModule);
					}
				}				
			}
			dsetMap.clear();
			

			// data sets that got no data still need a writer
			for (int i = 0; i < pDataModule.getDataSetCount(); i++) {
				DataSetDefinition pDataSetDef = pDataModule.getDataSet(i);
				if(pDataSetDef.getCellDataCount()<1) {
					final BorderSet pDataSetBorder = pDataSetDef.getBorderSet();
					tw = new DataSetWriter();
					tw.setFieldSet(pDataSetBorder);
					tw.setOutput(pDataModule.getBuffer());
					tw.setRawMode(false);
					tw.begin();
					pDataSetDef.addDataSet(tw.getSection());
				}
					
			}
						
			return pDataModule;
			
		} catch(Exception ex) {
			OZ.SEND_ERROR(ex.getMessage(), ex);			
			throw new BarcodeException("Error: Failed to bind json : " + ex.getMessage());
		} catch(Throwable ex) {
			OZ.SEND_ERROR(ex.getMessage(), ex);			
			throw new BarcodeException("Error: Failed to bind json : unkown error " + ex.getMessage());
		}
	}
	
	/**
	 * Writes each object element of the array as one record, taking every field from the member
	 * named like the column. Non-object elements are skipped and produce no record. Detail sets
	 * are read from array members of the same record object and written before the record is
	 * closed.
	 */
	private static void MakeDataSetFromJSON(FormArray jsonNode, StringMap dsetMap,String strDset, DataModule pDataModule) {
		try
		{
			DataSetDefinition pDataSetDef = pDataModule.findDefinition(strDset);
			BorderSet pDataSetBorder = pDataSetDef.getBorderSet();
			
			DataSetWriter tw = new DataSetWriter();
			tw.setFieldSet(pDataSetBorder);
			tw.setOutput(pDataModule.getBuffer());
			tw.setRawMode(false);
			tw.begin();
			pDataSetDef.addDataSet(tw.getSection());
			
            CellInfo pField;
			
			if (jsonNode==null) return;
			
			ObjectList pFieldArray = pDataSetBorder.getCellInfos();

			int nFieldCount = pFieldArray.length();
			if(nFieldCount > 0) {
				ObjectList dsets = dsetMap.containsKey(strDset) ? (ObjectList)dsetMap.get(strDset) : null;
				 
				for(int i = 0; i < jsonNode.size(); i++){ //each "RECORD"
					FormNode record_node = jsonNode.get(i);
					if(record_node != null && record_node.getType() == 1) {
						AttributeMap record = (AttributeMap)record_node;						
						for(int k = 0; k < nFieldCount; k++)
						{
							pField = (CellInfo) pFieldArray.elementAt(k);
							String sColName = pField.getText();
							FormNode cell_node = record.get(sColName);
							// A missing member, a node whose type is 0 or below, or a value that
							// writeValue rejects is written as a typed null.
							if(cell_node != null && cell_node.getType() > 0)	{
								try {
									tw.writeValue(pField.getSize(), cell_node.getValue());	
								}
								catch(Exception ex) {
									tw.writeNull(pField.getSize());  
								}
							}
							else{
								tw.writeNull(pField.getSize());
							}
	
						}						
						if(dsets != null ) {
							String sDsetName;

                            FormNode dset_node;
							for (int j = 0; j < dsets.size(); j++)
							{
								sDsetName = (String)dsets.get(j);

								dset_node = record.get(sDsetName);
								if(dset_node != null && dset_node.getType() == 2){
									MakeDataSetFromJSON((FormArray)dset_node, dsetMap, sDsetName, pDataModule);
								}
							}
						}						
						tw.endRecord();
					}
				}
			}
		}
		catch(Throwable ex) {
			
			OZ.SEND_ERROR( "make data set from json error : " + ex.getMessage(), ex);
			throw new DataModuleException(ex.getMessage());
		}
		
	}

	/**
	 * Splits a GET-style URL into its base and parameters, adding the parameters to params. For
	 * example, "svc/data?a=1&b" returns "svc/data" and adds a="1" and b="". Only the first '='
	 * separates name from value. A string with no '?', or with '?' at position 0, is returned
	 * unchanged.
	 */
	private String ChangeGetToPostParam(String  strPara, ParamList params) {
    	int nPos = strPara.indexOf("?");
		final String s_strAmpersand = "&";
		final String s_strEqual = "=";
    	if(nPos > 0){
    		String strUrl = strPara.substring(0, nPos);
    		String rests[] = StringSplitter.split( s_strAmpersand,strPara.substring(nPos + 1));
    		nPos = rests.length;
        	for(int i = 0; i < nPos; i++){
        		int nsPos = rests[i].indexOf(s_strEqual);
        		if(nsPos >= 0){
        			params.addEntry(rests[i].substring(0,nsPos), rests[i].substring(nsPos+1) );
        		}
        		else{
        			params.addEntry(rests[i], "" );
        		}
        	}
        	strPara = strUrl;
    	}
		return strPara;    
    }

	/**
	 * With bChangeGetToPost, the query string moves into a ParamList and only the base URL becomes
	 * the connection. Otherwise the full string is the connection and no parameters are passed.
	 * getStringData and getXMLData follow the same pattern.
	 */
	public Tokenizer getCSVStringReader(String  strPara , boolean bChangeGetToPost, StringRef pRead) throws IOException {
		OZFrameDMAPI api = new OZFrameDMAPI();
		api.SetViewerHandle(m_hWndViewer);
		api.SetAccessID(m_pRepositoryAgent.getAccessId());
	    ParamList params;
	    if (bChangeGetToPost){
    	    params = new ParamList();
    	    strPara = ChangeGetToPostParam(strPara, params);
    	   	api.setConnectionInfo(strPara, "", "", false);
    	    return api.getCSVStringReader(params, pRead);
	    }
	    else{
	    	api.setConnectionInfo(strPara, "", "", false);
	    	return api.getCSVStringReader(null, pRead);
	    }
	}

	/**
	 * Same URL handling as getCSVStringReader, returning the fetched text instead of a tokenizer.
	 */
	public String getStringData(String  strPara , boolean bChangeGetToPost, StringRef pRead) throws IOException {
		OZFrameDMAPI api = new OZFrameDMAPI();
		api.SetViewerHandle(m_hWndViewer);
		api.SetAccessID(m_pRepositoryAgent.getAccessId());
	    ParamList params;
	    if (bChangeGetToPost){
    	    params = new ParamList();
    	    strPara = ChangeGetToPostParam(strPara, params);
    	   	api.setConnectionInfo(strPara, "", "", false);
    	    return 	api.getStringData(params, pRead);
	    }
	    else{
	    	api.setConnectionInfo(strPara, "", "", false);
	    	return 	api.getStringData(null, pRead);
	    }
	}
	
	/**
	 * Same URL handling as getCSVStringReader, returning the fetched document as an XPath node.
	 */
	public OZXPath getXMLData(String  strPara , boolean bChangeGetToPost, StringRef pRead) throws IOException {
		
		OZFrameDMAPI api = new OZFrameDMAPI();
		api.SetViewerHandle(m_hWndViewer);
		api.SetAccessID(m_pRepositoryAgent.getAccessId());
	    ParamList params;
	    if (bChangeGetToPost){
    	    params = new ParamList();
    	    strPara = ChangeGetToPostParam(strPara, params);
    	   	api.setConnectionInfo(strPara, "", "", false);
    	    return 	api.getXMLData(params, pRead);
	    }
	    else{
	    	api.setConnectionInfo(strPara, "", "", false);
	    	return 	api.getXMLData(null, pRead);
	    }
	}

	/**
	 * Reads one or more data sets from a single tokenizer, in the order of ip.m_pSets. For each
	 * set it decides column names and SQL types, defines the set, then writes rows until input
	 * ends or a row holds only the set separator. The separator moves on to the next set; end of
	 * input ends the whole call, even when more sets are listed.
	 */
	public static void makeIDataModuleFromCSVData(OZCSVDataInfo ip, Tokenizer tz, DataModule pDataModule) throws IOException{
		tz.setQuoteHandling(ip.m_bQuoteProcess);
		tz.setIgnoreEmptyRow(ip.m_bIgnoreEmptyRow);
		tz.setRowSeparator(ip.m_strRowSep);
		tz.setErrorMark(ip.m_strErrorMark);
		tz.setCharset(ip.m_strCharSet);
		
		String strColSep = ip.m_strColSep;
		String strTemp = null;
		final  String s_strTab = "TAB";
	    final  String s_strSpace = "SPACE";
	    final  String s_strSemicolon = "SEMICOLON";
	    final  String s_strColon = "COLON";   
	    final  String s_strComma =   "COMMA";
	    final String s_strTabSep = "\t";
	    final String s_strSpaceSep = " ";
	    final String s_strSemicolonSep = ";";
	    final String s_strColonSep = ":";
	    final String s_strCommaSep = ",";
	    // Named separators map to their character, for example "SEMICOLON" → ";". Any other value
	    // is unescaped and used literally as the delimiter.
	    if(strColSep.equals(s_strTab)){
	    	strTemp = s_strTabSep;
	    }
	    else if(strColSep.equals(s_strSpace)){
	    	strTemp = s_strSpaceSep;
	    }
	    else if(strColSep.equals(s_strSemicolon)){
	    	strTemp = s_strSemicolonSep;
	    }
	    else if(strColSep.equals(s_strColon)){
	    	strTemp = s_strColonSep;
	    }
	    else if(strColSep.equals(s_strComma)){
	    	strTemp = s_strCommaSep;
	    }
	    else{
	    	strTemp = Tokenizer.unescape(strColSep);
	    }
		tz.setDelimiter(strTemp);

		// strColSep now holds the unescaped null mark. A cell equal to it is written as null,
		// unless the mark is empty.
		strColSep = ip.m_strNullMark;
		String strSetProp = ip.m_strSetSep;
		strColSep = Tokenizer.unescape(strColSep);

		final boolean  bIsNullInfo = strColSep.length() != 0;

		ObjectList ArRecrod = new ObjectList(String.class);  
		ObjectList psets = ip.m_pSets;
	
		int nCounter = 0;
		while (nCounter < psets.size())
		{
			ObjectList ArrTemp = new ObjectList(String.class);  
			// bIsBare selects the mode that joins records split over several lines, and it is
			// cleared as soon as a written row does not fit that mode.
			boolean bIsBare = false;
			
			//-- set OZ Field List
			OZDataSet odSet = (OZDataSet)psets.get(nCounter);
			nCounter++;

			ObjectList pFields = odSet.getFieldList();
			// Maps field names to SQL types from the set's metadata. Title names that are not
			// listed are added here as VARCHAR.
			StringMap DsetList = new StringMap();
			
			for (int fl = 0; fl < pFields.size(); fl++)
			{
				OZField dsTemp = (OZField)pFields.get(fl);
				DsetList.put(dsTemp.getName(), dsTemp.getType());
			}			
			
			int nType = Types.VARCHAR;
			
			DataSetDefinition pDataSetDef = new DataSetDefinition(odSet.getName());
			pDataSetDef.setProtocolName("ByteArraySet");
			pDataSetDef.setUpdatable(false);
			pDataSetDef.setAllColumnsUpdatable(false);  
			pDataSetDef.setNote("");  
			BorderSet pDataSetBorder = pDataSetDef.getBorderSet();
			int nFldCount = 0;
			IntList coltype = new IntList();
			ObjectList ArColName = new ObjectList(String.class);  
			if (pDataSetBorder.getCellInfos() == null){
				if (ip.m_bFieldNameInclude){	  //has column title
				    try {
				        if (tz.nextRow(ArColName)){
				        	nFldCount = ArColName.length();						
							// When a type row follows the titles, each column takes its type from
							// it. Columns beyond the type row's length fall back to the metadata
							// type or VARCHAR. For example, titles [ID, NAME, AMT] with types
							// [INTEGER, VARCHAR] give AMT its metadata type if listed, otherwise
							// VARCHAR.
							if (ip.m_bFieldTypeInclude && tz.nextRow(ArrTemp))		{ // column types row
								for (int co = 0;co < nFldCount; co++)		{
									if (co < ArrTemp.length()){
										coltype.add(SqlTypes.sqlTypeCode((String) ArrTemp.get(co)));
									}
									else	{
										strTemp = (String) ArColName.get(co);
										if (DsetList.containsKey(strTemp)) {
											nType = (Integer) DsetList.get(strTemp);
										}
										else {
											nType = Types.VARCHAR;
											DsetList.put(strTemp, nType);
										}
										coltype.add(nType);
									}
								}
					        }
							// The description row, when present, is read and discarded so data
							// starts on the next row.
							if (ip.m_bFieldScriptionInclude){  //skip description row
								tz.nextRow(ArrTemp);
							} 
							// Without a type row, every title column takes its metadata type or
							// VARCHAR.
							if (coltype.size() == 0){
								for (int co = 0;co < nFldCount; co++)		{
									strTemp = (String) ArColName.get(co);
									if (DsetList.containsKey(strTemp)) {
										nType = (Integer) DsetList.get(strTemp);
									}
									else {
										nType = Types.VARCHAR;
										DsetList.put(strTemp, nType);
									}
									coltype.add(nType);
								}
							}
						}
				        else {	// no title row
							// When the tokenizer yields no row at all, the columns come from the
							// set's metadata.
							nFldCount = pFields.size();
							if (bIsBare && nFldCount < 2) bIsBare = false;
							for (int co = 0;co < nFldCount;co++){
								OZField fld = (OZField)pFields.get(co);
								ArColName.add(fld.getName());
								coltype.add(fld.getType());
							}
				        }
				    }
				    catch(IOException ex) {
				    	throw ex;
				    } 
					
				}
				else //if not hasTitle
				{					
					nFldCount = pFields.size();  
					if (bIsBare && nFldCount < 2) bIsBare = false;
					for (int co = 0;co < nFldCount;co++){
						OZField fld = (OZField)pFields.get(co);
						ArColName.add(fld.getName());
						coltype.add(fld.getType());
					}
				}

				ObjectList param = new ObjectList(CellInfo.class );

				CellInfo pField;
				// The SQL type goes into the cell's size slot, as in the XML and JSON builders.
				for (int co = 0;co < nFldCount;co++){
					pField = new CellInfo();
					pField.setType(1);
					pField.setFlag(false);
					pField.setText((String) ArColName.get(co));
					pField.setSize(coltype.get(co));
					param.append( pField );
				}
				pDataSetBorder.setCellInfos(param);
			}
			pDataModule.addDefinition(pDataSetDef);
			
			pDataSetDef = pDataModule.findDefinition(odSet.getName());
			pDataSetBorder = pDataSetDef.getBorderSet();
			DataSetWriter tw = new DataSetWriter();
			tw.setFieldSet(pDataSetBorder);
			tw.setOutput(pDataModule.getBuffer());
			tw.setRawMode(false);
			tw.begin();

			pDataSetDef.addDataSet(tw.getSection());
			ArRecrod.clear();
			
			// A set with no columns keeps its empty section and reads no rows, so the next set
			// starts at the same input position.
			if (nFldCount <= 0) {
				continue;
			}

			//-- get data
			ObjectList arRow = null;
			boolean bNextSet = false;
			boolean bEnd = false;
			do {
				ArrTemp.clear();
				// While a split record is pending, empty rows are kept so a line break inside a
				// cell is not lost.
				if (bIsBare){
					if (ArRecrod.length() != 0) tz.setIgnoreEmptyRow(false);
					else tz.setIgnoreEmptyRow(ip.m_bIgnoreEmptyRow);
				}
				try {
					if (tz.nextRow(ArrTemp)){
						// A row whose single cell equals the set separator ends this set; the
						// following set is read from the same tokenizer.
						if (ArrTemp.length() == 1 && ((String)ArrTemp.get(0)).equals(strSetProp)) {
							// set separator: continue with the next set
							bNextSet = true;
							bEnd = true;
						}
						else if (bIsBare){
							if (ArrTemp.length() >= nFldCount && ArRecrod.length() == 0){
								arRow = ArrTemp;
							}
							else {
								// A row is joined onto the pending record while the combined cell
								// count stays within nFldCount + 1. Its first cell is appended to
								// the last pending cell with the row separator. For example, with
								// 3 columns, pending [a, b] plus row [c, d] gives [a, b +
								// separator + c, d].
								if(ArrTemp.length() + ArRecrod.length() <= nFldCount + 1){
									// join a record that was split over several lines
									boolean b = ArRecrod.length() == 0;
									if (!b)
										ArRecrod.set(ArRecrod.length() - 1, (String) ArRecrod
											.elementAt(ArRecrod.length() - 1) + tz.getRowSeparator() + (String) ArrTemp.get(0));
									for (int j = b ? 0 : 1;j < ArrTemp.length(); j++)
										ArRecrod.add(ArrTemp.get(j));
									ArrTemp.clear();
								}
								// If the row was absorbed and the record is still short, nothing
								// is written yet. Otherwise the pending record is written and any
								// leftover row becomes the next arRow.
								if (ArrTemp.length() == 0 && ArRecrod.length() < nFldCount){
									arRow = null;
								}
								else {
        							String str;
        							int j = ArRecrod.length();
        							if (bIsBare && (nFldCount != j || ((String) ArRecrod.get(j-1)).length() != 0)) bIsBare = false;
									for (int fl = 0; fl < nFldCount; fl++)
									{
										if (fl >= j){
											tw.writeNull(coltype.get(fl));
         									continue;
 										}
        								str = (String)ArRecrod.get(fl);
										if (!bIsNullInfo || !str.equals(strColSep)) {
											try	{
												tw.writeValue(coltype.get(fl), str);
												continue;
											} catch (Exception e){
												// written as null below
											}
										}
										tw.writeNull(coltype.get(fl));
									}
									tw.endRecord();
									arRow = null;
									ArRecrod.clear();
									if (ArrTemp.length() > 0) arRow = ArrTemp;   
								}
							}
						}
						else arRow = ArrTemp;
					}
					else bEnd = true;  //recordset end
				} catch (IOException ex) {
					throw ex;
				}
				
				// Writes one record. Cells beyond the row's length, cells equal to the null mark,
				// and values that writeValue rejects become typed nulls; cells beyond nFldCount
				// are ignored. For example, with 3 columns, the row [1, NULL] and null mark "NULL"
				// write 1, null, null.
				if (arRow != null){
					String str;
					int j = arRow.length();
					if (bIsBare && (nFldCount != j || !OZ.isNullOrEmpty((String)arRow.get(j-1)))) bIsBare = false;  
					for (int fl = 0; fl < nFldCount; fl++)
					{
						if (fl >= j){
							tw.writeNull(coltype.get(fl));
							continue;
						}
						str = (String)arRow.get(fl); 
						if (!bIsNullInfo || !str.equals(strColSep))	{
							try	{
								tw.writeValue(coltype.get(fl), str);
								continue;
							} catch (Exception e){
								// written as null below
							}
						}
						tw.writeNull(coltype.get(fl));
					}
					
					tw.endRecord();
					arRow = null;
				}
				
			} while(!bEnd);

			// End of input without a set separator ends the whole call.
			if (!bNextSet) {
				break;
			}
		}
	}

	/**
	 * Defines one data set per metadata entry, detail sets included. Each entry that has a master
	 * name is recorded in masterSetList under that name, so the fill step can find a set's
	 * details. Unnamed entries and OZParam are not skipped here.
	 */
	private static void makeIDataModuleFromMeta(ObjectList odset_arr, DataModule pDataModule, StringMap masterSetList) {
		ObjectList dsetArray = null;

		for (int i = 0; i < odset_arr.size(); i++){
			OZDataSet pOZDataSet = (OZDataSet) odset_arr.get(i);
			 
			dsetArray = null;
			String sMasterSetName = pOZDataSet.getMasterSetName();
			if(!OZ.isNullOrEmptyText(sMasterSetName)){
				if(!masterSetList.containsKey(sMasterSetName)) {
					dsetArray = new ObjectList(OZDataSet.class);
					masterSetList.put(sMasterSetName, dsetArray);
				}
				else {
					dsetArray =  (ObjectList)masterSetList.get(sMasterSetName);
				}
			}
			
			if(dsetArray != null ){
				dsetArray.addElement(pOZDataSet);
			}
			
			DataSetDefinition pDataSetDef = new DataSetDefinition(pOZDataSet.getName());
			
			pDataSetDef.setProtocolName("ByteArraySet");
			pDataSetDef.setUpdatable(false);
			pDataSetDef.setAllColumnsUpdatable(false);
			pDataSetDef.setNote(sMasterSetName);	
			BorderSet pDataSetBorder = pDataSetDef.getBorderSet();
			
			if(pDataSetBorder.getCellInfos()==null){
				ObjectList fldArray =new ObjectList(CellInfo.class);
				ObjectList fldinfo = pOZDataSet.getFieldList();
				int nCount = fldinfo.size();
				
				for(int j = 0;j < nCount;j++) {
					OZField fld = (OZField)fldinfo.get(j);
					CellInfo pField = new CellInfo();
					pField.setType(1);
					pField.setFlag(false);
					pField.setText(fld.getName());
					pField.setSize(fld.getType());
					fldArray.append(pField);
				}
				pDataSetBorder.setCellInfos(fldArray);
			}
			pDataModule.addDefinition(pDataSetDef);			
		}
	}

	/**
	 * Fills one set from JSON, starting at jsonNode and following the given path. Fields are
	 * resolved per record by their own JSONPATH relative to the record object, and detail sets are
	 * filled once per master record with paths relative to it. Returns without writing when the
	 * set has no definition, and leaves an empty section when jsonNode is null.
	 */
	private static void makeIDataModuleFromJSONDataServiceSet(String  JSONPath, OZDataSet odset, FormNode jsonNode, DataModule pDataModule, StringMap masterSetList)  throws IOException{

		String sDsetName = odset.getName();
		
		DataSetDefinition pDataSetDef = pDataModule.findDefinition(sDsetName);
		if(pDataSetDef == null) return;
		BorderSet pDataSetBorder = pDataSetDef.getBorderSet();
		
		DataSetWriter tw = new DataSetWriter();
		tw.setFieldSet(pDataSetBorder);
		tw.setOutput(pDataModule.getBuffer());
		tw.setRawMode(false);
		tw.begin();
		pDataSetDef.addDataSet(tw.getSection());
		
		if (jsonNode==null) return;		
		ObjectList nodelist = new ObjectList(AttributeMap.class);
		final String  JSON_ROOT_PATH = "$";  
		// The path "$" takes the node itself if it is an object, or each object element if it is
		// an array.
		if(JSONPath.equals(JSON_ROOT_PATH)){  //root set
			if(jsonNode.getType() == 1) {
				nodelist.add((AttributeMap)jsonNode);
			}
			else  if(jsonNode.getType() == 2){
				FormArray rootNodeList = (FormArray) jsonNode;
				int count = rootNodeList.size();
				for(int n = 0;  n < count; n++){
					FormNode node2 = rootNodeList.item(n);
					if(node2 != null && node2.getType() == 1){
						nodelist.add((AttributeMap)node2);
					}
				}
			}
		}
		else {
			final  String s_strDOT = ".";
			// A leading "$." is stripped, so "$.data.items" becomes "data.items", which is then
			// split into [data, items] for collect.
			if(JSONPath.length()>2 && JSONPath.substring(0, 2).equals( JSON_ROOT_PATH + s_strDOT)){
				JSONPath = JSONPath.substring(2);
			}
		    final String[] paths = StringSplitter.split(s_strDOT, JSONPath);
		    if(jsonNode.getType() == 1) {
		    	((AttributeMap)jsonNode).collect(paths, 0, nodelist);
		    }
			else  if(jsonNode.getType() == 2){
				FormArray rootNodeList = (FormArray) jsonNode;
				int count = rootNodeList.size();
				for(int n = 0;  n < count; n++){
					FormNode node2 = rootNodeList.item(n);
					if(node2 != null && node2.getType() == 1){
				    	((AttributeMap)node2).collect(paths, 0, nodelist);
					}
				}
			}
			
		}
		
		
		int nodecnt = nodelist.length();
		
		ObjectList fields = odset.getFieldList();
		int nFldCount = fields.size();
		
		FormNode fn;
        AttributeMap recnode;
		ObjectList  vcFieldsJSONPath = new ObjectList(String[].class);
		final String  MEMBER_JSONPATH = "JSONPATH";  
		IntList fields_indexlist = new IntList();
		// Field types and split JSON paths are prepared once per set. For example, a JSONPATH of
		// "addr.city" becomes [addr, city] for findNode.
		for(int j = 0;j < nFldCount;j++) {
			OZField fld = (OZField)fields.get(j);
			fields_indexlist.add(fld.getType());
			vcFieldsJSONPath.add(StringSplitter.split(".", fld.getAttr(MEMBER_JSONPATH)));
		}
		
		for(int k = 0;  k < nodecnt; k++){
		    recnode = (AttributeMap)nodelist.elementAt(k);
			for(int j = 0;j < nFldCount;j++) {
			    fn = recnode.findNode((String[])vcFieldsJSONPath.elementAt(j), 0);
				// A missing node, a node whose type is 0 or below, or a rejected value becomes a
				// typed null, so every record has one cell per field.
				if(fn!=null && fn.getType() > 0)	{
						try {
							tw.writeValue(fields_indexlist.valueAt(j), fn.getValue());	
						}
						catch(Exception ex) {
							tw.writeNull(fields_indexlist.valueAt(j));  
						}
				}
				else{
					tw.writeNull(fields_indexlist.valueAt(j));
				}
			}
			tw.endRecord();
		}

		//nested data sets
		if(masterSetList.containsKey(odset.getName())){
			ObjectList subDsets = (ObjectList)masterSetList.get(odset.getName());
			int nCount = subDsets.size();
			
			String strDset= "";
			
			for (int j = 0; j < nCount; j++)
			{
				OZDataSet pOZDataSet = (OZDataSet)subDsets.get(j);
				
					
				String sDSetJPath = pOZDataSet.getAttr("BASEJSONPATH");
				if(OZ.isNullOrEmptyText(sDSetJPath))
					continue;
				
				String strPath = odset.getAttr("BASEJSONPATH");
								
				// Only detail sets whose BASEJSONPATH starts with the master's are filled, using
				// the remainder after the separating character as their relative path. For
				// example, master "$.orders" and detail "$.orders.lines" give "lines", while
				// identical paths give "".
				if ( sDSetJPath.indexOf(strPath) != 0) {
					continue;
				}
				else{
					// path of the child set relative to the master set
					int nObjectPos = 0; 
					if(sDSetJPath.length() - strPath.length() > 0)
						nObjectPos = strPath.length() + 1;
					else
						nObjectPos = sDSetJPath.length();
					strDset = sDSetJPath.substring(nObjectPos);
				}

				// The detail set is filled once per master record, and each call appends a new
				// section holding the records under that master.
				for(int k = 0;  k < nodecnt; k++){ //master record nodes
					recnode = (AttributeMap)nodelist.elementAt(k);
					makeIDataModuleFromJSONDataServiceSet(strDset, pOZDataSet, recnode, pDataModule, masterSetList);

				}

			}	
		}

	}
	
	/**
	 * Parses jsonText, defines every set from the metadata, then fills each set without a master,
	 * starting at the root with its BASEJSONPATH; detail sets follow by recursion. Empty text, or
	 * a root that is neither an object nor an array, raises IOException.
	 */
	public static void makeIDataModuleFromJSONData(OZJSONDataInfo odjson, String jsonText, DataModule pDataModule)  throws IOException{
		StringMap masterSetList = new StringMap();
		if(OZ.isNullOrEmptyText(jsonText)){
			throw new IOException("error in json format");
		}
		FormParser jsonParser =new FormParser(jsonText);
		FormNode json_node = jsonParser.parse();
		if(json_node.getType() != 1 && json_node.getType() != 2){
			throw new IOException("error in json format");
		}
		//step 1: make set data module
		makeIDataModuleFromMeta(odjson.m_pSets, pDataModule, masterSetList);
		//step 2: fill data
		ObjectList vcOZDsets = odjson.m_pSets;
		
		OZDataSet pOZDataSet;
		int nCount = vcOZDsets.size();
		
		for (int j = 0;j < nCount;j++) {
			pOZDataSet = (OZDataSet)vcOZDsets.get(j);
			if(OZ.isNullOrEmptyText(pOZDataSet.getMasterSetName()))
				makeIDataModuleFromJSONDataServiceSet(pOZDataSet.getAttr("BASEJSONPATH"), pOZDataSet, json_node, pDataModule, masterSetList);
		}
	}

	
	/**
	 * XML counterpart of the JSON data-service filler. Records are the nodes that XMLPath selects
	 * under root, and each field value is the string its XPATH attribute selects relative to the
	 * record. A detail path is made relative by prefixing "." to the part after the master's
	 * BASEXPATH. For example, master "/doc/orders" and detail "/doc/orders/line" give "./line".
	 */
	private static void makeIDataModuleFromXMLDataServiceSet(String XMLPath, OZDataSet odset, OZXPath root, DataModule pDataModule, StringMap masterSetList)  throws IOException{

		String sDsetName = odset.getName();
		
		DataSetDefinition pDataSetDef = pDataModule.findDefinition(sDsetName);
		if(pDataSetDef == null) return;
		
		BorderSet pDataSetBorder = pDataSetDef.getBorderSet();
		
		DataSetWriter tw = new DataSetWriter();
		tw.setFieldSet(pDataSetBorder);
		tw.setOutput(pDataModule.getBuffer());
		tw.setRawMode(false);
		tw.begin();
		pDataSetDef.addDataSet(tw.getSection());
		
		if (root==null) return;
		
		OZNodeList nodelist = root.selectNodeList(XMLPath);
		
		ObjectList fields = odset.getFieldList();
		int nFldCount = fields.size();
		
		OZXPath recnode;
		String xp;
		String xpath;
		
		ObjectList  vcFieldsXPath = new ObjectList(String.class);
		final String  MEMBER_XPATH = "XPATH";  
		IntList fields_indexlist = new IntList();
		for(int j = 0;j < nFldCount;j++) {
			OZField fld = (OZField)fields.get(j);
			fields_indexlist.add(fld.getType());
			xpath = fld.getAttr(MEMBER_XPATH);
			vcFieldsXPath.add(xpath);  
		}
		
		while(nodelist.next()){ //master record nodes
			recnode = nodelist.getCurrentNode();
            for (int j = 0;j < nFldCount;j++) {
				xpath = (String)vcFieldsXPath.elementAt(j);
				
				xp = recnode.selectSingleNodeString(xpath);
				// A field whose XPath selects nothing, or whose value writeValue rejects, is
				// written as a typed null.
				if(xp!=null)	{
						try {
							tw.writeValue(fields_indexlist.valueAt(j), xp);	
						}
						catch(Exception ex) {
							tw.writeNull(fields_indexlist.valueAt(j));  
						}
				}
				else{
					tw.writeNull(fields_indexlist.valueAt(j));
				}
			}
			tw.endRecord();
		}
		
		//nested data sets
		if(masterSetList.containsKey(odset.getName())){
			ObjectList subDsets = (ObjectList)masterSetList.get(odset.getName());
			int nCount = subDsets.size();
			
			String strDset= "";
			
			for (int j = 0; j < nCount; j++)
			{
				OZDataSet pOZDataSet = (OZDataSet)subDsets.get(j);
				
					
				String sDSetXPath = pOZDataSet.getAttr("BASEXPATH");
				if(OZ.isNullOrEmptyText(sDSetXPath))
					continue;
				
				String strPath = odset.getAttr("BASEXPATH");
								
				if ( sDSetXPath.indexOf(strPath) != 0) {
					continue;
				}
				else{
					strDset = "." + sDSetXPath.substring(strPath.length());
				}

				// The list is reset so the master records can be walked again for each detail set.
				nodelist.first();
				while(nodelist.next()){ //master record nodes
					recnode = nodelist.getCurrentNode();
					makeIDataModuleFromXMLDataServiceSet(strDset, pOZDataSet, recnode, pDataModule, masterSetList);

				}

			}	
		}

	}
	
	/**
	 * Uses the same two steps as the JSON data service: define all sets from the metadata, then
	 * fill the top-level ones from root using their BASEXPATH, with detail sets filled by
	 * recursion.
	 */
	public static void makeIDataModuleFromXMLDataService(OZXMLDataInfo odxml, OZXPath root, DataModule pDataModule)  throws IOException{
		StringMap masterSetList = new StringMap();
		//step 1: make set data module
		makeIDataModuleFromMeta(odxml.m_pSets, pDataModule, masterSetList);
		//step 2: fill data
		ObjectList vcOZDsets = odxml.m_pSets;
		
		OZDataSet pOZDataSet;
		int nCount = vcOZDsets.size();
		
		for (int j = 0;j < nCount;j++) {
			pOZDataSet = (OZDataSet)vcOZDsets.get(j);
			if(OZ.isNullOrEmptyText(pOZDataSet.getMasterSetName()))
				makeIDataModuleFromXMLDataServiceSet(pOZDataSet.getAttr("BASEXPATH"), pOZDataSet, root, pDataModule, masterSetList);
		}
	}
}
