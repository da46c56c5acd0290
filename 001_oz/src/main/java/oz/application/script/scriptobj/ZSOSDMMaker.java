/*
 * Builds a serialized data module from script input by one of three routes, tried by SaveSDM in
 * this order: rows already bound into the binding buffer _out, a prebuilt module in m_MadeIDM, or
 * the in-memory set lists in hcSetList. The set lists are filled either by AddDataSet or by
 * ParseData. ParseData splits delimited text according to the master/detail layout of an ODI
 * fetched from the repository agent. SaveSDM turns the set lists into DataSetDefinitions through
 * the recursive processDM before a Protocol writes the result. Stream binding needs its calls in
 * order: addDataSet with addField or addParameter to register meta data, then startBinding, nested
 * startSet/setValue/completeRow/endSet groups, and endBinding; each completed row is encoded at
 * once and only its length and offset are kept. The Make and Save entry points wrap SaveSDM to
 * hand back the bytes as an '@'-prefixed string, Base64 text or a virtual file, some with a
 * version, URL and length header in front.
 */
package oz.application.script.scriptobj;

import common.io.CJDataOutputStream;
import common.io.codec.Gzip;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Types;
import java.util.Set;

import lombok.SneakyThrows;

import app.core.Disposable;
import app.core.IntList;
import app.core.IntPoint;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.cframework.cp.client.OZDataInfo;
import oz.cframework.cp.client.OZDataManager;
import oz.cframework.cp.client.OZDataSet;
import oz.cframework.cp.client.OZDataStore;
import oz.cframework.cp.client.OZField;
import oz.client.cache2.RepositoryAgent;
import oz.client.shape.cmd.OZCmdBase;
import oz.datamodule.model.BindingModuleFactory;
import oz.datamodule.model.BorderSet;
import oz.datamodule.model.CellInfo;
import oz.datamodule.model.DataModule;
import oz.datamodule.model.DataSetDefinition;
import oz.datamodule.bind.DataSetWriter;
import oz.datamodule.model.Reader;
import oz.builder.TableBuilder;
import oz.cell.FileStore;
import oz.cell.Protocol;
import oz.cell.ProtocolFactory;
import oz.util.Base64Encoder2;
import oz.util.DateFormatter;
import oz.util.DateValue;
import oz.util.StringSplitter;
import oz.cache.shared.SharedFileCache;

import ozc.org.mozilla.javascript.NativeArray;
import ozc.org.mozilla.javascript.Scriptable;
import ozc.org.mozilla.javascript.UniqueTag;

/**
 * Script object whose jsFunction_ methods are the entry points; dispose releases the prebuilt
 * module, the field maps, the record offset lists and the binding buffer through clean.
 */
public class ZSOSDMMaker extends OZCmdBase implements Disposable
{
	/**
	 * Binding states go Empty, Binding, Complete: startBinding requires Empty and sets Binding,
	 * endBinding requires Binding and sets Complete, and no method in the class moves the state
	 * back.
	 */
	private static final int Empty = 0;
	private static final int Binding = 1;
	private static final int Complete = 2;
	
	/**
	 * Name of the parameter data set: ParseData takes the ODI set with this name as its parameter
	 * source, startBinding binds it as the first set and skips it in the master check, and
	 * addParameter adds its fields.
	 */
	public static final String ParameterSetName = "OZParam";
	public static final String ErrorName = "OZERROR";
	
	/**
	 * Script scope cast from the constructor argument; it is handed to each new set list and is
	 * used to create the ZSOMetaODI script object.
	 */
	private OZSDMScript engine;
	
	// DataSet, DataModule들을 메모리상에서 구성하기위한 중간 객체
	private ObjectList	hcSetList = new ObjectList( ZSOSDMMakerDetailList.class );
	/**
	 * Prebuilt module; when it is set and no binding buffer exists, SaveSDM writes it instead of
	 * the set lists, and clean closes it.
	 */
	private DataModule m_MadeIDM ;
	
	/**
	 * Fetches ODI meta data by URL for GetMetaODI and ParseData.
	 */
	private RepositoryAgent m_pRepositoryAgent ;
	private OZDataManager m_pDataManager ;
	/**
	 * Lenient-mode switch, set true by the scope constructor: parse and structure errors make
	 * ParseData and processDM return false or skip the row. ParseDataEx clears it for one call so
	 * the same errors throw and come back as a message.
	 */
	private boolean m_bUseParseData ;
	/**
	 * Selects the cache-file variants: protocol 3 with FileStore.addTable and binding module 19,
	 * instead of protocol 1 with initView and module 1.
	 */
	private boolean m_bUseCacheFile ;
	
	/**
	 * Fallback URL handed to OZ.stringOrDefault together with the url argument of GetMetaODI and
	 * ParseData.
	 */
	private String m_strOZURL ;

	/**
	 * Stream-binding meta data keyed by data set name: _dataSets holds the master name,
	 * _dataFieldNames the field names and _dataFieldTypes the parallel SQL type codes; addDataSet
	 * creates all three entries together.
	 */
	private StringMap	_dataSets = new StringMap();
	private StringMap	_dataFieldNames = new StringMap();
	private StringMap	_dataFieldTypes = new StringMap();

    /**
     * When true, ParseData declares every parsed column as VARCHAR instead of the code in the
     * field's TYPE attribute.
     */
    private boolean m_bSDMMakerIgnoreType_Compatibility = false;

    /**
     * Leaves engine, agent and manager null, keeps m_bUseParseData false so parse errors throw,
     * and keeps the field initializers. _currentRecords therefore starts as an empty list rather
     * than null, and the first startSet pushes that list onto _records.
     */
    public ZSOSDMMaker() {
    	;
    }
    
	/**
	 * Each Object argument is cast to its expected type, so a non-null argument of another type
	 * fails here with ClassCastException; the type-compatibility flag goes through OZ.optBoolean
	 * with false as default.
	 */
	public ZSOSDMMaker(Object scope , Object pRepositoryAgent , Object pDataManager, Object bSDMMakerIgnoreType )
	{
		this.engine = (OZSDMScript)scope ;
		m_pRepositoryAgent = (RepositoryAgent)pRepositoryAgent ;
		m_pDataManager = (OZDataManager)pDataManager ;
		m_bUseParseData = true ;
		m_MadeIDM = null ;		
		m_bUseCacheFile = false ;
		
		_bindingState = Empty;
		_bufferSize = 0;
		_isCompressed = false;
		
		_paramSetBound = false;

		// Null rather than an empty list, so the first _startSet has no outer record list to push
		// onto _records.
		_currentRecords = null;
		_out = null;
		
		m_bSDMMakerIgnoreType_Compatibility = OZ.optBoolean(null, bSDMMakerIgnoreType, false);
	}

	public void dispose()
	{
		clean();
	}

	public void jsFunction_SetUseCacheFile( boolean bUseCache )
	{
		m_bUseCacheFile = bUseCache ;
	}	
	
	/**
	 * Empties the set lists, closes the prebuilt module, clears the field maps and record offset
	 * lists, and closes the binding buffer. An Exception from any step is swallowed, which also
	 * skips the steps after it. Once _out is null, SaveSDM no longer takes the stream-binding
	 * route.
	 */
	private void clean()
	{
		try 
		{
			for (int i = hcSetList.size() - 1; i >= 0; --i) 
			{
				hcSetList.setElementAt(null, i);
			}
			hcSetList.clear();
			
			if(m_MadeIDM != null){
				m_MadeIDM.close() ;
				m_MadeIDM = null;
			}
			
			for(String key : (Set<String>) _dataFieldNames.keySet()){
				_dataFieldNames.put(key, null);
			}
			_dataFieldNames.clear();
			for(String key : (Set<String>) _dataFieldTypes.keySet())
				_dataFieldTypes.put(key, null);
			_dataFieldTypes.clear();

			ObjectList list = null;
			
			// Each _setLists value is a list of record lists, one per startSet/endSet pair; only
			// those inner slots are nulled before the map is cleared.
			for (String string : (Set<String>) _setLists.keySet())
			{
				list = (ObjectList)_setLists.get(string) ;
				for(int j=0; j < list.size(); j++){
					list.set(j, null);
				}
			}
			_setLists.clear();
			
			if(_out != null)
			{
				_out.close();
				_out = null;
			}
			
			_out_original = null;
		}
		catch (Exception e) {
			;
		}
	}
	
	/**
	 * Default ODI URL for GetMetaODI and ParseData.
	 */
	public void SetODI_OZURL( String strOZURL )
	{
		m_strOZURL = strOZURL ;
	}
	
