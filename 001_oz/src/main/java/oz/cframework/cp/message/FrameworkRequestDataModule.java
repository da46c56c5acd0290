/*
 * Builds a data module request whose write output depends on the request code. For code 380 it
 * writes the item and category fields, an optional baseline time, then a parameter list (gzipped
 * when compression is on and the negotiated version allows it), followed by the module type, the
 * cached type, the fetch type, invalid dataset names and max-row values. For code 382 it writes
 * only the item and category fields and, from version 20050126, the compression flag.
 * setParameters can encrypt parameter values before they are stored, and other codes write nothing
 * after the code itself.
 */
package oz.cframework.cp.message;

import common.io.CJDataOutputStream;
import common.io.ExposedByteArrayOutputStream;

import common.io.codec.Gzip;

import common.sources.PageLoader;
import common.sources.SourceFactory;

import java.io.IOException;

import app.core.ObjectList;
import oz.cframework.cp.io.Environment;
import oz.datamodule.ParamList;
import oz.datamodule.TypedValue;

public class FrameworkRequestDataModule extends OZCPRequestAbstract {

	/**
	 * Request codes that write switches on; any other code writes only the code after the
	 * superclass header.
	 */
	public static final int GET_DATAMODULE				= 380;
	public static final int GET_USDM					= 382;
	
	private String			itemName = "";
	private String			itemPath = "";
	private int				itemType;
	private int				categoryId;
	private String			categoryName = "";
	private boolean			forceRefresh;
	private boolean			doCompress;
	private ObjectList		invalidDataSet = new ObjectList(String.class);
	private int				fetchType;
	private int				dmType;
	private int				cachedDMType; // 캐시된 DM 타입
	/**
	 * Written only when the negotiated version is 20140527 or later.
	 */
	private String			m_strBaselineDatetime = "";	// 베이스라인 기준 일시
	
	private ParamList		params = new ParamList();
	private ObjectList		maxRowList = new ObjectList(TypedValue.class);
	private String m_strLocalCacheKey;
	public void setLocalCacheKey(String strLocalCacheKey)
	{
		m_strLocalCacheKey = strLocalCacheKey;
	}
	
	
	/**
	 * Constructor
	 */
	public FrameworkRequestDataModule() {
		setClassName("oz.framework.cp.message.FrameworkRequestDataModule");
	}

	public int getFetchType() {
		return fetchType;
	}
	public void setFetchType(int fetchType) {
		this.fetchType = fetchType;
	}

	public void setDMType(int dmType) {
		this.dmType = dmType;
	}
	public int getDMType() {
		return dmType;
	}

	public void setCachedDMType(int cachedDMType) {
		this.cachedDMType = cachedDMType;
	}
	public int getCachedDMType() {
		return cachedDMType;
	}
	 	
	/**
	 * "getInvalidDataSetList" for "invalidDataSet" attribute.
	 */ 
	public void getInvalidDataSetList(ObjectList list) {
		 for (int i = 0; i < invalidDataSet.size(); i ++)
		 {
			list.add(invalidDataSet.get(i));
		 }		
	}

	/**
	 * Adds to what is already held and never clears first, so calling twice doubles the entries;
	 * setMaxRow behaves the same way.
	 */
	public void setInvalidDataSetList(ObjectList list) {
		 for (int i = 0; i < list.size(); i ++) {
			 invalidDataSet.add(list.get(i));
		 }		
	}
	
	/**
	  * "getMaxRow" for "maxRow" attribute.
	  */ 
	public void getMaxRow(ObjectList list) {
		 for (int i = 0; i < maxRowList.size(); i ++) {
			  list.add(maxRowList.get(i));
		 }		
 	}

	/**
	  * setter for "maxRow" attribute.
	  */ 
	public void setMaxRow(ObjectList list) {
			for (int i = 0; i < list.size(); i ++) {
				  maxRowList.add(list.get(i));
			}		
	}
	
	/**
	 * compress attribute setter. 
	 */	
	public void setCompress(boolean compress) {
		doCompress = compress;
	}
	
	/**
	 * 베이스라인 설정
	 */	
	public void setBaselineDatetime(String baseline) {
		m_strBaselineDatetime = baseline;
	}

	/**
	 * Getter
	 */
	public String getItemName() {
		return itemName;
	}

	/**
	 * Setter
	 */
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemPath() {
		return itemPath;
	}

	public void setItemPath(String itemPath) {
		this.itemPath = itemPath;
	}
	
	/**
	 * Getter
	 */
	public int getCategoryId() {
		return categoryId;
	}

	/**
	 * Setter
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Getter
	 */
	public int getItemType() {
		return itemType;
	}

