/*
 * Serialises repository item requests, for single items or batches, with the layout chosen by the
 * CP type. Single-item types send scalar fields such as the item id and comment. Batch types send
 * a count, then one record per index that reads the same index from several parallel lists set
 * through the setters. Some types stream item content inline, zipped or not, and the partial fetch
 * type also opens local cache entries to report their size and time.
 */
package oz.cframework.cp.message.repositoryex;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.file.MakerEntry;

import java.io.IOException;

import app.core.LongList;
import app.core.ObjectList;
import app.core.BooleanArray;

public class OZRepositoryRequestItem extends OZRepositoryRequestExImpl {

	/**
	 * First index of m_pItemIDs that type 256 sends; entries before it are skipped, and it is 0
	 * after construction.
	 */
	public int nStartIndex_GET_DIRECT_ITEMS;
	private	String			m_itemID;
	private	String			m_strItemName;
	private	String			m_strDescription;
	private	String			m_categoryID;
	private	String			m_strComment;
	/**
	 * The list fields are parallel: entry i of each describes the same item, so every list a type
	 * reads must hold at least as many entries as the list that drives its count.
	 */
	private ObjectList		m_pItemIDs;
	private ObjectList		m_pItemNames;
	private ObjectList		m_pItemDescriptions;
	private ObjectList 		m_pCategoryIDs;
	private ObjectList		m_pItemStreams;
	private BooleanArray	m_pIsDestroys;
	private BooleanArray	m_pKeepCheckOuts;	
	private ObjectList		m_pLocalCheckOutFolders;
	private LongList		m_pLocalFileTimes;		
	private BooleanArray	m_pIsReplaces;
	private LongList		m_pModifiedTimes;	
	private BooleanArray 	m_pIsCompress;
	private BooleanArray	m_pIsObjStreams;	
	private boolean         m_bIsPartialItem;
	private ObjectList      m_pLoaclCacheKeys;
	private String			m_strBaselineDatetime;

	/**
	 * All lists start null, so a type that reads a list throws NullPointerException unless the
	 * matching setter was called. m_strBaselineDatetime gets no default here.
	 */
	public OZRepositoryRequestItem(){
		
		super.setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestItem");
		
		m_itemID 			   	    = "-1";
		m_strItemName 		   	    = "";
		m_strDescription 		   	= "";
		m_categoryID	 		   	= "-1";
		m_strComment 		   	    = "";		
		m_pItemIDs             	    = null;
		m_pItemNames 		   	    = null;
		m_pItemDescriptions    	    = null;
		m_pCategoryIDs         	    = null;
		m_pItemStreams         	    = null;
		m_pIsDestroys          	    = null;
		m_pKeepCheckOuts       	    = null;
		m_pLocalCheckOutFolders     = null;	
		m_pLocalFileTimes	   		= null;		
		m_pIsReplaces           	= null;
		m_pModifiedTimes    		= null;
		m_pIsCompress               = null;
		m_pIsObjStreams             = null;
		m_bIsPartialItem            = false;
		m_pLoaclCacheKeys           = null;
		
		nStartIndex_GET_DIRECT_ITEMS = 0;		
	}		
	
	public void setiID(String m_itemID){
		this.m_itemID = m_itemID;
	}

	public void setiName(String m_strItemName){
		this.m_strItemName = m_strItemName;
	}

	public void setiDesc(String m_strDescription){
		this.m_strDescription = m_strDescription;
	}
	
	public void setcID(String m_categoryID){
		this.m_categoryID = m_categoryID;
	}

	public void setiComment(String m_strComment){
		this.m_strComment = m_strComment;
	}

	public void setiIDs(ObjectList m_pItemIDs){
		this.m_pItemIDs = m_pItemIDs;
	}

	public void setiNames(ObjectList m_pItemNames){
		this.m_pItemNames = m_pItemNames;
	}
	
	public void setiDescs(ObjectList m_pItemDescriptions){
		this.m_pItemDescriptions = m_pItemDescriptions;
	}	

	public void setcIDs(ObjectList m_pCategoryIDs){
		this.m_pCategoryIDs = m_pCategoryIDs;
	}
	
	public void setItemStreams(ObjectList m_pItemStreams){
		this.m_pItemStreams =  m_pItemStreams;
	}

	public void setDestorys(BooleanArray m_pIsDestroys){
		this.m_pIsDestroys = m_pIsDestroys;
	}

	public void setKeepCheckOut(BooleanArray m_pKeepCheckOuts){
		this.m_pKeepCheckOuts = m_pKeepCheckOuts;
	}