	/**
	 * Registers a root set list from field type names, each mapped through OZ.sqlTypeCode; returns
	 * null when a root list of the same name already exists. The empty master name marks the list
	 * as a root.
	 */
	private ZSOSDMMakerDetailList addDataSetList(String name, ObjectList fieldNames,
			ObjectList fieldTypeNames)
	{
		if (findRootDataSet( name) != null)
		{
			return null;
		}
		
		ZSOSDMMakerDetailList ds = new ZSOSDMMakerDetailList( engine, name);
		ds.setFieldName(fieldNames);
		
		IntList fieldTypes = new IntList();
		int ncount = fieldTypeNames.size();
		for (int i = 0; i < ncount; i++) {
			fieldTypes.add(OZ.sqlTypeCode((String)fieldTypeNames.get(i)));
		}
		
		ds.setFieldType(fieldTypes);
		ds.setMasterSetName( "" );
		
		hcSetList.add(ds);
		return ds;
	}
	
	/**
	 * Same as the type-name overload but takes ready SQL type codes, as ParseData builds them.
	 */
	private ZSOSDMMakerDetailList addDataSetList(String name, ObjectList fieldNames, IntList fieldTypes)
	{
		if (findRootDataSet(name) != null)
		{
			return null;
		}
		
		ZSOSDMMakerDetailList ds = new ZSOSDMMakerDetailList( engine, name );
		ds.setFieldName(fieldNames);
		ds.setFieldType(fieldTypes);
		ds.setMasterSetName( "" );

		hcSetList.add(ds);
		return ds;
	}
	
	/**
	 * Linear search of hcSetList by exact name match; the first match wins.
	 */
	private ZSOSDMMakerDetailList findRootDataSet(String name)
	{
		int size = hcSetList.size();
		for (int i = 0; i < size; i++)
		{
			ZSOSDMMakerDetailList ds = (ZSOSDMMakerDetailList)hcSetList.get(i);
			if (name.compareTo(ds.getName()) == 0) {
				return ds;
			} 
		}
		return null;
	}

	// SRCDataSet를 pIDM에 기록한다
	private boolean processDM(DataModule pIDM, ZSOSDMMakerDataSet pSrc)
		throws IOException
	{
		// Writes one data set as a new section of the definition named after its list, then
		// recurses into each detail data set. In lenient mode it returns false as soon as a
		// non-empty detail list's data set count differs from this set's row count or a child
		// fails; in strict mode it carries on and returns true.
		ZSOSDMMakerDetailList pSrcList = pSrc.getDataSetList();
		IntList types = new IntList();
		
		pSrcList.getFieldType(types);
		
		// A detail list holds several data sets that are all processed under the same list name,
		// so later calls find the definition made by the first call and add another section to it.
		DataSetDefinition pDef = pIDM.findDefinition(pSrcList.getName());
		
		if (pDef == null) {
			pDef = new DataSetDefinition(pSrcList.getName());
			
			pDef.setProtocolName("ByteArraySet");
			pDef.setUpdatable(false);
			pDef.setAllColumnsUpdatable(false);
			// The note of a definition created here carries the master set name of the list.
			pDef.setNote(pSrcList.getMasterName());
			pIDM.addDefinition(pDef);
		}
		
		BorderSet BorderSet = pDef.getBorderSet();
		
		// Column infos are built only for the first section; CellInfo size holds the column's SQL
		// type code, and the BorderSet becomes the writer's field set.
		if(BorderSet.getCellInfos() == null){
			ObjectList cells = new ObjectList(CellInfo.class);
			ObjectList names = new ObjectList(String.class);
			pSrcList.getFieldName(names);
			
			for(int i = 0 ; i < names.size() ; i++){
				CellInfo cellinfo = new CellInfo();
				cellinfo.setText((String)names.get(i));
				cellinfo.setSize(types.get(i));
				
				cells.addElement(cellinfo);
			}
			
			BorderSet.setCellInfos(cells);
		}
		
		DataSetWriter DSWriter = new DataSetWriter();
		DSWriter.setFieldSet(BorderSet);
		DSWriter.setVersion(pIDM.getVersion());
		// Rows go into the module's shared buffer, so sections from all sets accumulate there
		// until SaveSDM flushes it.
		DSWriter.setOutput(pIDM.getBuffer());
		DSWriter.setRawMode(false);
		
		// 데이터 기록시작
		DSWriter.begin();

		int rowcount = pSrc.getRowCount();
		int colcount = pSrc.getColumnCount();
		int detailcount = pSrc.getDetailCount();
		
		for(int i = 0 ; i < rowcount ; i++){
			for(int j = 0 ; j < colcount ; j++){
				// Values are stored flat in row-major order: with 3 columns, row 2 column 1 is
				// element 2*3+1 = 7.
				DSWriter.writeValue(types.get(j), pSrc.getData(i*colcount +j));
			}			
			DSWriter.endRecord();
		}

		// 만들어진 DSWriter를 객체에 적용한다. 
		pDef.addDataSet(DSWriter.getSection());
		
		// 자식 data set에 대해서 적용한다.
		ZSOSDMMakerDetailList pSrcDetList;
		int count;
		
		for (int i = 0; i < detailcount; ++i) {
			pSrcDetList = pSrc.getDetailList(i);
			count = pSrcDetList.getCount();
			// A non-empty detail list needs one data set per master row; with 4 master rows and 3
			// detail data sets, lenient mode stops here with false.
			if (count > 0 && rowcount != count)
			{
				if(m_bUseParseData)
					return false;
			}
			for (int j = 0; j < count; ++j) {
				if(processDM(pIDM, pSrcDetList.getDataSet(j)))
					continue;
				else
				{
					if(m_bUseParseData)
						return false ;
				}
			}
		}
		
		return true;
	}

	/**
	 * Two call shapes. Arrays of field names and type names register a root set list and return a
	 * new script data set from it. A string second argument is taken as the master name for stream
	 * binding; fieldType is then ignored and null returned. Null is also returned when the name is
	 * already a root list or the arguments match neither shape.
	 */
	public Scriptable jsFunction_AddDataSet(String setName, Object fieldName, Object fieldType )
	{
		if(OZ.isNativeArray(fieldName) && OZ.isNativeArray(fieldType))
		{
			NativeArray fieldname = (NativeArray) fieldName ;
			ObjectList temp = new ObjectList(String.class) ;
			for(int i = 0 ; i < fieldname.getLength() ; i++){
				
				Object out = fieldname.get(i,fieldname);
				
				String temp1 = out.toString() ;
				temp.add(temp1) ;
			}
			
			NativeArray fieldtype = (NativeArray) fieldType;
			ObjectList temptype = new ObjectList(String.class) ;
			for(int i = 0 ; i < fieldtype.getLength() ; i++){
				Object out = fieldtype.get(i, fieldtype);
				String temp1 = out.toString() ;
				temptype.add(temp1) ;
			}
			
			ZSOSDMMakerDetailList list = addDataSetList(setName, temp, temptype);
			if(list != null)
				return list.addJSDataSet();
		}
		else if(OZ.isStringLike(fieldName)){
			String temp = fieldName.toString();
			
			this.jsFunction_addDataSet(setName, temp);
			
			return null;
		}
		
		return null;
	}

	/**
	 * Serializes through SaveSDM into memory and returns '@', the bytes decoded with the platform
	 * default charset, ';' and the byte count. For 10 bytes the suffix is ';10' whatever the
	 * length of the decoded text. Returns an empty string when SaveSDM reports failure.
	 */
	public String jsFunction_MakeSDM() throws IOException
	{
		String ret = "";
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		
		CJDataOutputStream out = new CJDataOutputStream(byteout);
		boolean result = SaveSDM(out);
		out.close();
		if(result)
		{
			byte[] bytes = byteout.toByteArray();
			ret = "@" + ( new String(bytes)) +";" + bytes.length;
		}
		else
			ret = "";
		
		return ret;
	}
	
