/*
 * Carries one repository item operation between client and server. A type code selects which
 * fields travel: most codes are powers of two, and two codes combine bits. read fills the fields
 * from the stream after the environment, picks a logger and may set a force-debug thread-local.
 * fetchMessage then checks the viewer and USL rules, runs the matching repository call, writes an
 * OZRepositoryResponseItem to the output and clears the thread-local at the end. write emits the
 * same per-type layout that read consumes, preceded by the class name, so the two switches must
 * change together. Most incoming item names and IDs pass through decodeItemName, which rewrites
 * names carrying a marker prefix.
 */
package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import oz.OZThreadLocal;
import oz.framework.cp.OZCPException;
import oz.framework.cp.ParamCipher;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryCategory;
import oz.framework.repositoryex.adapter.OZRepositoryItem;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.usl.IOZUSLServer;
import oz.usl.OZUSLServer;
import oz.util.ArrayJoiner;
import oz.util.ReflectionInvoker;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

/**
 * <p>Summary: the request of item at REPOSITORY EXTENSION level to the server</P>
 * <p/> Description:
 * 
 * <DL><DT>the request which operates on Item at REPOSITORY level.
 * </DL>
 */
public class OZRepositoryRequestItem extends OZCPRequestAbstract {
    /**
     * Default logger for this request; read selects it when the environment carries no force-debug
     * value.
     */
    protected static final OZLog logCat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestItem");
    /**
     * Logger used instead of logCat when the environment carries a force-debug value; its name
     * embeds the FORCEDEBUG marker, and read raises its priority to FORCEDEBUG before use.
     */
    protected static final OZLog forceDebug = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + OZThreadLocal.FORCEDEBUG
            + "OZRepositoryRequestItem");
    /**
     * Logger chosen per request by read. It stays null until read runs, so the read catch falls
     * back to logCat, and fetchMessage and write depend on read having run first.
     */
    protected OZLog cat = null;
    /**
     * Single-item fields used by the one-item types (2, 16, 32, 64, 16384) and, for categoryID, by
     * type 65536. comment is also the single comment sent for a whole batch in the create, delete,
     * undelete and check-in types.
     */
    private String itemID, itemName, itemDesc, categoryID, comment;
    /**
     * Parallel per-item arrays: index i of each array describes the same item. The write loops
     * take their count from itemIDs or itemNames and index the others, so the companion arrays for
     * a type must be at least that long.
     */
    private String[] itemIDs, itemNames, itemDescs, categoryIDs;
    /**
     * Item content for the create and check-in types. read fills each entry from
     * StreamUtils.readGzipItem or readItemBytes, depending on the matching compress flag. write
     * sends each entry with writeZipItem or writeItem in the same way.
     */
    private InputStream[] itemStreams;
    /**
     * destroyFlags pairs with itemIDs in type 4; keepCheckOut pairs with itemIDs in the check-in
     * types 1024, 32768 and 132096.
     */
    private boolean[] destroyFlags, keepCheckOut;
    /**
     * Per-item folder strings for the check-out types 512 and 131584, read and written next to
     * each item ID.
     */
    private String[] localCheckOutFolders;
    /**
     * Per-item long times sent with the check-out types 512 and 131584 and passed on to
     * checkOutItem.
     */
    private long[] localFileTimes;
    /**
     * replaces is used only by type 2048. compress is kept per item in most batch types and
     * decides which StreamUtils reader or writer handles the content.
     */
    private boolean[] replaces, compress;
    /**
     * Per-item modified times. Type 256 reads them from the client, while fetchMessage for type
     * 128 replaces them with a fresh zeroed array before calling getItems.
     */
    private long[] modifiedTimes;
    /**
     * Per-item flags sent with the get types 128 and 256. For the guest user, a false flag on an
     * ID ending in .odi makes read throw.
     */
    private boolean[] objStreams;

    /**
     * Selects the extended layout of type 256, in which each item also carries a local cache key,
     * a length and a modified time.
     */
    private boolean partialItem;
    /**
     * Local cache lengths for partial type 256. Before they are returned, fetchMessage zeroes any
     * entry whose cached time no longer matches the item's modified time.
     */
    protected int[] nLoaclCacheLengths;
    /**
     * Modified time of each local cache copy, compared against modifiedTimes in fetchMessage.
     */
    protected long[] LoaclCacheModifiedTimes;
    /**
     * Local cache keys per item in partial type 256, passed unchanged into the response.
     */
    protected String[] strLoaclCacheKeys;

    /**
     * Per-item check-out comments. read fills them with empty strings when the peer's CP version
     * is below the threshold, and write omits them for such peers.
     */
    private String[] checkOutCmts;

    /**
     * Per-item creation times for types 8192 and 32768. fetchMessage for 8192 substitutes a zeroed
     * array when none was set.
     */
    private long[] createdTimes;
    /**
     * In type 256 this is a cutoff in epoch milliseconds, with 0 meaning none. In type 16384 it is
     * the raw long sent to modifyItemTime.
     */
    private long dateTime;

    /**
     * Whether type 65536 also lists items in subcategories; passed straight to
     * getItemInfoListInCategory.
     */
    private boolean recursive;

    /**
     * constructor
     */
    public OZRepositoryRequestItem() {
        super();
        // Registers the fully qualified class name, which write sends first, ahead of the
        // environment.
        setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestItem");
    }

    /**
     * Set item id
     * 
     * @param iID
     *            : id of item
     */
    public void setiID(String iID) {
        this.itemID = iID;
    }

    /**
     * Set item name
     * 
     * @param iName
     *            : name of item
     */

    public void setiName(String iName) {
        this.itemName = iName;
    }

    /**
     * Set item description
     * 
     * @param iDesc
     *            : description of item
     */
    public void setiDesc(String iDesc) {
        this.itemDesc = iDesc;
    }

    /**
     * Set the category ID
     * 
     * @param cID
     *            : id of category
     */
    public void setcID(String cID) {
        this.categoryID = cID;
    }

    /**
     * Set comment
     * 
     * @param comment
     *            : comment
     */
    public void setiComment(String comment) {
        this.comment = comment;
    }

    /**
     * Set the array of item IDs
     * 
     * @param iIDs
     *            : array of item IDs
     */
    public void setiIDs(String[] iIDs) {
        // Stores the array reference as given; write and fetchMessage index it directly and take
        // the batch count from it in most types.
        this.itemIDs = iIDs;
    }

    /**
     * Returns the array of item IDs
     * 
     * @return : array of item IDs
     */
    public String[] getiIDs() {
        return itemIDs;
    }

    /**
     * Set the array of item names
     * 
     * @param iNames
     *            : array of item names
     */
    public void setiNames(String[] iNames) {
        this.itemNames = iNames;
    }

    /**
     * Set the array of item descriptions
     * 
     * @param iDescs
     *            : array of item descriptions
     */
    public void setiDescs(String[] iDescs) {
        this.itemDescs = iDescs;
    }

    /**
     * Set the array of category IDs
     * 
     * @param cIDs
     *            : array of category IDs
     */
    public void setcIDs(String[] cIDs) {
        this.categoryIDs = cIDs;
    }

    /**
     * Sets the array of input streams
     * 
     * @param : input streams
     */
    public void setItemStreams(InputStream[] is) {
        // Entries are consumed when write streams them out, one per item, in index order.
        this.itemStreams = is;
    }

    /**
     * Sets the array of delete flags
     * 
     * @param : delete flags
     */
    public void setDestorys(boolean[] isDestroys) {
        this.destroyFlags = isDestroys;
    }

    /**
     * Sets the array of check out flags
     * 
     * @param : checkout flags
     */
    public void setKeepCheckOut(boolean[] isKeepCheckOut) {
        this.keepCheckOut = isKeepCheckOut;
    }

    /**
     * Sets the array of local check out folders
     * 
     * @param : local checkout folders
     */
    public void setLocalChekcOutFolders(String[] localCheckOutFolders) {
        this.localCheckOutFolders = localCheckOutFolders;
    }

    /**
     * Sets the file times
     * 
     * @param : file times
     */
    public void setLocalFiletimes(long[] localFileTimes) {
        this.localFileTimes = localFileTimes;
    }

    /**
     * Sets the array of replace flags
     * 
     * @param : replace flags
     */
    public void setReplaces(boolean[] isReplaces) {
        this.replaces = isReplaces;
    }

    /**
     * Sets the modified times of item
     * 
     * @param : modified times
     */
    public void setModifiedTimes(long[] modifiedTimes) {
        this.modifiedTimes = modifiedTimes;
    }

    /**
     * Sets the array of compress flags
     * 
     * @param : compress flags
     */
    public void setCompress(boolean[] isCompress) {
        this.compress = isCompress;
    }

    /**
     * Sets the message as object or not
     * 
     * @param : message as object or not
     */
    public void setObjStreams(boolean[] isObjStreams) {
        this.objStreams = isObjStreams;
    }

    /**
     * Sets the message as partial item or not
     * 
     * @param : message as partial item or not
     */
    public void setIsPartialItem(boolean isPartialItem) {
        // Setting true before write also requires the cache key, length and time arrays to be
        // filled, because the partial branch of type 256 indexes all three for every item.
        this.partialItem = isPartialItem;
    }

    /**
     * Verifies that the message is marked as partial item
     * 
     * @return: return true if partial item
     */
    public boolean getIsPartialItem() {
        return this.partialItem;
    }

    public String[] getLoaclCacheKeys() {
        return this.strLoaclCacheKeys;
    }

    public void setLoaclCacheKeys(String[] lLoaclCacheKeys) {
        this.strLoaclCacheKeys = lLoaclCacheKeys;
    }

    public void setCheckOutCmts(String[] comments) {
        this.checkOutCmts = comments;
    }

    public void setCreatedTimes(long[] createdTimes) {
        this.createdTimes = createdTimes;
    }

    public void setDateTime(long times) {
        // The value is sent as a second-precision formatted string in type 256 and as a raw long
        // in type 16384.
        this.dateTime = times;
    }

    public void setRecursive(boolean isRecursive) {
        this.recursive = isRecursive;
    }
    /**
     * Used only by read for the type 256 cutoff; its pattern includes milliseconds so that the
     * appended .999 is parsed.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Reads a request in this order: the environment, the type code, then the fields for that type
     * in the fixed order write produces. Each value read is also appended to serviceParameter as
     * name=value text. Any IOException is logged and rethrown; an unknown type reads nothing past
     * the code.
     */
    @Override
    public void read(OZDataInputStream in) throws IOException {
        try {
            // Must come first: the force-debug value checked next, and the user and CP version
            // used by later cases, all come from env.
            env.read(in);
            // A non-empty force-debug value is stored in the thread-local so that logging on this
            // thread follows it; the finally block of fetchMessage clears it.
            if(!StringUtil.isEmpty(this.getForceDebug())){
                OZThreadLocal.set(this.getForceDebug());
                forceDebug.setPriority("FORCEDEBUG");
                this.cat = forceDebug;
            } else {
                this.cat = logCat;
            }
	        // The type code selects the layout below. Most codes are single bits, while 131584 and
	        // 132096 are 131072 combined with 512 and 1024.
	        setType(in.readInt());
	        int length = 0;
	        switch (type) {
	        case 1:
	            // Case 1 creates items. Each item carries a name, a description, a category ID, a
	            // compress flag and its content, and one comment follows for the whole batch.
	            length = in.readInt();
	            itemNames = new String[length];
	            itemDescs = new String[length];
	            categoryIDs = new String[length];
	            itemStreams = new InputStream[length];
	            compress = new boolean[length];
	            for (int i = 0; i < length; i++) {
	                // Names pass through decodeItemName with offset 1, so the prefix check starts
	                // at the second character.
	                itemNames[i] = decodeItemName(in.readString(), 1);
	                itemDescs[i] = in.readString();
	                categoryIDs[i] = in.readString();
	                compress[i] = in.readBoolean();
	                // The compress flag read just before decides how the content bytes that follow
	                // are read, so the flag must precede the stream.
	                if (compress[i]) {
	                    itemStreams[i] = StreamUtils.readGzipItem(in);
	                } else {
	                    itemStreams[i] = StreamUtils.readItemBytes(in);
	                }
	                serviceParameter.append("iNames[" + i + "]=" + itemNames[i] + ", iDescs[" + i + "]=" + itemDescs[i] + ", ");
	                serviceParameter.append("cIDs[" + i + "]=" + categoryIDs[i] + ", isCompress[" + i + "]=" + compress[i] + ", ");
	            }
	            comment = in.readString();
	            serviceParameter.append("comment=" + comment);
	            break;
	        case 2:
	            // Case 2 renames one item: a decoded ID, the new name as received, and a comment.
	            itemID = decodeItemName(in.readString(), 1);
	            itemName = in.readString();
	            comment = in.readString();
	            serviceParameter.append("iID=" + itemID + ", iName=" + itemName + ", iComment=" + comment);
	            break;
	        case 4:
	            // Case 4 deletes items; each decoded ID is paired with a destroy flag that is
	            // passed to deleteItem.
	            length = in.readInt();
	            itemIDs = new String[length];
	            destroyFlags = new boolean[length];
	            for (int i = 0; i < length; i++) {
	                itemIDs[i] = decodeItemName(in.readString(), 1);
	                destroyFlags[i] = in.readBoolean();
	                serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ", isDestorys[" + i + "]=" + destroyFlags[i] + ", ");
	            }
	            comment = in.readString();
	            serviceParameter.append("comment=" + comment);
	            break;
	        case 8:
	            // Case 8 restores deleted items: IDs only, then a batch comment.
	            length = in.readInt();
	            itemIDs = new String[length];
	            for (int i = 0; i < length; i++) {
	                itemIDs[i] = decodeItemName(in.readString(), 1);
	                serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ", ");
	            }
	            comment = in.readString();
	            serviceParameter.append("comment=" + comment);
	            break;
	        case 16:
	            // Case 16 changes the description of one item.
	            itemID = decodeItemName(in.readString(), 1);
	            itemDesc = in.readString();
	            serviceParameter.append("iID=" + itemID + ", iDesc=" + itemDesc);
	            break;
	        case 32:
	            // Case 32 asks whether an item exists. Unlike the other item cases, the ID is kept
	            // as received and does not pass through decodeItemName.
	            itemID = in.readString();
	            serviceParameter.append("iID=" + itemID);
	            break;
	        case 64:
	            // Case 64 requests the info of one item.
	            itemID = decodeItemName(in.readString(), 1);
	            serviceParameter.append("iID=" + itemID);
	            break;
	        case 128:
	            // Case 128 fetches item content. Each item carries a decoded ID, a compress flag
	            // and an object-stream flag.
	            length = in.readInt();
	            itemIDs = new String[length];
	            compress = new boolean[length];
	            objStreams = new boolean[length];
	            for (int i = 0; i < length; i++) {
	                itemIDs[i] = decodeItemName(in.readString(), 1);
	                compress[i] = in.readBoolean();
	                objStreams[i] = in.readBoolean();
                    // A guest user may not fetch an item with an .odi suffix (checked
                    // case-insensitively) as plain content. Such a request aborts the whole read
                    // with an IOException, which the catch below logs and rethrows. For example,
                    // ID report.ODI with objStreams false is rejected, and with true it passes.
                    if("guest".equals(env.getUser()) && itemIDs[i].toLowerCase().endsWith(".odi") && !objStreams[i]){
                        throw new IOException("This is a request that is not allowed.");
                    }
	                serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ", isCompress[" + i + "]=" + compress[i] + ", ");
	                serviceParameter.append("isObjStreams[" + i + "]=" + objStreams[i] + ", ");
	            }
	            break;
	        case 256:
	        	// Case 256 fetches items against a cutoff. The partial flag comes first because it
	        	// decides the per-item layout further down.
	        	this.partialItem = in.readBoolean();
	        	serviceParameter.append("isPartialItem=" + this.partialItem + ";");
	        	// Only peers at or above this CP version send the cutoff string; older peers get
	        	// 0, meaning no cutoff.
	        	if (env.getCPYourVersion() >= 20140527) {
                    final String dateTimeStr = in.readString();
                    if (StringUtil.isEmpty(dateTimeStr)) {
                        this.dateTime = 0;
                    } else {
                        // the received time has no milliseconds; take the end of that second
                        try {
                            // An unparsable string gives 0 instead of failing the read. Because
                            // write formats without milliseconds, a time of 12:00:00.250 sent
                            // through write comes back here as 12:00:00.999.
                            this.dateTime = dateFormat.parse(dateTimeStr+".999").getTime();
                        } catch (ParseException e) {
                            this.dateTime = 0;
                        }
                    }
	        	} else {
	        		this.dateTime = 0;
	        	}
	            // The arrays are sized from one count for both layouts. The cache arrays are
	            // allocated only in the partial branch, so they keep their earlier values when
	            // partialItem is false.
	            length = in.readInt();
	            itemIDs = new String[length];
	            modifiedTimes = new long[length];
	            compress = new boolean[length];
	            objStreams = new boolean[length];
	            if(!partialItem) {
		            for (int i = 0; i < length; i++) {
		                itemIDs[i] = decodeItemName(in.readString(), 1);
		                modifiedTimes[i] = in.readLong();
		                compress[i] = in.readBoolean();
		                objStreams[i] = in.readBoolean();
                        if("guest".equals(env.getUser()) && itemIDs[i].toLowerCase().endsWith(".odi") && !objStreams[i]){
                            throw new IOException("This is a request that is not allowed.");
                        }
		                serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ", modifiedTimes[" + i + "]=" + modifiedTimes[i] + ", ");
		                serviceParameter.append("isCompress[" + i + "]=" + compress[i] + ", isObjStreams[" + i + "]=" + objStreams[i] + ", ");
		            }
	            } else {
	            	// In the partial layout, each item adds a cache key, a cached length and the
	            	// cache copy's modified time after the four common fields, in that order.
	            	strLoaclCacheKeys = new String[length];
		        	nLoaclCacheLengths = new int[length];
		        	LoaclCacheModifiedTimes = new long[length];	
		            for (int i = 0; i < length; i++) {
		                itemIDs[i] = decodeItemName(in.readString(), 1);
		                modifiedTimes[i] = in.readLong();
		                compress[i] = in.readBoolean();
		                objStreams[i] = in.readBoolean();
                        if("guest".equals(env.getUser()) && itemIDs[i].toLowerCase().endsWith(".odi") && !objStreams[i]){
                            throw new IOException("This is a request that is not allowed.");
                        }
		                strLoaclCacheKeys[i] = in.readString();
		                nLoaclCacheLengths[i] = in.readInt();
		                LoaclCacheModifiedTimes[i] = in.readLong();
		                serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ", modifiedTimes[" + i + "]=" + modifiedTimes[i] + ", ");
		                serviceParameter.append("isCompress[" + i + "]=" + compress[i] + ", isObjStreams[" + i + "]=" + objStreams[i] + ", ");
		                serviceParameter.append("strLoaclCacheKeys[" + i + "]=" + strLoaclCacheKeys[i] + ", nLoaclCacheLengths[" + i + "]="
		                        + nLoaclCacheLengths[i] + ", ");
		                serviceParameter.append("LoaclCacheModifiedTimes[" + i + "]=" + LoaclCacheModifiedTimes[i] + ", ");
		            }	            	
	            }
	            
	            break;
	        case 512:
	        case 131584:
	            // Cases 512 and 131584 share one layout. Each item carries an ID, a local folder,
	            // a local file time, a compress flag and, for newer peers, a check-out comment.
	            length = in.readInt();
	            itemIDs = new String[length];
	            localCheckOutFolders = new String[length];
	            this.localFileTimes = new long[length];
	            compress = new boolean[length];
	            checkOutCmts = new String[length];
	            for (int i = 0; i < length; i++) {
	                itemIDs[i] = decodeItemName(in.readString(), 1);
	                localCheckOutFolders[i] = in.readString();
	                this.localFileTimes[i] = in.readLong();
	                compress[i] = in.readBoolean();
	                // Older peers send no comment, so an empty string is substituted to keep
	                // checkOutCmts fully populated.
	                if (env.getCPYourVersion() >= 20101030) {
		                checkOutCmts[i] = in.readString();
	                } else {
	                	checkOutCmts[i] = "";
	                }
	                serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ", localCheckOutFolders[" + i + "]=" + localCheckOutFolders[i] + ", ");
	                serviceParameter.append("localFileTimes[" + i + "]=" + this.localFileTimes[i] + ", isCompress[" + i + "]=" + compress[i] + ", checkOutCmt[" + i + "]=" + checkOutCmts[i] + ", ");
	            }
	            break;
	        case 1024:
	            // Case 1024 checks in items. Each item's content follows its compress flag and is
	            // followed by a keep-checked-out flag, and one comment ends the batch.
	            length = in.readInt();
	            itemIDs = new String[length];
	            compress = new boolean[length];
	            itemStreams = new InputStream[length];
	            keepCheckOut = new boolean[length];
	            for (int i = 0; i < length; i++) {
	                itemIDs[i] = decodeItemName(in.readString(), 1);
	                compress[i] = in.readBoolean();
	                if (compress[i]) {
	                    itemStreams[i] = StreamUtils.readGzipItem(in);
	                } else {
	                    itemStreams[i] = StreamUtils.readItemBytes(in);
	                }
	                keepCheckOut[i] = in.readBoolean();
	                serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ", isCompress[" + i + "]=" + compress[i] + ", ");
	                serviceParameter.append("keepCheckOut[" + i + "]=" + keepCheckOut[i] + ", ");
	            }
	            comment = in.readString();
	            serviceParameter.append("comment=" + comment);
	            break;
	        case 2048:
	            // Case 2048 undoes check-outs; replaces is passed to undoCheckOutItem and echoed
	            // in the response.
	            length = in.readInt();
	            itemIDs = new String[length];
	            replaces = new boolean[length];
	            compress = new boolean[length];
	            for (int i = 0; i < length; i++) {
	                itemIDs[i] = decodeItemName(in.readString(), 1);
	                replaces[i] = in.readBoolean();
	                compress[i] = in.readBoolean();
	                serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ", isReplaces[" + i + "]=" + replaces[i] + ", ");
	                serviceParameter.append("isCompress[" + i + "]=" + compress[i] + ", ");
	            }
	            break;
	        case 4096:
	            // Case 4096 asks, for each ID, whether the caller holds the check-out.
	            length = in.readInt();
	            itemIDs = new String[length];
	            for (int i = 0; i < length; i++) {
	                itemIDs[i] = decodeItemName(in.readString(), 1);
	                serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ", ");
	            }
	            break;
	        case 8192:
	            // Case 8192 is case 1 plus a creation time read after each item's content.
	            length = in.readInt();
	            itemNames = new String[length];
	            itemDescs = new String[length];
	            categoryIDs = new String[length];
	            itemStreams = new InputStream[length];
	            compress = new boolean[length];
	            createdTimes = new long[length];
	            for (int i = 0; i < length; i++) {
	                itemNames[i] = decodeItemName(in.readString(), 1);
	                itemDescs[i] = in.readString();
	                categoryIDs[i] = in.readString();
	                compress[i] = in.readBoolean();
	                if (compress[i]) {
	                    itemStreams[i] = StreamUtils.readGzipItem(in);
	                } else {
	                    itemStreams[i] = StreamUtils.readItemBytes(in);
	                }
	                createdTimes[i] = in.readLong();
	                serviceParameter.append("iNames[" + i + "]=" + itemNames[i] + ", iDescs[" + i + "]=" + itemDescs[i] + ", ");
	                serviceParameter.append("cIDs[" + i + "]=" + categoryIDs[i] + ", isCompress[" + i + "]=" + compress[i] + ", ");
	                serviceParameter.append("createdTimes[" + i + "]=" + createdTimes[i] + ",");
	            }
	            comment = in.readString();
	            serviceParameter.append("comment=" + comment);
	            break;
	        case 16384:
	            // Case 16384 sets an item's time to the raw long that follows the ID.
	            itemID = decodeItemName(in.readString(), 1);
	            dateTime = in.readLong();
	            serviceParameter.append("iID=" + itemID + ", datetime=" + dateTime);
	            break;
	        case 32768:
	            // Case 32768 is case 1024 plus a creation time after each keep-checked-out flag.
	            length = in.readInt();
	            itemIDs = new String[length];
	            compress = new boolean[length];
	            itemStreams = new InputStream[length];
	            keepCheckOut = new boolean[length];
	            createdTimes = new long[length];
	            for (int i = 0; i < length; i++) {
	                itemIDs[i] = decodeItemName(in.readString(), 1);
	                compress[i] = in.readBoolean();
	                if (compress[i]) {
	                    itemStreams[i] = StreamUtils.readGzipItem(in);
	                } else {
	                    itemStreams[i] = StreamUtils.readItemBytes(in);
	                }
	                keepCheckOut[i] = in.readBoolean();
	                createdTimes[i] = in.readLong();
	                serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ", isCompress[" + i + "]=" + compress[i] + ", ");
	                serviceParameter.append("keepCheckOut[" + i + "]=" + keepCheckOut[i] + ", createdTimes[" + i + "]=" + createdTimes[i] + ",");
	            }
	            comment = in.readString();
	            serviceParameter.append("comment=" + comment);
	            break;
	        case 65536:
	            // Case 65536 lists the items of a category; the category ID is not decoded.
	            categoryID = in.readString();
	            recursive = in.readBoolean();
	            serviceParameter.append("cID=" + categoryID + ", isRecursive=" + recursive);
	            break;
	        case 131072:
                // Case 131072 carries two independent counted lists, category IDs and then item
                // IDs, which may differ in length. Both lists pass through decodeItemName.
                length = in.readInt();
                categoryIDs = new String[length];
	            for (int i = 0; i < length; i++) {
                    categoryIDs[i] = decodeItemName(in.readString(), 1);
                    System.out.println("## "+ i +" = "+ categoryIDs[i]);
                    serviceParameter.append("cIDs[" + i + "]=" + categoryIDs[i] + ",");
	            }
                length = in.readInt();
                itemIDs = new String[length];
                for (int i = 0; i < length; i++) {
                    itemIDs[i] = decodeItemName(in.readString(), 1);
                    System.out.println("## "+ i +" = "+ itemIDs[i]);
                    serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ",");
                }
	            break;
	        case 132096:
	            // Case 132096 is case 1024 with a description read between each item's content and
	            // its keep-checked-out flag.
	            length = in.readInt();
	            itemIDs = new String[length];
	            compress = new boolean[length];
	            itemStreams = new InputStream[length];
	            itemDescs = new String[length];
                keepCheckOut = new boolean[length];
	            for (int i = 0; i < length; i++) {
	                itemIDs[i] = decodeItemName(in.readString(), 1);
	                compress[i] = in.readBoolean();
	                if (compress[i]) {
	                    itemStreams[i] = StreamUtils.readGzipItem(in);
	                } else {
	                    itemStreams[i] = StreamUtils.readItemBytes(in);
	                }
                    itemDescs[i] = in.readString();
	                keepCheckOut[i] = in.readBoolean();
	                serviceParameter.append("iIDs[" + i + "]=" + itemIDs[i] + ", isCompress[" + i + "]=" + compress[i] + ", ");
	                serviceParameter.append("keepCheckOut[" + i + "]=" + keepCheckOut[i] + ", ");
	            }
	            comment = in.readString();
	            serviceParameter.append("comment=" + comment);
                break;
	        // Unknown types consume nothing beyond the type code.
	        default:
	            break;
	        }
        } catch (IOException e) {
            // cat is still null if env.read itself failed, so the class logger is used in that
            // case.
            if(cat == null){
                logCat.error("Error occured during reading Message via network", e);
            } else {
                cat.error("Error occured during reading Message via network", e);
            }
            // The exception is rethrown unchanged, so the caller sees the stream failure.
            throw e;
        }
    }

    /**
     * Writes in the order read expects, preceded by the class name. Any mismatch between the two
     * switches shifts every later field on the stream. Item names are written as held, with no
     * marker handling. The arrays for the chosen type must be set beforehand, and the stream is
     * flushed once at the end.
     */
    @Override
    public void write(OZDataOutputStream out) throws IOException {
        try {
            out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());
            switch (type) {
            case 1:
                // The batch count comes from itemNames here; the other per-item arrays are indexed
                // up to it.
                int length = itemNames.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(itemNames[i]);
                    out.writeString(itemDescs[i]);
                    out.writeString(categoryIDs[i]);
                    out.writeBoolean(compress[i]);
                    if (compress[i]) {
                        StreamUtils.writeZipItem(out, itemStreams[i]);
                    } else {
                        StreamUtils.writeItem(out, itemStreams[i]);
                    }
                }
                out.writeString(comment);
                break;
            case 2:
                out.writeString(itemID);
                out.writeString(itemName);
                out.writeString(comment);
                break;
            case 4:
                length = itemIDs.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(itemIDs[i]);
                    out.writeBoolean(destroyFlags[i]);
                }
                out.writeString(comment);
                break;
            case 8:
                length = itemIDs.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(itemIDs[i]);
                }
                out.writeString(comment);
                break;
            case 16:
                out.writeString(itemID);
                out.writeString(itemDesc);
                break;
            case 32:
                out.writeString(itemID);
                break;
            case 64:
                out.writeString(itemID);
                break;
            case 128:
                length = itemIDs.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(itemIDs[i]);
                    out.writeBoolean(compress[i]);
                    out.writeBoolean(objStreams[i]);
                }
                break;
            case 256:
                out.writeBoolean(partialItem);
                try {
                    // A zero time becomes an empty string, which read turns back into 0. Otherwise
                    // only whole seconds are sent, and any formatting failure also falls back to
                    // an empty string. A new formatter without milliseconds is built on each call,
                    // separate from the dateFormat field.
                    out.writeString(dateTime == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(dateTime)));
                } catch (Exception e) {
                    out.writeString("");
                }
                length = itemIDs.length;
                out.writeInt(length);    
                // The partial branch must mirror read exactly: three cache fields follow each
                // item's four common fields.
                if(!partialItem){               	
	                for (int i = 0; i < length; i++) {
	                    out.writeString(itemIDs[i]);
	                    out.writeLong(modifiedTimes[i]);
	                    out.writeBoolean(compress[i]);
	                    out.writeBoolean(objStreams[i]);
	                }
                } else {
                	for (int i = 0; i < length; i++) {
	                    out.writeString(itemIDs[i]);
	                    out.writeLong(modifiedTimes[i]);
	                    out.writeBoolean(compress[i]);
	                    out.writeBoolean(objStreams[i]);	                    
	                    out.writeString(strLoaclCacheKeys[i]);
	                    out.writeInt(nLoaclCacheLengths[i]);
	                    out.writeLong(LoaclCacheModifiedTimes[i]);
	                }
                }                
                break;
            case 512:
            case 131584:
                length = itemIDs.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(itemIDs[i]);
                    out.writeString(localCheckOutFolders[i]);
                    out.writeLong(this.localFileTimes[i]);
                    out.writeBoolean(compress[i]);
                    // Same version gate as in read. For older peers nothing is written here; for
                    // newer peers a null array or a null entry is sent as an empty string.
                    if (env.getCPYourVersion() >= 20101030) {
                    	if (checkOutCmts != null && checkOutCmts[i] != null) {
                    		out.writeString(checkOutCmts[i]);
                    	} else {
	                    	out.writeString("");	                    		
                    	}
                    }
                }
                break;
            case 1024:
                length = itemIDs.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(itemIDs[i]);
                    out.writeBoolean(compress[i]);
                    if (compress[i]) {
                        StreamUtils.writeZipItem(out, itemStreams[i]);
                    } else {
                        StreamUtils.writeItem(out, itemStreams[i]);
                    }
                    out.writeBoolean(keepCheckOut[i]);
                }
                out.writeString(comment);
                break;
            case 2048:
                length = itemIDs.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(itemIDs[i]);
                    out.writeBoolean(replaces[i]);
                    out.writeBoolean(compress[i]);
                }
                break;
            case 4096:
                length = itemIDs.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(itemIDs[i]);
                }
                break;
            case 8192:
                length = itemNames.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(itemNames[i]);
                    out.writeString(itemDescs[i]);
                    out.writeString(categoryIDs[i]);
                    out.writeBoolean(compress[i]);
                    if (compress[i]) {
                        StreamUtils.writeZipItem(out, itemStreams[i]);
                    } else {
                        StreamUtils.writeItem(out, itemStreams[i]);
                    }
                    out.writeLong(createdTimes[i]);
                }
                out.writeString(comment);
                break;
            case 16384:
                out.writeString(itemID);
                // Sent as a raw long, unlike type 256, which sends a formatted string.
                out.writeLong(dateTime);
                break;
            case 32768:
                length = itemIDs.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(itemIDs[i]);
                    out.writeBoolean(compress[i]);
                    if (compress[i]) {
                        StreamUtils.writeZipItem(out, itemStreams[i]);
                    } else {
                        StreamUtils.writeItem(out, itemStreams[i]);
                    }
                    out.writeBoolean(keepCheckOut[i]);
                    out.writeLong(createdTimes[i]);
                }
                out.writeString(comment);
                break;
            case 65536:
                out.writeString(categoryID);
                out.writeBoolean(recursive);
                break;
            case 131072:
                // Two separate counts are written, each taken from its own array, matching the two
                // lists in read.
                length = categoryIDs.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(categoryIDs[i]);
                }
                length = itemIDs.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(itemIDs[i]);
                }
                break;
            case 132096:
                length = itemIDs.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(itemIDs[i]);
                    out.writeBoolean(compress[i]);
                    if (compress[i]) {
                        StreamUtils.writeZipItem(out, itemStreams[i]);
                    } else {
                        StreamUtils.writeItem(out, itemStreams[i]);
                    }
                    out.writeString(itemDescs[i]);
                    out.writeBoolean(keepCheckOut[i]);
                }
                out.writeString(comment);
                break;
            default:
                break;
            }
            // A single flush after the whole message.
            out.flush();
        } catch (IOException e) {
            // Uses the per-request logger chosen in read.
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }
    /**
     * Enforces USL rules when the USL manager is on; with USL off it does nothing. First, a
     * request without the USL flag is refused if the first item's category and item have a server
     * USL class configured. Then a USL server instance is created on first use and asked to check
     * the category and item.
     */
    private void checkUSL() throws OZCPException {
        if (ResourceManager.getInstance().getUSLManager().isUseUSL()) {

            // Only the first entry of itemIDs is examined; the other IDs in a batch are not
            // checked here.
            if (itemIDs != null) {
                // The path is split into category at index 0 and item at index 1, as the error
                // text shows. An empty category is treated as the root "/".
                String[] arr = ArrayJoiner.splitPath(itemIDs[0]);
                if(StringUtil.isEmpty(arr[0])) {
                    arr[0] = "/";
                }
                String serverUSLClzName = ResourceManager.getInstance().getUSLManager().getServerUSL(arr[1], arr[0]);
                // A configured, non-empty class name marks this category and item as USL-enabled,
                // and a request without the USL flag is then rejected.
                if (serverUSLClzName != null && !serverUSLClzName.equals("") && !isUSLRequest()) {
                    throw new OZCPException(OZErrorCode.MNGR_USL_NON_USL_REQUEST_TO_USL_SERVER,
                            "Security violation: category [" + arr[0] + "] and item [" + arr[1] + "]"
                                    + " has been enabled USL. But Client does not do USL enabled request.");
                }
            } else if (itemID != null) {
                // For single-item requests the category taken from the path is stored into
                // categoryID, overwriting any value read for the request.
                String[] arr = ArrayJoiner.splitPath(itemID);
                categoryID = arr[0];
                // Here the full itemID, not the split item part, is passed as the item argument.
                String serverUSLClzName = ResourceManager.getInstance().getUSLManager().getServerUSL(itemID, categoryID);
                if (serverUSLClzName != null && !serverUSLClzName.equals("") && !isUSLRequest()) {
                    throw new OZCPException(OZErrorCode.MNGR_USL_NON_USL_REQUEST_TO_USL_SERVER,
                            "Security violation: category [" + categoryID + "] and item [" + itemID + "]"
                                    + " has been enabled USL. But Client does not do USL enabled request.");
                }
            }

            String t = "";
            String d = "";

            try {

                // The USL server object is created once per request by reflection, from the class
                // configured for the first item ID, and receives the HTTP request object that
                // matches its type.
                if(getUSL() == null){
                    String clzname = ResourceManager.getInstance().getUSLManager().getServerUSL(itemIDs[0], "");
                    IOZUSLServer server = (IOZUSLServer)Class.forName(clzname).newInstance();
                    // OZUSLServer instances receive getHttpRequest, and any other implementation
                    // receives the Servlet 5 variant; both go through a reflective setHttpRequest
                    // call.
                    if(server instanceof OZUSLServer){
                        ReflectionInvoker.invokeMethod(server, new Object[]{getHttpRequest()}, "setHttpRequest");
                    } else {
                        ReflectionInvoker.invokeMethod(server, new Object[]{getHttpRequest_Servlet5()}, "setHttpRequest");
                    }
                    // The client IP is set to an empty string before the check runs.
                    server.setClientIP("");
                    setUSL(server);
                }

                // Batch requests check the first category and the first item, while single-item
                // requests use categoryID and itemID, with null mapped to an empty string. For
                // example, type 131072 with categoryIDs {A} and itemIDs {x, y} checks A and x.
                if (itemIDs == null && categoryIDs == null) {
                    t = categoryID == null ? "" : categoryID;
                    d = itemID == null ? "" : itemID;
                } else {
                    t = categoryIDs == null ? "" : categoryIDs[0];
                    d = itemIDs == null ? "" : itemIDs[0];
                }

                // A non-empty message from the USL check means the request is refused.
                String errormsg = getUSL().check(t, d);

                if (StringUtil.isEmpty(errormsg) == false)
                    throw new OZCPException(OZErrorCode.MNGR_USL_NON_USL_REQUEST_TO_USL_SERVER,
                            "Security violation: category [" + t + "] and item [" + d + "] has been enabled USL. " + errormsg);

            } catch (Exception e) {
                // Every exception in the block, including the refusal just above and any
                // reflection failure, is turned into the same USL error code with its message
                // appended.
                throw new OZCPException(OZErrorCode.MNGR_USL_NON_USL_REQUEST_TO_USL_SERVER,
                        "Security violation: category [" + t + "] and item [" + d + "] has been enabled USL. " + e.getMessage());
            }
        }
    }
    /**
     * Runs the request that read filled in. After the viewer check and checkUSL, the type selects
     * one repository call whose results fill an OZRepositoryResponseItem. Per-item error messages
     * then decide the service status, and the response is written to out. An IOException becomes
     * COMMON_PROTOCOL_SERVER, an OZRepositoryException keeps its own code, and an OZCPException
     * raised inside propagates as it is.
     */
    @Override
    public void fetchMessage(OZDataOutputStream out, OZHttpServer server, OZHttpServletRequest request) throws OZCPException {
        try {
        	// Viewer types that the security policy manager does not allow are rejected before any
        	// USL check or repository work.
        	if( !ResourceManager.getInstance().getSecurityPolicyManagerEx().isAllowedViewer(env.getViewerType(), env.getRViewerType()) ){
        		throw new OZCPException(OZErrorCode.MNGR_SECURITY_ACCESS_DENY_CLIENT, "This request is not allowed.");
        	}
        	
            cat.debug("Reading Message is successfully completed");

            checkUSL();

            // Item operations go through the repository item, while the category-aware and fetch
            // operations go through the adapter manager or its category layer.
            OZRepositoryAdapterManager adapterMgr = OZRepositoryAdapterFactory.getInstance();
            IOZRepositoryItem repositoryItem = adapterMgr.getOZRepository().getRepositoryItem();
            OZRepositoryResponseItem resItem = new OZRepositoryResponseItem();
            cat.debug(getTaskID() + "Function Type [" + SecurityPolicy.getInstance().findConstantName(IOZRepositoryItem.class, getType()) + "]");
            resItem.setType(getType());
            translateEnv(resItem.getEnvironment());
            // erMsg stays null for types without per-item errors, and those types end in
            // setServiceOK.
            String[] erMsg = null;
            IOZRepositoryCategory category = null;
            switch (getType()) {
            case 1:
                // The error arrays are sized to the batch and filled in place by the repository
                // call.
                int[] errorCode = new int[itemNames.length];
                erMsg = new String[itemNames.length];
                try{
                    // Any failure to obtain the category layer is treated as no category layer, so
                    // creation falls back to the plain item layer.
                    category = adapterMgr.getOZRepositoryCategory();
                }catch( Exception e ){
                    category = null;
                }
                // Every name is checked before anything is created, so a single disallowed
                // extension rejects the whole batch.
                for (String n : itemNames) {
                    if (!adapterMgr.isAllowedExtension(n)) {
                    	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, "The file extension is not supported. Please upload only files with allowed extensions.");
                    }
                }
                if( category != null ){
                    // 0x8000 equals 32768, so this tests one bit of the category access type; when
                    // it is set, the overload that also receives the client IP is used.
                    if( ( category.getAccessTypeCategory() & 0x8000 ) == 32768 ){
                        resItem.setItemIDs( ((OZRepositoryCategory)category).createItemInCategory(sID, itemNames, itemDescs, categoryIDs, itemStreams, comment, errorCode, erMsg, getClientIP()) );
                    } else {
                        resItem.setItemIDs(category.createItemInCategory(sID, itemNames, itemDescs, categoryIDs, itemStreams, comment, errorCode, erMsg));
                    }
                }else{
                    // Bit 1 of the item access type likewise selects the overload that receives
                    // the client IP. The later masks follow the same pattern: each type code is
                    // tested as a bit of getAccessTypeItem.
                    if( ( repositoryItem.getAccessTypeItem() & 1 ) == 1 ){
                        resItem.setItemIDs( ((OZRepositoryItem)repositoryItem).createItem(sID, itemNames, itemDescs, itemStreams, comment, errorCode, erMsg, getClientIP() ) );
                    } else {
                        resItem.setItemIDs(repositoryItem.createItem(sID, itemNames, itemDescs, itemStreams, comment, errorCode, erMsg));
                    }
                }
                resItem.setErrorCode(errorCode);
                resItem.setErrorMsg(erMsg);
                break;
            case 2:
            	// For a rename, the extension check applies to the new name.
            	if (!adapterMgr.isAllowedExtension(itemName)) {
            		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "The file extension is not supported. Please upload only files with allowed extensions.");
            	}
                if( ( repositoryItem.getAccessTypeItem() & 2 ) == 2 ){
                    resItem.setItemID(( (OZRepositoryItem)repositoryItem).modifyItemName(sID, itemID, itemName, comment, getClientIP()));
                } else {
                    resItem.setItemID(repositoryItem.modifyItemName(sID, itemID, itemName, comment));
                }
                break;
            case 4:
                errorCode = new int[itemIDs.length];
                erMsg = new String[itemIDs.length];
                // Bit 4 selects the delete overload that also receives the client IP.
                if( ( repositoryItem.getAccessTypeItem() & 4 ) == 4 ){
                    resItem.setSuccessables(((OZRepositoryItem)repositoryItem).deleteItem(sID, itemIDs, destroyFlags, comment, errorCode, erMsg, getClientIP()));
                } else {
                    resItem.setSuccessables(repositoryItem.deleteItem(sID, itemIDs, destroyFlags, comment, errorCode, erMsg));
                }
                resItem.setErrorCode(errorCode);
                resItem.setErrorMsg(erMsg);
                break;
            case 8:
                errorCode = new int[itemIDs.length];
                erMsg = new String[itemIDs.length];
                resItem.setSuccessables(repositoryItem.unDeleteItem(sID, itemIDs, comment, errorCode, erMsg));
                resItem.setErrorCode(errorCode);
                resItem.setErrorMsg(erMsg);
                break;
            case 16:
                resItem.setSuccessable(repositoryItem.modifyItemDesc(sID, itemID, itemDesc));
                break;
            case 32:
                try{
                    category = adapterMgr.getOZRepositoryCategory();
                }catch( Exception e ){
                    category = null;
                }
                if( category != null ){
                    // With a category layer, the existence check is made there; otherwise it is
                    // made on the item layer.
                    resItem.setExists(category.hasTheItemInCategory(sID, itemID));
                }else{
                    resItem.setExists(repositoryItem.hasTheItem(sID, itemID));
                }
                break;
            case 64:
                resItem.setItemInfoImpl(new OZItemInfoImpl( repositoryItem.getItemInfo(sID, itemID)));
                break;
            case 128:
                errorCode = new int[itemIDs.length];
                erMsg = new String[itemIDs.length];
                // A fresh zeroed modifiedTimes array replaces any earlier value, so type 128
                // passes no client times to getItems.
                modifiedTimes = new long[itemIDs.length];
                Arrays.fill(modifiedTimes, 0L);
                // The compress and objStreams arrays are passed to getItems and then placed in the
                // response.
                resItem.setItemStreams(adapterMgr.getItems(sID, itemIDs, compress, objStreams, modifiedTimes, errorCode, erMsg, env.getViewerType()));
                resItem.setErrorCode(errorCode);
                resItem.setErrorMsg(erMsg);
                resItem.setCompress(compress);
                resItem.setObjStreams(objStreams);
                break;
            case 256:
                errorCode = new int[itemIDs.length];
                erMsg = new String[itemIDs.length];
                // Type 256 passes the client's modified times and the dateTime cutoff to this
                // getItems overload.
                resItem.setItemStreams(adapterMgr.getItems(sID, itemIDs, compress, objStreams, modifiedTimes, errorCode, erMsg, dateTime, env.getViewerType()));
                resItem.setItemIDs(itemIDs);
                resItem.setErrorCode(errorCode);
                resItem.setErrorMsg(erMsg);
                resItem.setModifiedTimes(modifiedTimes);
                resItem.setCompress(compress);
                resItem.setObjStreams(objStreams);
                resItem.setIsPartialItem(partialItem);
                if(partialItem) {
                    // a local cache copy is only reused when its modified time is still current
	            	for(int i =0; i<itemIDs.length; i++) {
	            		// For example, a cached length of 500 with a cache time of 900 and a
	            		// modifiedTimes entry of 1000 is reset to 0. With equal times, or with a
	            		// length already at 0, the entry is left alone. The comparison uses
	            		// modifiedTimes as it stands after getItems.
	            		if(this.nLoaclCacheLengths[i] != 0 && this.modifiedTimes[i] != this.LoaclCacheModifiedTimes[i])
	            			this.nLoaclCacheLengths[i] = 0;
	            	}
	            	resItem.setLoaclCacheKeys(strLoaclCacheKeys);
	            	resItem.setLoaclCacheLengths(nLoaclCacheLengths);
                }
	            // When the cache framework is on and cache item IDs exist, the item infos for this
	            // batch are inserted at the front of the first vector and stored back.
	            if(ResourceManager.getInstance().getCacheFramworkManager().isUseCache() && getCacheItemIDs() != null) {
	            	Vector[] v = getCacheItemIDs();
	            	v[0].add(0, adapterMgr.getItemInfos(sID, itemIDs));
	            	setCacheItemIDs(v);
	            }                
                break;
            case 512:
                errorCode = new int[itemIDs.length];
                erMsg = new String[itemIDs.length];
                // Type 512 returns item content streams, and the request's compress flags are
                // echoed into the response.
                resItem.setItemStreams(repositoryItem.checkOutItem(sID, itemIDs, localCheckOutFolders, localFileTimes, checkOutCmts, errorCode, erMsg));
                resItem.setErrorCode(errorCode);
                resItem.setErrorMsg(erMsg);
                resItem.setCompress(compress);
                break;
            case 1024:
                errorCode = new int[itemIDs.length];
                erMsg = new String[itemIDs.length];
                for (String n : itemIDs) {
                    if (!adapterMgr.isAllowedExtension(n)) {
                    	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, "The file extension is not supported. Please upload only files with allowed extensions.");
                    }
                }
                // 0x400 equals 1024, the same bit as this type code.
                if( ( repositoryItem.getAccessTypeItem() & 0x400 ) == 1024 ){
                    resItem.setSuccessables(((OZRepositoryItem)repositoryItem).checkInItem(sID, itemIDs, itemStreams, comment, keepCheckOut, errorCode, erMsg, getClientIP()));
                }else{
                    resItem.setSuccessables(repositoryItem.checkInItem(sID, itemIDs, itemStreams, comment, keepCheckOut, errorCode, erMsg));
                }
                resItem.setErrorCode(errorCode);
                resItem.setErrorMsg(erMsg);
                break;
            case 2048:
                errorCode = new int[itemIDs.length];
                erMsg = new String[itemIDs.length];
                resItem.setItemStreams(repositoryItem.undoCheckOutItem(sID, itemIDs, replaces, errorCode, erMsg));
                resItem.setIsReplaces(replaces);
                resItem.setCompress(compress);
                resItem.setErrorCode(errorCode);
                resItem.setErrorMsg(erMsg);
                break;
            case 4096:
                resItem.setSuccessables(repositoryItem.isCheckOutUser(sID, itemIDs));
                break;
            case 8192:
                errorCode = new int[itemNames.length];
                erMsg = new String[itemNames.length];
                // Without creation times, a zeroed array of matching length is used.
                if (createdTimes == null) {
                    createdTimes = new long[itemNames.length];
                }
                try{
                    category = adapterMgr.getOZRepositoryCategory();
                }catch( Exception e ){
                    category = null;
                }
                for (String n : itemNames) {
                    if (!adapterMgr.isAllowedExtension(n)) {
                    	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, "The file extension is not supported. Please upload only files with allowed extensions.");
                    }
                }
                // Unlike type 1, type 8192 has no fallback: if the matching access bit is missing
                // on the chosen layer, the request fails with MNGR_REPOSITORY_NOT_SUPPORT.
                if( category != null ){
                    if( (category.getAccessTypeCategory() & 0x8000 ) == 32768 ){
                        resItem.setItemIDs(((OZRepositoryCategory)category).createItemInCategory(sID, itemNames, itemDescs, categoryIDs, itemStreams, comment, createdTimes, errorCode, erMsg));
                    }else{
                        throw new OZCPException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "MNGR_REPOSITORY_NOT_SUPPORT");
                    }
                }else{
                    if( (repositoryItem.getAccessTypeItem() & 0x2000 ) == 8192 ){
                        resItem.setItemIDs(((OZRepositoryItem)repositoryItem).createItem(sID, itemNames, itemDescs, itemStreams, comment, createdTimes, errorCode, erMsg));
                    }else{
                        throw new OZCPException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "MNGR_REPOSITORY_NOT_SUPPORT");
                    }
                }
                resItem.setErrorCode(errorCode);
                resItem.setErrorMsg(erMsg);
                break;
            case 16384:
            	// The extension check applies to the item ID itself, since this type carries no
            	// new name.
            	if (!adapterMgr.isAllowedExtension(itemID)) {
                		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "The file extension is not supported. Please upload only files with allowed extensions.");
                }
                // 0x4000 equals 16384; without that bit the time change is refused as not
                // supported.
                if( ( repositoryItem.getAccessTypeItem() & 0x4000 ) == 16384 ){
                    resItem.setSuccessable(((OZRepositoryItem)repositoryItem).modifyItemTime(sID, itemID, dateTime));
                } else {
                    throw new OZCPException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "MNGR_REPOSITORY_NOT_SUPPORT");
                }
                break;
            case 32768:
                errorCode = new int[itemIDs.length];
                erMsg = new String[itemIDs.length];
                for (String n : itemIDs) {
                    if (!adapterMgr.isAllowedExtension(n)) {
                    	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, "The file extension is not supported. Please upload only files with allowed extensions.");
                    }
                }
                // 0x8000 equals 32768. The error arrays are set into the response only on this
                // path, because the other path throws.
                if( ( repositoryItem.getAccessTypeItem() & 0x8000 ) == 32768 ){
                    resItem.setSuccessables(((OZRepositoryItem)repositoryItem).checkInItem(sID, itemIDs, itemStreams, comment, keepCheckOut, createdTimes, errorCode, erMsg));
                    resItem.setErrorCode(errorCode);
                    resItem.setErrorMsg(erMsg);
                } else {
                    throw new OZCPException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "MNGR_REPOSITORY_NOT_SUPPORT");
                }
                break;
            case 65536:
                // Listing by category needs access bit 0x10000, which equals 65536.
                if( ( repositoryItem.getAccessTypeItem() & 0x10000 ) == 65536 ){
                    resItem.setItemInfoList(new OZItemInfoListImpl(((OZRepositoryItem)repositoryItem).getItemInfoListInCategory(sID, categoryID, recursive)));
                } else {
                    throw new OZCPException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "MNGR_REPOSITORY_NOT_SUPPORT");
                }
                break;
            case 131072:
                // Distribution goes through the adapter manager with both lists and returns a
                // single success value, not one per item.
                resItem.setSuccessable(adapterMgr.distributeItem(sID, categoryIDs, itemIDs,-1, env.getViewerType()));
                break;
            case 131584:
                errorCode = new int[itemIDs.length];
                erMsg = new String[itemIDs.length];
                // Mask 0x20200 covers bits 131072 and 512, and both must be set for the result to
                // equal 131584. For example, an access type with only 512 set gives 512 and is
                // refused.
                if( ( repositoryItem.getAccessTypeItem() & 0x20200 ) == 131584  ){
                    // The trailing true selects the checkOutItem overload used only by this
                    // combined type; its result is stored as success flags rather than as streams.
                    resItem.setSuccessables(((OZRepositoryItem)repositoryItem).checkOutItem(sID, itemIDs, localCheckOutFolders, this.localFileTimes, checkOutCmts, errorCode, erMsg, true));
                    resItem.setErrorCode(errorCode);
                    resItem.setErrorMsg(erMsg);
                }else{
                    throw new OZCPException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "MNGR_REPOSITORY_NOT_SUPPORT");
                }
                break;
            case 132096:
                errorCode = new int[itemIDs.length];
                erMsg = new String[itemIDs.length];
                // Uses the same 1024 bit as type 1024. Only the extended overload receives
                // itemDescs and the client IP; the fallback drops the descriptions.
                if( ( repositoryItem.getAccessTypeItem() & 0x400 ) == 1024 ){
                    resItem.setSuccessables(((OZRepositoryItem)repositoryItem).checkInItem(sID, itemIDs, itemStreams, itemDescs,  comment, keepCheckOut, errorCode, erMsg, getClientIP()));
                } else {
                    resItem.setSuccessables(repositoryItem.checkInItem(sID, itemIDs, itemStreams, comment, keepCheckOut, errorCode, erMsg));
                }
                resItem.setErrorCode(errorCode);
                resItem.setErrorMsg(erMsg);
                break;
            default:
                break;
            }
            // Per-item messages are folded into one text, and any non-null entry makes the service
            // fail with MNGR_REPOSITORY_DATAHANDLE.
            if (erMsg != null) {
                // each message may carry details after "//"; they are reported separately
                StringBuffer errorMsg = new StringBuffer();
                StringBuffer details = new StringBuffer();
                for (int i = 0; i < erMsg.length; i++) {
                    String description = "";
                    if (erMsg[i] != null) {
                        int idx = erMsg[i].indexOf("//");
                        // A separator at index 0 does not split, so the whole message stays the
                        // description. For example, Denied//trace gives the description Denied and
                        // the detail trace, while //trace stays as it is.
                        if (idx > 0) {
                            description = erMsg[i].substring(0, idx);
                            String detail = erMsg[i].substring(idx + 2, erMsg[i].length());
                            details.append(detail);
                            details.append("\n\n");
                        } else {
                            description = erMsg[i];
                        }
                        errorMsg.append(description);
                        errorMsg.append("\n\n");
                        // The entry in erMsg is replaced by its description, so the split-off
                        // detail does not remain in that array.
                        erMsg[i] = description;
                    }
                }
                // If every entry was null, nothing was appended and the request still counts as
                // successful.
                if (errorMsg.length() > 0) {
                    setServiceFail(OZErrorCode.MNGR_REPOSITORY_DATAHANDLE, errorMsg.toString(), details.toString());
                } else {
                    setServiceOK();
                }
            } else {
                setServiceOK();
            }

            // The response is written only after the service status is set.
            resItem.write(out);
        } catch (IOException e) {
            cat.error("IOException occured during fetching", e);
            throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_SERVER, e.getMessage());
        } catch (OZRepositoryException e) {
            cat.error("OZRepositoryException occured during fetching", e);
            // Repository errors keep their own code when wrapped as an OZCPException.
            throw new OZCPException(e.getErrorCode(), e.getMessage());
        } finally {
            // Clears the thread-local set in read, on both success and failure.
            if (!StringUtil.isEmpty(getForceDebug())) {
                OZThreadLocal.unset();
            }
        }
    }

    /**
     * Rewrites names that carry a marker prefix after the first character. Each marker selects a
     * ParamCipher call on the rest of the name, and other names are returned unchanged. Matching
     * ignores case, but the remainder is cut from the name as given. Example with offset 1: for
     * /[EncryptedForServer].abc the check starts at index 1, and the remainder abc starts at index
     * 21 + 1 = 22. The leading character is not part of what is returned.
     */
    private String decodeItemName(String itemname, int offset) {
        if (itemname.toLowerCase().startsWith("[encryptedforserver].", offset)) {
            // The longer [utf-8] and [oz1] markers both begin with the general server marker, so
            // they are tested inside it, and the general case serves only as the fallback.
            if (itemname.toLowerCase().startsWith("[encryptedforserver].[utf-8].", offset)) {
                return ParamCipher.encryptParamWithFlag(itemname.substring("[encryptedforserver].[utf-8].".length() + offset), true);
            } else if (itemname.toLowerCase().startsWith("[encryptedforserver].[oz1].", offset)) {
                return ParamCipher.digestString(itemname.substring("[encryptedforserver].[oz1].".length() + offset));
            } else {
                return ParamCipher.encryptParam(itemname.substring("[encryptedforserver].".length() + offset));
            }
        } else if (itemname.toLowerCase().startsWith("[encryptedforinternal].", offset)) {
            // The internal marker uses the same flagged call as the [utf-8] server marker.
            return ParamCipher.encryptParamWithFlag(itemname.substring("[encryptedforinternal].".length() + offset), true);
        } else {
            return itemname;
        }
    }

}