	/**
	 * Setter
	 */
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setForceRefresh(boolean b) {
		this.forceRefresh = b;
	}
	//ForceRefresh
	public boolean getForceRefresh()
	{
		return forceRefresh;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getCategoryName() {
		return this.categoryName;
	}

	/**
	 * for Parameters.
	 */
	public void setParameters(ParamList paramList, boolean encrypt) {
		// A null list is ignored, and an empty one adds nothing; either way earlier entries stay.
		if (paramList == null)
			return;

		for(int i=0; i<paramList.size(); i++) {
			String name = paramList.getEntry(i).name;
			String value = paramList.getEntry(i).value;

			// 이미 암호화된 값은 다시 암호화하지 않는다.
			if(encrypt && !value.startsWith("[encryptedfor")) {
				// When the server handles user security, values are stored as plain text even if
				// encrypt is true.
				if(Environment.s_bServerUserSecurity == false)
				{
					try {
						value =  new PageLoader().builder().loadServer(SourceFactory.INTERNAL_SERVER).setContent(value).setPrefix("[encryptedforinternal].").resolve(value);
					} catch (IOException e) {
						// Turns a failed resolve into an unchecked exception, so one bad value
						// stops the whole call; entries added before it remain in params.
						throw new IllegalStateException("Parameter encryption failed", e);
					}			
				}
			}
			params.addEntry(name, value);
		}
	}

	/**
	 * writer method.
	 */
	@Override
	public void write(CJDataOutputStream writer) throws IOException {
		super.write(writer);
		writer.writeInt(getType());
		switch(type) {
		case GET_DATAMODULE:
			writer.writeString(getItemName());
			writer.writeInt(getItemType());
			
			writer.writeString(getCategoryName());
			writer.writeBoolean(forceRefresh);
			writer.writeBoolean(doCompress);
			if (env.getCPYourVersion() >= 20140527) // 베이스라인 설정
				writer.writeString(m_strBaselineDatetime);
			
			// compress to send large amount of parameters
			int paramCount = params.size();
			// Both conditions have to hold: with compression asked for but a version below
			// 20110224, the plain count-and-pairs layout is written.
			if (env.getCPYourVersion() >= 20110224 && doCompress) {
				ExposedByteArrayOutputStream bos = new ExposedByteArrayOutputStream(4096);
				CJDataOutputStream bw = new CJDataOutputStream(bos);
				
				bw.writeInt(paramCount);
				for (int i=0; i<paramCount; i++) {
					bw.writeString(params.getEntry(i).name);
					bw.writeString(params.getEntry(i).value);
				}
	
				// The gzipped block holds the count and every name/value pair, and it is preceded
				// on the stream by its byte length.
				byte[] compressed = Gzip.compress(bos.getBuffer(), 0, bos.size());
				
				writer.writeInt(compressed.length);
				writer.write(compressed, 0, compressed.length);
				
			} else {
				writer.writeInt(paramCount);
				for (int i=0; i<paramCount; i++) {
					writer.writeString(params.getEntry(i).name);
					writer.writeString(params.getEntry(i).value);
				}
			}
			
			writer.writeInt(getDMType());
			
			// 캐시된 DM 타입이 33, 32 외의 값이면 33으로 보낸다.
			int afctype = getCachedDMType();
			// Any value other than 32 or 33 is sent as 33, e.g. 0 or 5 goes out as 33 and 32 goes
			// out unchanged.
			if(afctype == 33 || afctype == 32) {
				writer.writeInt(afctype);
			}
			else {
				writer.writeInt(33);
			}
			
			writer.writeInt(getFetchType());
			
			int invalidDataSetCount = invalidDataSet.size();
			writer.writeInt(invalidDataSetCount);
			for (int i=0; i< invalidDataSetCount; i++) {
				writer.writeString((String) invalidDataSet.get(i));
			}
			
			// Each entry is cast to TypedValue and writes itself, so the list must hold only
			// TypedValue objects or the cast fails here.
			int maxRowCount = maxRowList.size();
			writer.writeInt(maxRowCount);
			for (int i=0; i< maxRowCount; i++) {
				TypedValue tv = (TypedValue) maxRowList.get(i);
				tv.write(writer);
			}
			
			break;
		case GET_USDM:
			writer.writeString(getItemName());
			writer.writeInt(getItemType());
			writer.writeString(getCategoryName());
			// Older peers get no compression flag for this code.
			if (env.getCPYourVersion() >= 20050126) {
				writer.writeBoolean(doCompress);
			}
			break;
		default:
			break;
		}
	}
}