	/**
	 * Puts a header of int 1, the UTF-encoded URL and the body length in front of the SDM bytes,
	 * then returns the whole buffer in the same '@...;length' form as MakeSDM, or an empty string
	 * on failure.
	 */
	public String jsFunction_MakeSDMWithHeader(String odi_url) throws IOException
	{
		String ret = "";
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();	
		CJDataOutputStream out = new CJDataOutputStream(byteout);

		ByteArrayOutputStream header_byteout = new ByteArrayOutputStream();
		CJDataOutputStream header_out = new CJDataOutputStream(header_byteout);
		
		boolean result = false;
		int pakLength = 0;
		
		try{
			result = SaveSDM(out);
		
			header_out.writeInt(1); // version
			header_out.writeUTF(odi_url);
			header_out.writeInt(byteout.size());
			// pakLength is the start offset within the body, 0, so the body is copied whole after
			// its length.
			header_out.write(byteout.toByteArray(), pakLength, byteout.size());
		}finally {
			// Both streams are closed even when SaveSDM throws; the result string is built only
			// after that.
			if (out != null) out.close();
			if (header_out != null) header_out.close();
		}
		if(result)
		{
			byte[] bytes = header_byteout.toByteArray();
			ret = "@" + ( new String(bytes)) +";" + bytes.length;
		}
		else
			ret = "";
		
		return ret;
	}
	
	/**
	 * The SaveSDM result is not checked: a failed save still yields the Base64 text of whatever
	 * bytes were written, gzipped first when bUseCompress is true.
	 */
	public String jsFunction_MakeBase64SDM( boolean bUseCompress ) throws IOException
	{
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		CJDataOutputStream out = new CJDataOutputStream ( byteout );
		
		SaveSDM( out );
		out.close();

		if ( bUseCompress )
		{
			 return Base64Encoder2.encode( Gzip.compress(byteout.toByteArray()) );
		}
		else
		{
			return Base64Encoder2.encode( byteout.toByteArray());
		}
	}
	
	/**
	 * Writes the SDM bytes straight into the named virtual file and returns SaveSDM's result; the
	 * output stream is created before that result is known.
	 */
	public boolean jsFunction_SaveSDM(String fileName) throws IOException
	{
		VirtualFileOutputStream output = new VirtualFileOutputStream(fileName) ;
		CJDataOutputStream out = new CJDataOutputStream(output);
		boolean result = SaveSDM(out);
		out.close();
		
		return result ;
	}
	
	/**
	 * Deletes the named virtual file; the outcome of delete is not passed back.
	 */
	public void jsFunction_RemoveFile(String fileName)
	{
		VirtualFile pFile = new VirtualFile(fileName);
		pFile.delete();
	}		

	/**
	 * File variant of MakeSDMWithHeader: the same header of int 1, URL, body length and body is
	 * written to the virtual file even when SaveSDM returned false, and that result is then
	 * returned.
	 */
	public boolean jsFunction_SaveSDMWithHeader(String this_url, String fileName) throws IOException 
	{
		boolean result = false;
		int pakLength = 0;
		
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		CJDataOutputStream out = new CJDataOutputStream(byteout);		
		result = SaveSDM(out);
		
		VirtualFileOutputStream output = new VirtualFileOutputStream(fileName) ;
		CJDataOutputStream header_out = new CJDataOutputStream(output);		
		
		header_out.writeInt(1); // version
		header_out.writeUTF(this_url);
		header_out.writeInt(byteout.size());
		header_out.write(byteout.toByteArray(), pakLength, byteout.size());		

		out.close();
		header_out.close();
		
		return result;
	}

	/**
	 * Picks the output route: bound rows in _out first, then the prebuilt m_MadeIDM, then the set
	 * lists. The stream route returns true; the others return false when no set list exists, a set
	 * fails processDM, or the protocol cannot write.
	 */
	public boolean SaveSDM(CJDataOutputStream out) throws IOException
	{
		if(_out != null)
		{
			// Total bound bytes; writeHeader stores it as each subset's distance, and it is
			// written again before the offset table.
			int dataSize = _out.size();
			writeAddress(out);
			
			// _dataSets and _dataSetNames are filled together by addDataSet, so index i of the
			// name list runs over the same count, in registration order.
			int count = _dataSets.size();
			out.writeInt(count);// loop detail
			
			for(int i = 0 ; i < count ; i++){
				String name = (String) _dataSetNames.get(i);
				ObjectList records = new ObjectList(ObjectList.class);
				// A registered set that was never bound still gets a header, with zero subsets.
				if(_setLists.containsKey(name) == false){
					if(writeHeader(out,name, null, dataSize) == false)
					{
						
					}				
				}else{
					records = (ObjectList)_setLists.get(name);
					if(writeHeader(out,name, records, dataSize) == false)
					{
						
					}
				}
			}
			
			// Layout after the headers: total data length, then for each set in registration
			// order, each subset and each row, its length and start offset as two ints, then the
			// raw row bytes.
			out.writeInt(_out.size()); // Record info
			
			for(int i = 0 ; i < count ; i++){
				String name = (String) _dataSetNames.get(i);
				ObjectList list = null;
				ObjectList lists;
				if(_setLists.containsKey(name)){
					lists = (ObjectList)_setLists.get(name);
					for(int j = 0 ; j < lists.size() ; j++){
						list = (ObjectList) lists.get(j);
						for(int k = 0 ; k < list.size(); k++){
							IntPoint point = (IntPoint) list.get(k);
							out.writeInt(point.x);
							out.writeInt(point.y);
						}
					}
				}
			}
			// Copies exactly the bytes counted by _out from its backing buffer.
			out.write(_out_original.toByteArray(), 0, _out.size());// real data
			out.flush();
			return true;
		}
		else if ( m_MadeIDM != null )
		{
			Protocol protocol = null ;
			if ( m_bUseCacheFile )
			{
				protocol = ProtocolFactory.create( 3 );
				new TableBuilder(m_MadeIDM, protocol).build();

				((FileStore)protocol).addTable((Reader)m_MadeIDM);
				protocol.commit();
			}
			else
			{
				protocol = ProtocolFactory.create( 1 ) ;
				new TableBuilder(m_MadeIDM, protocol ).build();

				protocol.initView(m_MadeIDM);
				protocol.commit();
			}
			
			if(protocol.writeTo(out))
			{
				protocol = null ;
				return true;
			}
			else
			{
				protocol = null ;
				return false;
			}
		}
		else
		{
			// No set lists means nothing to write, so false.
			int nCount = hcSetList.size();
			if (nCount < 1)
			{
				return false;
			}
			
			DataModule pIDM = null;
			
			// Factory codes 19 and 1 pair with protocols 3 and 1 below; m_bUseCacheFile chooses
			// both.
			if ( m_bUseCacheFile )
				pIDM = BindingModuleFactory.create( 19 );
			else
				pIDM = BindingModuleFactory.create( 1 );
			
			// The same connection values that writeAddress emits on the stream-binding route.
			pIDM.setConnection( DEFAULT_PREFIX, DEFAULT_VERSION, DEFAULT_TAG, DEFAULT_NOT_HIDDEN_LIST_COUNT );
			
			for (int i = 0; i < nCount; ++i)
			{
				ZSOSDMMakerDetailList pSrcList = (ZSOSDMMakerDetailList)hcSetList.get(i);
				// Each root list gets a fresh definition with an empty note; only its first data
				// set is passed on, and processDM reaches the detail sets through it.
				DataSetDefinition pNewDef = new DataSetDefinition(pSrcList.getName());
				pNewDef.setProtocolName("ByteArraySet");
				pNewDef.setUpdatable(false);
				pNewDef.setAllColumnsUpdatable(false);
				pNewDef.setNote("");
				pIDM.addDefinition(pNewDef);

				// Set 객체를 pIDM 에 기록한다
				if (!processDM(pIDM, pSrcList.getDataSet(0)))
				{
					return false;
				}
			}

			// lays out the sections added after their last record
			pIDM.getBuffer().flush();
			Protocol protocol  =  null ;
			if ( m_bUseCacheFile )
			{
				protocol = ProtocolFactory.create(3);
				new TableBuilder(pIDM, protocol).build();

				((FileStore)protocol).addTable((Reader)pIDM);
				protocol.commit();
			}
			else
			{
				protocol = ProtocolFactory.create(1);				
				new TableBuilder(pIDM, protocol).build();

				protocol.initView(pIDM);
				protocol.commit();
			}
			
			if(protocol.writeTo(out))
			{
				protocol = null ;
				return true;
			}
			else
			{
				protocol = null ;
				return false;
			}
		}
	}
	
	/**
	 * Fetches the ODI for url, or the default URL, and wraps it in a new ZSOMetaODI script object
	 * built from the engine and the ODI. Returns null when the fetch throws or gives null.
	 */
	public Scriptable jsFunction_GetMetaODI( Object url )
	{
		StringRef SRODIURL = new StringRef( OZ.stringOrDefault( url, m_strOZURL ) );
		OZDataInfo ODI = null ; 
		try
		{
			ODI = m_pRepositoryAgent.getDataInfo( SRODIURL, false );
		}
		catch( Exception e )
		{
			return null ;
		}

		if ( ODI == null )
			return null ;
		
		Object args[] = new Object[]{ engine, ODI } ;
		
		return engine.m_context.newObject(engine.m_scope, "ZSOMetaODI", args ) ;
	}	
	