	public void setLocalChekcOutFolders(ObjectList m_pLocalCheckOutFolders){
		this.m_pLocalCheckOutFolders = m_pLocalCheckOutFolders;
	}
	
	public void setLocalFiletimes(LongList m_pLocalFileTimes){
		this.m_pLocalFileTimes = m_pLocalFileTimes;
	}	

	public void setReplaces(BooleanArray m_pIsReplaces){
		this.m_pIsReplaces = m_pIsReplaces;
	}
	
	public void setModifiedTimes(LongList m_pModifiedTimes){
		this.m_pModifiedTimes = m_pModifiedTimes;
	}
	
	public void setCompress(BooleanArray m_pIsCompress){		

		this.m_pIsCompress = m_pIsCompress;
	}
	
	public void setObjStreams(BooleanArray m_pIsObjStreams){
  		
		this.m_pIsObjStreams = m_pIsObjStreams;
	}
	
	public void setIsPartialItem(boolean m_bIsPartialItem){
		
		this.m_bIsPartialItem = m_bIsPartialItem;
	}
	
	public void setLoaclCacheKeys(ObjectList m_pLoaclCacheKeys){
		
		this.m_pLoaclCacheKeys = m_pLoaclCacheKeys;
	}
	
	public void setBaselineDatetime(String m_strBaselineDatetime){
		
		this.m_strBaselineDatetime = m_strBaselineDatetime;
	}
	