	/***************************
	 * url : ODI url
	 * dataSet : data set별 데이터 문자열 (배열 또는 문자열)
	 * paramData : parameter set의 값
	 * rowSeparator : row 구분자(필수)
	 * fieldSeparator : 컬럼 구분자(필수)
	 * selector : detail set 구분 row 값
	 * *************************/
	@SneakyThrows
	public boolean jsFunction_ParseData(Object url, Object dataSet, Object paramData, Object rowSeparator, Object fieldSeparator, Object selector )
	{
		// Root nodes of the ODI in the order they are met; the i-th data string is later matched
		// with the i-th entry.
		ObjectList chainedList = new ObjectList( DataSetNode.class );
		OZDataSet pParameter = null ;
		// Set once any set names a master; a selector value then becomes mandatory.
		boolean bHasMaster = false ;
		
		StringRef strURL = new StringRef(OZ.stringOrDefault( url, m_strOZURL ) ) ;
		OZDataInfo odi = null ;
		
		try
		{
			odi = m_pRepositoryAgent.getDataInfo(strURL, false ) ;
		}
		catch( Exception e )
		{
			// Lenient mode reports a failed fetch as false; strict mode throws, and ParseDataEx
			// turns that into its message.
			if ( m_bUseParseData )
				return false ;
			else
				throw new Exception( "failed to get odi data" ) ;
		}
		
		StringMap pMap = new StringMap();
		// Walks every set of every store. The OZParam set becomes the parameter source, sets whose
		// first 15 characters compare equal to DYNAMIC_SOURCE_ are left out, and the rest become
		// nodes.
		ObjectList dataStoreList = odi.getDataStoreList();
		for( int i = 0 ; i < dataStoreList.count() ; i++ )
		{
			ObjectList dataSetList = ((OZDataStore)dataStoreList.at(i)).getDataSetList();

			for( int nSet = 0 ; nSet < dataSetList.count() ; nSet++ )
			{
				OZDataSet pDataSet = (OZDataSet)dataSetList.at(nSet);
				if ( pDataSet.getName().compareTo( ParameterSetName ) == 0 )	// Parameter Data set
				{
					pParameter = pDataSet ;
				}
				else if ( OZ.compareLeft( pDataSet.getName(), "DYNAMIC_SOURCE_", 15 ) != 0 ) // This data set is not dynamic
				{
					DataSetNode pNode = new DataSetNode( this ) ;
					pNode.dataSet = pDataSet ;
					
					// A later set with the same name replaces the earlier node in the map.
					pMap.put( pDataSet.getName(), pNode ) ;
					
					// A detail set is attached only if its master was already met; one listed
					// before its master lands neither among the roots nor among any children.
					if ( !OZ.isNullOrEmptyText( pDataSet.getMasterSetName() ) )
					{
						bHasMaster = true ;
						DataSetNode pMasterNode ;
						if ( ( pMasterNode = (DataSetNode)pMap.get(pDataSet.getMasterSetName()))!=null )
						{
							if ( pMasterNode.children == null )
								pMasterNode.children = new ObjectList( DataSetNode.class ) ;
							pMasterNode.children.append(pNode)  ;
						}
					}
					// master name이 없으면
					else
					{
						chainedList.append(pNode) ;
					}
				}
			}
		}

		ObjectList lstSetNames = null;
		try
		{
			// An array gives one data string per root set, with missing or null elements as empty
			// strings; an exception while reading it is ignored.
			if(OZ.isNativeArray(dataSet))
			{
				lstSetNames = new ObjectList(String.class);
				
				NativeArray pNativeArray = (NativeArray) dataSet;
				for(int i = 0 ; i < pNativeArray.getLength(); i ++)
				{
					Object strSetName = pNativeArray.get(i, pNativeArray);
					if (strSetName != UniqueTag.NOT_FOUND && strSetName != UniqueTag.NULL_VALUE)
						lstSetNames.add(strSetName.toString());
					else
						lstSetNames.add("");
				}
			}
		}
		catch (Exception e) {
		}
		
		// A non-array argument is a single data string for the first root set; an empty one fails
		// with false or an exception.
		if (lstSetNames == null)
		{
			String strSetNames = dataSet.toString();
			if ( OZ.isNullOrEmptyText(strSetNames))
			{
        		if(m_bUseParseData)
        			return false;
        		else
        			throw new Exception("there is empty dataset");
			}
			lstSetNames = new ObjectList(String.class);
			lstSetNames.add(strSetNames);
		}

		String strParamData = paramData.toString();
		String strRowSeparator = rowSeparator.toString();
		String strFieldSeparator = fieldSeparator.toString();
		String strSelector = selector.toString();
		
		// 구분자가 없을 수는 없으므로
		if (!OZ.isNullOrEmptyText(strRowSeparator) && 
			!OZ.isNullOrEmptyText(strFieldSeparator))
		{
			// A master/detail ODI needs the selector row that separates the child blocks, so it
			// fails without one.
			if (bHasMaster && OZ.isNullOrEmptyText(strSelector))
			{
				if (lstSetNames != null)
				{
					lstSetNames.removeAllElements();
				}
				if(m_bUseParseData)
					return false ;
				else
					throw new Exception("empty master dataset");
			}
			
			ObjectList lstSplitData = new ObjectList(String.class);
			
			// Strings are paired with root sets up to the shorter list: 3 strings for 2 root sets
			// parse only the first 2.
			int nSetCount = lstSetNames.size() ;
			if(chainedList.count() < nSetCount)
				nSetCount = chainedList.count();
			
			for(int nSelRow=0; nSelRow < nSetCount ; nSelRow++){
				DataSetNode pNode = (DataSetNode)chainedList.at(nSelRow) ;
				String strObjects = (String)lstSetNames.get(nSelRow);
				lstSplitData.removeAllElements();
				StringSplitter.split( strRowSeparator, strObjects, lstSplitData );
				
				ObjectList fieldList = pNode.dataSet.getFieldList();
				
				// A root with children expects a master row, the first child's rows, a selector
				// row, the next child's rows and so on; a selector after the last child's block
				// makes the next plain row a new master row.
				if(pNode.children != null && pNode.children.count() >= 1) // 자식 노드가 있는 노드
				{
					int nFieldCount = fieldList.count();
					ObjectList lstFieldName = new ObjectList( String.class );
					IntList lstFieldType = new IntList();
					for(int k = 0 ; k < nFieldCount ; k++)
					{
						lstFieldName.add(((OZField)fieldList.at(k)).getName());
						
						if(m_bSDMMakerIgnoreType_Compatibility)
							lstFieldType.add(Types.VARCHAR);
						else
							lstFieldType.add( (int)OZ.parseLongSafe(((OZField)fieldList.at(k)).getAttr("TYPE") ) );
					}
					
					// Each root set gets its own list holding one data set; MakeDetailSet hangs
					// the detail lists off that data set.
					ZSOSDMMakerDataSet pSetData = addDataSetList(pNode.dataSet.getName(),lstFieldName,lstFieldType).addDataSet();
					
					int nRowCount = lstSplitData.size();
					int j = 0;
					// 현재 처리중인 자식 data set의 순번, -1이면 master row를 기다림
					IntRef nLastSelctedField = new IntRef(-1);
					IntRef nChildCount = new IntRef(pNode.children.count());
					ZSOSDMMakerDataSet pDetailData = null;
					IntRef nDFieldCount = new IntRef(-1);
					// Counts the detail sets opened for the current master row; MakeDetailSet
					// increments it.
					IntRef finalSelcted = new IntRef(0);
					
					try
					{
						// Trace with 2 children: a master row moves the index from -1 to 0 and is
						// added to the master set; rows of child 0 open child 0's set; a selector
						// moves to index 1; rows of child 1 open its set; the next selector
						// reaches 2, equal to the child count, so the index returns to -1 and the
						// following row is a master row.
						while(j < nRowCount)
						{
							String strRowValue = (String)lstSplitData.get(j++);
							
							if (strRowValue.equals(strSelector))
							{
								nLastSelctedField.value++;
								pDetailData = null;
								
								if(nLastSelctedField.value >= nChildCount.value)
								{
									nLastSelctedField.value = -1;
									continue;
								}
								// True when fewer sets have been opened than the new child index,
								// as with a master row followed directly by a selector (index 1,
								// no sets opened); the new child's set is then opened at once,
								// before any of its rows.
								if(finalSelcted.value < nLastSelctedField.value)
								{
									pDetailData = MakeDetailSet(pSetData, pNode, nDFieldCount, finalSelcted, nLastSelctedField);
								}
								continue;
							}
							
							// The first plain row after a reset is a master row: it starts child
							// index 0 and zeroes the opened-set count.
							if(nLastSelctedField.value == -1) // master row
							{
								nLastSelctedField.value++;
								finalSelcted.value = 0;
								pDetailData = null;
								
								ObjectList lstCol = new ObjectList( String.class );
								StringSplitter.split(strFieldSeparator, strRowValue, lstCol);
								
								// A short master row is dropped in lenient mode, but the child
								// index has already moved to 0, so the following rows are still
								// read as child rows.
								if(lstCol.itemCount() < nFieldCount)
								{
									if(m_bUseParseData)
										continue;
									throw new Exception(String.format("column(%s), row(%s)", strFieldSeparator, strRowValue));
								}
								// Extra columns are cut to the field count: 5 values for 3 fields
								// keep the first 3.
								if(lstCol.itemCount() > nFieldCount)
									lstCol.resize(nFieldCount);
								
								pSetData.addData(lstCol);
								continue;
							}
							
							// The first child row after a master row or a selector opens that
							// child's data set, which also sets nDFieldCount.
							if(pDetailData == null)
							{
								pDetailData = MakeDetailSet(pSetData, pNode, nDFieldCount, finalSelcted, nLastSelctedField);
							}
							
							ObjectList lstCol = new ObjectList( String.class );
							StringSplitter.split(strFieldSeparator, strRowValue, lstCol);
							
							if(lstCol.size() < nDFieldCount.value)
							{
								if(m_bUseParseData)
									continue;
								throw new Exception(String.format("column({%s}), row({%s})", strFieldSeparator, strRowValue));
							}
							if(lstCol.size() > nDFieldCount.value)
								lstCol.resize(nDFieldCount.value);
							
							pDetailData.addData(lstCol);
						}
					}
					catch(Exception e)
					{
						if(!m_bUseParseData)
							throw e;
					}
				}
				else	//자식 Node가 없는 노드
				{
					ObjectList lstFieldName = new ObjectList( String.class );
					IntList lstFieldType = new IntList();
					int nFieldCount = fieldList.count();
					
					for(int k = 0 ; k < nFieldCount ; k++)
					{
						lstFieldName.add(((OZField)fieldList.at(k)).getName());
						
						if(m_bSDMMakerIgnoreType_Compatibility)
							lstFieldType.add(Types.VARCHAR);
						else
							lstFieldType.add( (int)OZ.parseLongSafe(((OZField)fieldList.at(k)).getAttr("TYPE") ) );
					}
					
					ZSOSDMMakerDataSet pSetData = addDataSetList(pNode.dataSet.getName(),lstFieldName,lstFieldType).addDataSet();
					
					int nRowCount = lstSplitData.itemCount();
				
					try
					{
						for(int i=0; i < nRowCount; i++)
						{
							String strRowValue = (String)lstSplitData.at(i);
							ObjectList lstCol = new ObjectList( String.class );
							StringSplitter.split(strFieldSeparator, strRowValue, lstCol );
							
							// colum수의 누락, 과다를 체크한다.
							if(lstCol.itemCount() < nFieldCount){
								if(!m_bUseParseData)
									throw new Exception("no match column count");
							}
							else
							{
								if(lstCol.itemCount() > nFieldCount)
									lstCol.resize(nFieldCount);
								
								pSetData.addData(lstCol) ;
							}
						}
					}
					catch(Exception e)
					{
						if(!m_bUseParseData)
							throw e;
					}
				}
			}
			
			// The parameter text is one row split by the field separator. With 3 parameter fields
			// and separator '|', 'a|b' has too few values and the parameter set is skipped, while
			// 'a|b|c|d' is cut to three values.
			if (!OZ.isNullOrEmptyText(strParamData))
			{
				// Without an OZParam set in the stores, the ODI's parameter source is used.
				if (pParameter == null)
					pParameter = odi.getParamterSource();
				
				ObjectList fieldList = pParameter.getFieldList();
				ObjectList lstParamValues = new ObjectList(String.class);
				StringSplitter.split(strFieldSeparator, strParamData, lstParamValues);
				
				int nFieldCount = fieldList.count();
				if (nFieldCount > lstParamValues.size())
					lstParamValues = null;
				else if (nFieldCount < lstParamValues.size())
					lstParamValues.resize(nFieldCount);
				
				if (lstParamValues != null)
				{
					ObjectList lstFieldName = new ObjectList(String.class);
					IntList lstFieldType = new IntList();
					for (int k = 0; k < nFieldCount; k++)
					{
						lstFieldName.add(((OZField)fieldList.at(k)).getName());
						
						if(m_bSDMMakerIgnoreType_Compatibility)
							lstFieldType.add(Types.VARCHAR);
						else
							lstFieldType.add( (int)OZ.parseLongSafe(((OZField)fieldList.at(k)).getAttr("TYPE") ) );
					}
					addDataSetList(pParameter.getName(), lstFieldName, lstFieldType).addDataSet().addData(lstParamValues);
				}
			}
			
			if (lstSetNames != null)
			{
				lstSetNames.removeAllElements();
			}
			return true;
		}
		
		if (lstSetNames != null)
		{
			lstSetNames.removeAllElements();
		}
		// Reached when either separator is empty.
		if(m_bUseParseData)
			return false ;
		else
			throw new Exception("empty row or colomn");
	}	
	
	/**
	 * Runs ParseData in strict mode and reports 'Success', 'Fail: Unknown error' for a false
	 * result, or 'Fail: {message}' for an exception; afterwards m_bUseParseData is set back to
	 * true.
	 */
	public String jsFunction_ParseDataEx(Object url, Object dataSet, Object paramData, Object rowSeparator, Object fieldSeparator, Object selector )
	{
		m_bUseParseData = false ;
		String ret = "" ;
	
		try
		{
			if(this.jsFunction_ParseData(url, dataSet, paramData, rowSeparator, fieldSeparator, selector))
				ret = "Success" ;
			else
				ret = "Fail: " + "Unknown error" ;
		}
		catch( Exception e )
		{
			ret = "Fail: {" + e.getMessage() +"}" ;
		}
	
		m_bUseParseData = true ;
		
		return ret ;
	}

	// master data set 아래에 nLastSelctedField 번째 자식 data set의 새 행 묶음을 만든다.
	private ZSOSDMMakerDataSet MakeDetailSet(ZSOSDMMakerDataSet pSetData, DataSetNode pNode, IntRef nDFieldCount,
			IntRef finalSelcted, IntRef nLastSelctedField){
		// Counts this opened set for the caller's selector logic.
		finalSelcted.value++;
		
		// nLastSelctedField indexes the master node's children in ODI order.
		DataSetNode pChildNode = (DataSetNode)pNode.children.at(nLastSelctedField.value);
		ObjectList fieldList = pChildNode.dataSet.getFieldList();
		// Reported back so the caller can check each child row's column count.
		nDFieldCount.value = fieldList.count();
		
		// One detail list per child name under the master data set; each call adds one more data
		// set to it, so each master row gets its own block.
		ZSOSDMMakerDetailList pSetList = pSetData.findDetailList(pChildNode.dataSet.getName());
		if(pSetList == null)
		{
			ObjectList lstFieldName = new ObjectList(String.class);
			IntList lstFieldType = new IntList();
			for(int i = 0 ; i < nDFieldCount.value ; i++)
			{
				lstFieldName.add(((OZField)fieldList.at(i)).getName());
				
				if(m_bSDMMakerIgnoreType_Compatibility)
					lstFieldType.add(Types.VARCHAR);
				else
					lstFieldType.add( (int)OZ.parseLongSafe(((OZField)fieldList.at(i)).getAttr("TYPE") ) );
			}
			pSetList = pSetData.addDataSetList(pChildNode.dataSet.getName(), lstFieldName, lstFieldType);
			// The master name reaches the definition note written by processDM.
			pSetList.setMasterSetName(pNode.dataSet.getName());
		}
		
		return pSetList.addDataSet();
	}
	
	/**
	 * Thin wrappers over OZ's mapping between SQL type names and codes.
	 */
	public String jsFunction_ChangeFieldTypeToString(int typeInt){
		return OZ.sqlTypeName(typeInt);
	}
	
	public int jsFunction_ChangeFieldTypeToInt(String typeString){
		return OZ.sqlTypeCode(typeString);
	}
	