	/**
	 * After the base header and the type code, each case writes its own fixed sequence, and the
	 * receiver must read it back in exactly this order.
	 */
	@Override
	public void write(CJDataOutputStream out) throws IOException {
		
		super.write(out);
		
		out.writeInt(getCPType());

		switch(getCPType()){
		
			// The count comes from m_pItemNames. Each item then sends its name, description,
			// category id, a compress flag and its content stream, and one comment closes the
			// batch. The flag goes before the stream so the reader knows which of the two stream
			// encodings follows.
			case 1:
			{									
				int nCount = m_pItemNames.size();
				
				out.writeInt(nCount);								
				
				for(int i=0; i<nCount; i++) {
									
					out.writeString((String)m_pItemNames.get(i)); 
					out.writeString((String)m_pItemDescriptions.get(i)); 
					out.writeString((String)m_pCategoryIDs.get(i)); 
										
					boolean bIsCompress = m_pIsCompress.get(i);
					out.writeBoolean(bIsCompress);
					
					if(bIsCompress) {							
						
						super.writeStreamWithZip(out, (CJDataInputStream)m_pItemStreams.get(i));		
					}
					else{				
						
						super.writeStream(out, (CJDataInputStream)m_pItemStreams.get(i));
					}	
				}							
				
				out.writeString(m_strComment);					
			}
			break;
			case 2:
			{
				out.writeString(m_itemID);		
				out.writeString(m_strItemName);		
				out.writeString(m_strComment);								
			}
			break;
			// Each id is paired with its m_pIsDestroys flag, while type 8 below sends the ids
			// alone; both end with the comment.
			case 4:
			{				
				int nSize = m_pItemIDs.size();
				
				out.writeInt(nSize);
				
				for(int i=0; i<nSize; i++){
				
					out.writeString((String)m_pItemIDs.get(i));					
					out.writeBoolean(m_pIsDestroys.get(i));
				}						
				
				out.writeString(m_strComment);
			}
			break;			
			case 8:
			{	
				int nSize = m_pItemIDs.size();
				
				out.writeInt(nSize);
				
				for(int i=0; i<nSize; i++){
				
					out.writeString((String)m_pItemIDs.get(i));
				}
				
				out.writeString(m_strComment);
			}
			break;						
			case 16:
			{				
				out.writeString(m_itemID);		
				out.writeString(m_strDescription);				
			}
			break;						
			case 32:
			{
				out.writeString(m_itemID);	
			}
			break;						
			case 64:
			{
				out.writeString(m_itemID);
			}
			break;						
			// Per item, the id and its compress and object-stream flags are sent, with no comment
			// after the loop.
			case 128:
			{				
				int nSize = m_pItemIDs.size();
				
				out.writeInt(nSize);
				
				for(int i = 0; i < nSize; i++){
					
					out.writeString((String)m_pItemIDs.get(i));		
					out.writeBoolean(m_pIsCompress.get(i));
					out.writeBoolean(m_pIsObjStreams.get(i));																				
				}
			}
			break;						
			case 256:
			{	
				// The partial flag goes first because it decides below whether each record carries
				// cache fields.
				out.writeBoolean(m_bIsPartialItem);
				
				// The baseline string is sent only when the peer version from env is at least
				// 20140527, so older peers get the layout without it.
				if(env.getCPYourVersion() >= 20140527)
				{
					out.writeString(m_strBaselineDatetime);
				}
				
				int nSize = m_pItemIDs.size();	
				
				// Only the tail from nStartIndex_GET_DIRECT_ITEMS is sent: with 10 ids and a start
				// of 4, the count is 6 and indices 4 to 9 follow.
				out.writeInt(nSize - nStartIndex_GET_DIRECT_ITEMS);
				
				if(!m_bIsPartialItem)
				{
					for(int i = nStartIndex_GET_DIRECT_ITEMS; i<nSize; i++){					
				
						out.writeString((String)m_pItemIDs.get(i));		
						out.writeLong(m_pModifiedTimes.read(i));
						out.writeBoolean(m_pIsCompress.get(i));
						out.writeBoolean(m_pIsObjStreams.get(i));
					}
				}
				else
				{
					for(int i = nStartIndex_GET_DIRECT_ITEMS; i<nSize; i++){					
						
						out.writeString((String)m_pItemIDs.get(i));		
						out.writeLong(m_pModifiedTimes.read(i));						
						out.writeBoolean(m_pIsCompress.get(i));						
						out.writeBoolean(m_pIsObjStreams.get(i));	
						
						// Partial records add the cache key, which is also the name opened below,
						// so m_pLoaclCacheKeys must be as long as m_pItemIDs.
						String strCacheKey = (String)m_pLoaclCacheKeys.get(i);
						out.writeString(strCacheKey);
						
						// partial items also send the size and modification time (ms) of the local cache entry
						MakerEntry entry = new MakerEntry();					
						try{
							
							// An empty key skips the open, and a key that fails to open is handled
							// the same way. Both send a size of 0 and a time of 0, so the record
							// keeps its fixed shape.
							if(strCacheKey.length() == 0 || !entry.open(strCacheKey, "r"))
							{
								out.writeInt(0);
								out.writeLong(0);
							}
							else
							{
								out.writeInt(entry.getSize());
								// getLastModified is scaled by 1000, so a value of 1700 is sent as
								// 1700000.
								out.writeLong(entry.getLastModified() * 1000L);								
							}
						}finally{
							// close runs in finally, so the entry is released even if a write
							// throws.
							entry.close();
						}
					}		
				}
			}
			break;						
			case 512:
			{								
				// Per item, the id, the local checkout folder, the local file time and the
				// compress flag are sent.
				int nSize = m_pItemIDs.size();
				
				out.writeInt(nSize);
				
				for(int i=0; i<nSize; i++){
				
					out.writeString((String)m_pItemIDs.get(i)); 
					out.writeString((String)m_pLocalCheckOutFolders.get(i));
					out.writeLong(m_pLocalFileTimes.read(i));
					out.writeBoolean(m_pIsCompress.get(i));
				}
			}
			break;						
			// Uses the same per-item stream encoding as type 1, followed by that item's
			// keep-checkout flag, with a single comment after the loop. The count comes from
			// m_pItemIDs, so m_pItemStreams must be at least as long.
			case 1024:
			{				
				int nSize = m_pItemIDs.size();
				
				out.writeInt(nSize);
				
				for(int i=0; i<nSize; i++){
				
					out.writeString((String)m_pItemIDs.get(i));
					
					boolean bIsCompress = m_pIsCompress.get(i);
					out.writeBoolean(bIsCompress);
					
					if(bIsCompress) {							
						
						super.writeStreamWithZip(out, (CJDataInputStream)m_pItemStreams.get(i));		
					}
					else{				
						
						super.writeStream(out, (CJDataInputStream)m_pItemStreams.get(i));
					}		
					
					out.writeBoolean(m_pKeepCheckOuts.get(i));
				}
				
				out.writeString(m_strComment);				
			}
			break;						
			// Per item, the id is sent with its replace and compress flags, in that order.
			case 2048:
			{			
				int nSize = m_pItemIDs.size();
				
				out.writeInt(nSize);
				
				for(int i=0; i<nSize; i++){
					
					out.writeString((String)m_pItemIDs.get(i));				
					out.writeBoolean(m_pIsReplaces.get(i));
					out.writeBoolean(m_pIsCompress.get(i));															
				}																
			}
			break;						
			// Only ids are sent here. Types without a case, such as 0, send nothing after the type
			// code.
			case 4096:
			{	
				int nSize = m_pItemIDs.size();
				
				out.writeInt(nSize);
				
				for(int i=0; i<nSize; i++){
					
					out.writeString((String)m_pItemIDs.get(i));					
				}								
			}
			break;						
		}		
	}	
}