	/**
	 * Directory of the shared file cache.
	 */
	public String jsFunction_GetTempPath( )
	{
		return SharedFileCache.cacheDirectory( ) ;
	}
	
	
	
	//===================================================================================================//
	// STREAM BASED BINDING
	//===================================================================================================//
	
	ObjectList _dataSetNames = new ObjectList(String.class);	// all data set names(to check master name)
	
	/**
	 * Values of the row being built, one slot per field of the current set. completeRow does not
	 * clear the slots, so a position left unset repeats the previous row's value.
	 */
	ObjectList _values = new ObjectList(Object.class);
	
	// all field names of current data set
	ObjectList _currentFieldNames = new ObjectList(String.class);
	
	// all field types of current data set
	IntList _currentFieldTypes = new IntList();
	
	/**
	 * Rows of the currently open set instance, as IntPoint(length, start offset) into the binding
	 * buffer.
	 */
	ObjectList _currentRecords = new ObjectList(IntPoint.class);
	/**
	 * Stack of the record lists of enclosing sets while a nested set is open.
	 */
	ObjectList _records = new ObjectList(ObjectList.class);
	
	OutputStream _rawOut;
	
	int _bindingState;
	
	int _bufferSize;
	
	/**
	 * Names of the open sets; the top is the current set.
	 */
	ObjectList _dataSetStack = new ObjectList(String.class);
	
	String _currentDataSetName;
	
	boolean _isCompressed;

	/**
	 * Per set name, the list of record lists, one added by each endSet; writeHeader counts them as
	 * subsets.
	 */
	StringMap _setLists = new StringMap();

	/**
	 * Row encoder over _out_original; startBinding creates it, and while it is non-null SaveSDM
	 * takes the stream-binding route.
	 */
	CJDataOutputStream _out;
	
	ByteArrayOutputStream _out_original;

	/**
	 * Parameter values by field name, stored by addParameter and written into the OZParam row at
	 * startBinding.
	 */
	StringMap _paramValues = new StringMap();
	
	/**
	 * Keeps the parameter row from being written more than once.
	 */
	boolean _paramSetBound;
	
	/**
	 * Throws a plain Exception without a throws clause by way of SneakyThrows, ignoring the flag,
	 * so code after a call to it does not run.
	 */
	@SneakyThrows
	public static void RAISE_ERROR(boolean bDebugException, String message )
	{
		throw new Exception(message);
	}	

	//===================================================================================================//
	// ODI ADDING
	//===================================================================================================//
	
	public void jsFunction_addDataSet(String dataSet, String master)
	{
		// Registers a set for stream binding with its master name, which may be empty for a root;
		// a duplicate or empty name raises. Registration order in _dataSetNames fixes the output
		// order in SaveSDM, and OZParam must be registered here before addParameter or
		// startBinding.
		String dsName = dataSet;
		String masterName = master;
		
		if (OZ.isNullOrEmptyText(dsName))
		{
			RAISE_ERROR(false, "Data set name is not specified correctly. Empty name is not allowed. ");
		}
		
		if (_dataSets.containsKey(dsName))
		{
			RAISE_ERROR(false, String.format("Specified data set is already registered; {%s}", dsName));
		}
		_dataSets.put(dsName, masterName);
		
		// Initialize field meta data lists of data set for double check
		// purpose.
		ObjectList fieldNames = new ObjectList(String.class);
		_dataFieldNames.put(dsName, fieldNames);

		IntList fieldTypes = new IntList();
		_dataFieldTypes.put(dsName, fieldTypes);
		
		_dataSetNames.add(dsName);
	}
	
	/**
	 * Appends a field to a registered set after rejecting empty names, unknown sets and duplicate
	 * field names; its position in the list plus one is the position setValue uses. It returns
	 * true or raises.
	 */
	boolean _addField(String dataSet, String field, int type)
	{
		if (OZ.isNullOrEmptyText(dataSet))
		{
			RAISE_ERROR(false, "Data set name is not specified correctly. Empty name is not allowed. ");
		}
		
		if (OZ.isNullOrEmptyText(field))
		{
			RAISE_ERROR(false, "Field name is not specified correctly. Empty name is not allowed. ");
		}
		
		if (!_dataFieldNames.containsKey(dataSet))
		{
			RAISE_ERROR(false, "Data set is not registered. ");
		}
		
		if (!_dataFieldTypes.containsKey(dataSet))
		{
			RAISE_ERROR(false, "Data set is not registered. ");
		}
		 
		ObjectList fieldNames = (ObjectList) _dataFieldNames.get(dataSet);
		IntList fieldTypes = (IntList) _dataFieldTypes.get(dataSet);
		
		for (int i = 0; i < fieldNames.size(); ++i)
		{
			if (((String)fieldNames.get(i)).compareTo(field) == 0)
			{
				RAISE_ERROR(false, "Specified field is already registered; ");
			}
		}
		
		fieldNames.add(field);
		fieldTypes.add(type);
		return true; 
	}
	
	/**
	 * Script entry for _addField.
	 */
	public void jsFunction_addField(String dataSet, String field, int type)
	{
		if(!this._addField(dataSet, field, type))
			return ;
	}

	
	//===================================================================================================//
	// BINDING
	//===================================================================================================//
	
	public void jsFunction_startBinding() throws IOException
	{
		// A fresh binding buffer is created on each call, before the state check.
		if(_out != null)
		{
			_out.close();
			_out = null ;
		}
		
		_out_original = new ByteArrayOutputStream();
		_out = new CJDataOutputStream(_out_original);
		
		// Binding may start only from Empty; the state moves to Binding before the meta data
		// checks.
		if (!assertBindingState(Empty)) {
			return;
		}
		_bindingState = Binding;
		
		if (_dataSets.size() == 0)
		{
			RAISE_ERROR(false, "There is no meta data information. ");
		}
		
		if (_dataFieldNames.size() == 0 || _dataFieldTypes.size() == 0)
		{
			RAISE_ERROR(false, "There is no field information. ");
		}
		
		// Check field information of registered data set
		String currentDate = "";
		// Each set except OZParam that names a master must find that master registered, and each
		// must have field entries.
		for (String key : (Set<String>) _dataSets.keySet()) {
			String topmaster = (String)_dataSets.get(key);
			if (ZSOSDMMaker.ParameterSetName.equals(key)) {
				continue;
			}
			if (!OZ.isNullOrEmptyText(topmaster) && !_dataSets.containsKey(topmaster))
			{
				RAISE_ERROR(false, String.format("There is no information of {%s}. Master set's meta information is also needed to be registered. ", topmaster));
			}
			
			currentDate = (String)_dataSets.get(topmaster);
			
			ObjectList fieldNames = new ObjectList(ObjectList.class);
			ObjectList fieldTypes = new ObjectList(IntList.class);
			
			if (!_dataFieldNames.containsKey(key) || !_dataFieldTypes.containsKey(key))
			{
				RAISE_ERROR(false, String.format("There is no field information of {%s}", key));
			}
			fieldNames.add(_dataFieldNames.get(key));
			fieldTypes.add(_dataFieldTypes.get(key));

			if (fieldNames.isEmpty() || fieldTypes.isEmpty())
			{
				RAISE_ERROR(false, String.format("Field information of {%s}  is empty. ", key));
			}
		}
		
		// Here, bind parameter set
		if (_paramSetBound) {
			return;
		}

		_paramSetBound = true;

		// The OZParam set is opened first, so its row forms the first bytes of the buffer;
		// _startSet raises without its meta data, so OZParam must be registered before binding.
		if (!_startSet(ZSOSDMMaker.ParameterSetName)) {
			return;
		}
		
		int count = (_currentFieldNames == null) ? 0
				: _currentFieldNames.size();
		
		// One value per parameter field, taken from addParameter when present and otherwise
		// currentDate from the loop above; positions are 1-based.
		for (int i = 0; i < count; ++i)
		{
			String paramValue = currentDate;
			if( _paramValues.containsKey(_currentFieldNames.get(i)))
				paramValue = (String)_paramValues.get(_currentFieldNames.get(i));
			
			if (!_setValue(i + 1, paramValue)) {
				return;
			}
		}
		
		// An OZParam set with no fields gets no row but still an empty record list.
		if (count > 0) {
			if (!_completeRow()) {
				return;
			}
		}
		
		if (!_endSet(ZSOSDMMaker.ParameterSetName)) {
			return;
		}
	}

	/**
	 * Makes name the current set, loads its field lists, sizes the value slots, saves the
	 * enclosing set's record list and starts a new one. Raises on an empty name or missing meta
	 * data, and requires the Binding state.
	 */
	boolean _startSet(String name)
	{
		if( OZ.isNullOrEmptyText(name) )
		{
			RAISE_ERROR(false, "Data set name is null or empty. ");
		}

		if (!assertBindingState(Binding))
		{
			return false ;
		}

		_currentDataSetName = name;
		
		_currentFieldNames = null;
		_currentFieldTypes = null;
		
		if (_dataFieldNames.containsKey(_currentDataSetName))
		{
			_currentFieldNames = (ObjectList) _dataFieldNames.get(_currentDataSetName);
		}
		
		if (_dataFieldTypes.containsKey(_currentDataSetName))
		{
			_currentFieldTypes = (IntList) _dataFieldTypes.get(_currentDataSetName);
		}
		
		if (null == _currentFieldNames || null == _currentFieldTypes)
		{
			RAISE_ERROR(false, String.format("Cannot find meta data of {%s}. Check if called addDataSet(String,String) method correctly. ", name));
		}
		_values.resize(_currentFieldNames.size());
		
		_dataSetStack.push(_currentDataSetName);
		
		if (!_setLists.containsKey(_currentDataSetName))
		{
			ObjectList records = new ObjectList(ObjectList.class);
			_setLists.put(_currentDataSetName, records);
		}
		else
		{
			ObjectList records = (ObjectList)_setLists.get(_currentDataSetName);
		}
		
		if( null != _currentRecords )
		{
			_records.push( _currentRecords );
		}
		
		_currentRecords = new ObjectList(IntPoint.class);
		return true;
	}

	/**
	 * Closes the innermost open set: the record list is stored under the name argument, not the
	 * popped stack entry, and the enclosing set's record list, field lists and value slots are
	 * restored when there is one.
	 */
	boolean _endSet(String name)
	{
		if( OZ.isNullOrEmptyText(name) )
		{
			RAISE_ERROR(false, "Data set name is null or empty. ");
		}
		if (!assertBindingState(Binding)) {
			return false;
		}
		
		if (_dataSetStack.isEmpty())
		{
			RAISE_ERROR(false, "Illegal state. startSet(String) method was not called in advance. ");
		}
		
		_dataSetStack.pop();
		
		ObjectList list = null;
		if (_setLists.containsKey(name))
		{
			list = (ObjectList)_setLists.get(name);
		}
		
		// Each startSet/endSet pair adds one subset to the set's entry.
		list.add(_currentRecords);
		if (!_records.isEmpty())
		{
			_currentRecords =  (ObjectList) _records.pop();
		}
		
		if (!_dataSetStack.isEmpty())
		{
			_currentDataSetName = (String)_dataSetStack.peek();
			if (_dataFieldNames.containsKey(_currentDataSetName))
			{
				_currentFieldNames = (ObjectList)_dataFieldNames.get(_currentDataSetName);
			}
			
			if (_dataFieldTypes.containsKey(_currentDataSetName))
			{
				_currentFieldTypes = (IntList) _dataFieldTypes.get(_currentDataSetName);
			}
			_values.resize(_currentFieldNames.size());
		}

		return true;
	}

	/**
	 * Positions are 1-based: for 3 fields, 1 to 3 are accepted and 0 or 4 raise.
	 */
	boolean _setValue(int position, Object value)
	{
		if (!assertBindingState(Binding)) {
			return false;
		}
		
		// Check index
		if (_values.size() < position || position < 1)
		{
			RAISE_ERROR(false, String.format("Illegal position.There is no meta data for specified position; {%d}", position));
		}
		
		_values.set(position - 1, value);
		
		return true;
	}

	/**
	 * Encodes the current values with the types at the same index and records the row. Starting at
	 * offset 120 and writing 14 bytes stores (14, 120), which SaveSDM emits as length then offset.
	 * It does not check the binding state.
	 */
	boolean _completeRow() throws IOException
	{
		int size = _out.size();
		for( int i = 0 ; i < _values.size() ; i++){
			writeData(_out, _values.at(i) , _currentFieldTypes.get(i));
		}

		// 기록된 행의 길이와 시작 위치
		_currentRecords.add(new IntPoint(_out.size() - size, size) );

		return true;
	}

	/**
	 * Flushes the binding encoder.
	 */
	boolean _finish() throws IOException
	{
		_out.flush();

		return true;
	}
	
	public void jsFunction_setValue( int position, Object value )
	{
		if(!this._setValue(position, value))
			return ;
	}
	
	public void jsFunction_startSet(String name)
	{
		if(!this._startSet(name))
			return ;
	}

	public void jsFunction_completeRow() throws IOException
	{
		if(!this._completeRow())
			return ;
	}
	
	public void jsFunction_endSet( String name )
	{
		if(!this._endSet(name))
			return ;
	}

	/**
	 * After this the state is Complete, so startSet, setValue and endSet raise; completeRow does
	 * not check the state.
	 */
	public void jsFunction_endBinding()
	{
		if (!assertBindingState(Binding)) {
			return;
		}
		
		_bindingState = Complete;
	}

	public void jsFunction_finish() throws IOException
	{
		if(!this._finish())
			return ;
	}

	/**
	 * Module header of the stream route: prefix, version, tag and hidden list count.
	 */
	private void writeAddress(CJDataOutputStream out) throws IOException
	{
		out.writeUTF(DEFAULT_PREFIX);
		out.writeInt(DEFAULT_VERSION);
		out.writeUTF(DEFAULT_TAG);
		out.writeInt(DEFAULT_NOT_HIDDEN_LIST_COUNT);
	}

	/**
	 * Set header: name, protocol name and master name; then per field a marker int 1, type code,
	 * name and an indexed flag; then a hidden field count of 0; then per subset the given size,
	 * its row count and an empty master key. Each subset gets the same size value, the total bound
	 * byte count.
	 */
	private boolean writeHeader(CJDataOutputStream out, String dataSet, ObjectList subsets, int size) throws IOException 
	{
		out.writeUTF(dataSet);
		out.writeUTF(PROTOCOL_NAME);
		String key = "";
		
		if(_dataSets.containsKey(dataSet))
			key = (String)_dataSets.get(dataSet) ;
		else 
			key = "" ;
		
		out.writeUTF(key); // master name

		if (OZ.isNullOrEmptyText(dataSet)) 
		{
			RAISE_ERROR(false, "Data set name is null or empty. ");
		}
		ObjectList fieldNames = null;
		if (!_dataFieldNames.containsKey(dataSet))
		{
			RAISE_ERROR(false, String.format("There is no field information of {%s}", dataSet));
		}
		fieldNames = (ObjectList) _dataFieldNames.get(dataSet);

		IntList fieldTypes = null;
		if (!_dataFieldTypes.containsKey(dataSet))
		{
			RAISE_ERROR(false, String.format("There is no field information of {%s}", dataSet));
		}
		fieldTypes = (IntList) _dataFieldTypes.get(dataSet);

		// Output fields meta data
		int fieldCount = fieldNames.size();
		out.writeInt(fieldCount);
		
		for (int i = 0; i < fieldCount; ++i)
		{
			out.writeInt(1);
			out.writeInt(fieldTypes.get(i));
			out.writeUTF((String)fieldNames.get(i));
			out.writeBoolean(true);// m_bColumnIndexed
		}
		
		out.writeInt(0);// a_nHiddenFieldCount
		
		// Write data set information regarding filled records. This is to move
		// to specific position directly by using record index.
		int subsetCount = (subsets == null) ? 0 : subsets.size();
		out.writeInt(subsetCount);
		
		for( int j = 0 ; j < subsetCount ; j++)
		{
			ObjectList rows = (ObjectList)subsets.get(j);

			out.writeInt(size); // distance
			out.writeInt(rows.size());      // nRowCount 
			out.writeUTF("");                    // master key
		}
		return true;
	}

	/**
	 * Null encoding per type. Types whose data starts with a flag get NULL_FLAG alone; BIT, small
	 * integers, NUMERIC and dates get a marker value, binary types an int 0, and unlisted types a
	 * lone true.
	 */
	private void writeNull(CJDataOutputStream out, int type) throws IOException {

		switch (type) {
			case Types.BIT:
				// A null BIT is written as false, the same bytes as a false value.
				out.writeBoolean(false);
				return;
			case Types.TINYINT:
			case Types.SMALLINT:
				// Small integers carry no flag, so Integer.MIN_VALUE marks null.
				out.writeInt(Integer.MIN_VALUE);
				break;
			case Types.BIGINT:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.INTEGER:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.VARCHAR:
			case Types.CLOB:
				out.writeBoolean(NULL_FLAG);
				break;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.BLOB:
				out.writeInt(0);
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				out.writeUTF(NULL_MARK);
				break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// Date types carry no flag either; null is a fixed long written where the getTime
				// value would go.
				out.writeLong(8000000000000000L);
				break;
			default:
				out.writeBoolean(true);
				break;
		}
	}

	/**
	 * Encodes one value by column type. Most values are cast, not converted, and a value of the
	 * wrong boxed type falls back to writeNull, so a Double passed for an INTEGER column is stored
	 * as null.
	 */
	private void writeData(CJDataOutputStream out, Object value, int dataType) throws IOException {

		if (value == null)
		{
			writeNull(out, dataType);
			return;
		}
		
		switch (dataType)
		{
			case Types.BIT:
			{
				boolean bValue;
				try
				{
					// Only an Integer counts, with any non-zero value as true; a Boolean falls
					// back to null, which is false.
					bValue = ((Integer) value).intValue() != 0;
				}
				catch (Exception e)
				{
					writeNull(out, dataType);
					return;
				}
				out.writeBoolean(bValue);
				break;
			}
			case Types.TINYINT:
			case Types.SMALLINT:
				try
				{
					// An Integer is written without a flag.
					out.writeInt((Integer) value);
					break;
				}
				catch (Exception e)
				{
					writeNull(out, dataType);
					return;
				}
			case Types.BIGINT:
			{
				long lValue;
				try
				{
					// Unlike INTEGER, the value is parsed from its text rather than cast.
					lValue = OZ.parseLongSafe( value.toString() ) ;
				}
				catch( Exception e )
				{
					writeNull( out,  dataType ) ;
					return ;
				}
				out.writeBoolean(NOT_NULL_FLAG);
				out.writeLong(lValue);
				break;
			}
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
			{
				String sValue;
				try
				{
					sValue = value.toString();
				}
				catch (Exception e)
				{
					writeNull(out, dataType);
					return;
				}
				out.writeBoolean(NOT_NULL_FLAG);
				out.writeUTF(sValue);
				break;
			}
			case Types.NUMERIC:
			case Types.DECIMAL:
			{
				String sValue;
				try
				{
					// Only a String is accepted and written without a flag; anything else becomes
					// the null mark.
					sValue = (String) value;
				}
				catch (Exception e)
				{
					writeNull(out, dataType);
					return;
				}
				out.writeUTF(sValue);
				break;
			}
			// The cast is done before the flag is written. A value that is not an Integer therefore
			// leaves only the NULL_FLAG from writeNull.
			case Types.INTEGER:
				try
				{
					int iValue = (Integer) value;
					out.writeBoolean(NOT_NULL_FLAG);
					out.writeInt(iValue);
					break;
				}
				catch (Exception e)
				{
					writeNull(out, dataType);
					return;
				}
			case Types.FLOAT:
			case Types.DOUBLE:
			{
				double dValue;
				try
				{
					// FLOAT and DOUBLE need a Double, REAL a Float.
					dValue = (Double) value ;
				}
				catch( Exception e )
				{
					writeNull(out, dataType);
					return;					
				}
				out.writeBoolean(NOT_NULL_FLAG);
				out.writeDouble( dValue);
				break;
			}
			case Types.REAL:
			{
				float fValue;
				try
				{
					fValue = (Float) value ;
				}
				catch( Exception e )
				{
					writeNull(out, dataType);
					return;					
				}
				out.writeBoolean(NOT_NULL_FLAG);
				out.writeFloat( fValue);
				break;
			}
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			{
				String sValue;
				try
				{
					sValue = value.toString();
				}
				catch (Exception e)				
				{
					writeNull(out, dataType);
					return;					
				}
			
				// A date string equal to NULL_MARK, ignoring case, is written as null.
				if( OZ.compareIgnoreCase(sValue, NULL_MARK) == 0 )
				{
					writeNull( out, dataType );
					return;
				}
				
				DateFormatter formator = new DateFormatter();
				StringRef sourceDate = new StringRef( new DateValue() );
				
				try
				{
					// DATE and TIME each have one pattern, and a failed parse there ends in null;
					// TIMESTAMP tries four patterns, each only after the previous parse threw.
					if ( Types.DATE == dataType )
					{
						formator.parse( sourceDate, sValue, "yyyy-MM-dd");
					}
					else if( Types.TIME == dataType )
					{
						formator.parse( sourceDate, sValue, "HH:mm:ss");
					}
					else if( Types.TIMESTAMP == dataType )
					{
						// 지원하는 시간 포맷을 차례로 시도한다.
						try
						{
							formator.parse( sourceDate, sValue, "yyyy-MM-ddTHH:mm:ss");
						}
						catch( Exception e )
						{
							sourceDate = null;
						}
						
						if( sourceDate == null )
						{
							sourceDate = new StringRef( new DateValue() );
							try
							{
								formator.parse( sourceDate, sValue, "yyyy-MM-dd HH:mm:ss.SSS");
							}
							catch( Exception e )
							{
								sourceDate = null;
							}
						}
						
						if( sourceDate == null )
						{
							sourceDate = new StringRef( new DateValue() );
							try
							{
								formator.parse( sourceDate, sValue, "yyyy-MM-dd HH:mm:ss.S");
							}
							catch( Exception e )
							{
								sourceDate = null;
							}
						}
						
						if( sourceDate == null )
						{
							sourceDate = new StringRef( new DateValue() );
							try
							{
								formator.parse( sourceDate, sValue, "yyyy-MM-dd HH:mm:ss:SSS");
							}
							catch( Exception e )
							{
								sourceDate = null;
							}
						}
					}
					
					if (sourceDate != null)
					{
						// The parsed value is stored as its getTime long, with no flag.
						out.writeLong( ((DateValue)sourceDate.value).getTime() );
						break;
					}
					writeNull( out, dataType ) ;
					return;
				}
				catch( Exception e )
				{
					writeNull(out, dataType);
					return;
				}
			}
			// Other types, binary ones and CLOB included, are written as a flagged string of
			// toString.
			default:
			{
				String sValue;
				try
				{
					sValue = value.toString();
				}
				catch (Exception e)
				{
					writeNull(out, dataType);
					return;
				}
				out.writeBoolean(NOT_NULL_FLAG);
				out.writeUTF(sValue);
				break;
			}
		}
	}
	
	/**
	 * Leading booleans of flagged types: NULL_FLAG stands alone for null, NOT_NULL_FLAG comes
	 * before the value.
	 */
	static final boolean NULL_FLAG = true;
	static final boolean NOT_NULL_FLAG = false;
	static final String NULL_MARK = "";
	/**
	 * Header constants written by writeAddress and passed to setConnection on the set-list route;
	 * PROTOCOL_NAME is the same string the set-list route gives its definitions.
	 */
	private static final String DEFAULT_PREFIX = "OZBINDEDDATAMODULE" ;
	private static final String DEFAULT_TAG = "" ;
	private static final String PROTOCOL_NAME = "ByteArraySet" ;
	private static final int DEFAULT_NOT_HIDDEN_LIST_COUNT = 0 ;
	private static final int DEFAULT_VERSION = 2040 ;
	
	//===================================================================================================//
	// VALIDATION VERIFICATION
	//===================================================================================================//
	
	boolean assertBindingState(int state)
	{
		// The literals 0 and 1 equal Empty and Binding. Returns true or raises: asking for Empty
		// fails in Binding or Complete, asking for Binding fails in Empty or Complete, and asking
		// for Complete checks nothing. For example, startSet before startBinding raises 'not
		// started yet'.
		if (0 == state)
		{
			if (Complete == _bindingState)
			{
				RAISE_ERROR(false, "Data module binding is already finished. ");
			}
			else if (Binding == _bindingState)
			{
				RAISE_ERROR(false, "Data module is being bound. ");
			}
		}
		else
		{
			if (1 == state)
			{
				if (Complete == _bindingState)
				{
					RAISE_ERROR(false, "Data module binding is already finished. ");
				}
				else if (Empty == _bindingState)
				{
					RAISE_ERROR(false, "Data module binding is not started yet. ");
				}
			}
		}
		
		return true;
	}

	/**
	 * Adds a field to OZParam, which must already be registered with addDataSet, and stores its
	 * value only when it is string-like. It must run before startBinding, which writes the
	 * parameter row once.
	 */
	public void jsFunction_addParameter(String name, int type, Object value)
	{
		if(!_addField(ParameterSetName, name, type))
			return ;
		
		if (OZ.isStringLike(value)) {
			_paramValues.put(name, value.toString());
		}
	}
}
