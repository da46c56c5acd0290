/*
 * Fetches, checks, creates and deletes repository items and categories, and reads server info,
 * over the broker inherited from OZAPIChannel. Each call is one round trip: connect, stamp the
 * user and access ID onto a request, send it, then block on receiveMessage for the matching
 * response. The item-fetch methods build parallel per-item lists of item IDs, cached modified
 * times, compress flags and object-stream flags, and hand them to getItemsEx. getItemsEx copies
 * the server's error codes, messages and refreshed times back into those lists. Item IDs always
 * come from checkCategoryName followed by makeNewItemID. IOExceptions are logged through
 * OZ.SEND_ERROR and rethrown as OZCPException.
 */
package oz.cframework.cp.client;

import common.io.CJDataInputStream;

import java.io.IOException;
import java.net.URLEncoder;

import app.core.BooleanArray;
import app.core.IntList;
import app.core.LongList;
import app.core.ObjectList;
import app.core.OZ;
import oz.cframework.cp.OZCPException;
import oz.cframework.cp.message.FrameworkRequestServerInfo;
import oz.cframework.cp.message.FrameworkResponseServerInfo;
import oz.cframework.cp.message.repository.OZItemInfo;
import oz.cframework.cp.message.repositoryex.OZRepositoryRequestCategory;
import oz.cframework.cp.message.repositoryex.OZRepositoryRequestItem;
import oz.cframework.cp.message.repositoryex.OZRepositoryResponseCategory;
import oz.cframework.cp.message.repositoryex.OZRepositoryResponseItem;
import oz.server.ServerInfo;
import app.core.BarcodeException;

/**
 * Has no state of its own; the constructors pass the URL, optional port, gid, uid and connect flag
 * straight to OZAPIChannel.
 */
public class OZFrameWorkAPI extends OZAPIChannel {
	public OZFrameWorkAPI() {
		super();
	}

	public OZFrameWorkAPI(String url, int port, String gid, String uid) {
		this(url, port, gid, uid, true);
	}

	public OZFrameWorkAPI(String url, int port, String gid, String uid,
			boolean bConnect) {
		super(url, port, gid, uid, bConnect);
	}

	public OZFrameWorkAPI(String url, String gid, String uid) {
		this(url, gid, uid, true);
	}

	public OZFrameWorkAPI(String url, String gid, String uid, boolean bConnect) {
		super(url, gid, uid, bConnect);
	}

	/**
	 * Sends a type-411 server info request and returns the version info carried by the reply.
	 */
	public ServerInfo getServerInfo() {
		FrameworkRequestServerInfo msg = new FrameworkRequestServerInfo();
		try {
			setUserInMessage(msg);
			connect();
			msg.setType(411);
			msg.setAccessID(GetAccessID());

			broker.sendMessage(msg);
			// The reply is cast to FrameworkResponseServerInfo, so a different reply type raises
			// ClassCastException, which the IOException handler below does not catch.
			return ((FrameworkResponseServerInfo) broker.receiveMessage())
					.getVersionInfo();

		} catch (IOException ex) {
			OZ.SEND_ERROR("IO Error occured getting DM Version from server "
					+ ex.getMessage());
			// Unlike the item calls, this wraps the failure with the fixed code 10902000 and only
			// the exception's message text.
			throw new OZCPException(10902000, ex.getMessage());
		}
	}

	/**
	 * Fetches several items in one request and throws BarcodeException on the first one the server
	 * rejects. iNames, cNames, modifiedTimes and compress are read by the same index, so each must
	 * hold at least iNames.length() entries. For example, cName "forms" and iName "a.ozr" give the
	 * ID "/forms/a.ozr".
	 */
	public ObjectList getDirectItems(int nStartIndex_GET_DIRECT_ITEMS,
			int nOKCount_GET_DIRECT_ITEMS, ObjectList iNames,
			IntList iErrorCodes, ObjectList cNames, LongList modifiedTimes,
			BooleanArray compress, String baselineDatetime) {
		int len = iNames.length();
		// Working copies are built so the request carries its own lists, and the caller's
		// modifiedTimes is only changed after the reply has been checked.
		ObjectList iIDs = new ObjectList(String.class, len);
		LongList mTimes = new LongList(len);
		BooleanArray zips = new BooleanArray(len);
		BooleanArray bobjs = new BooleanArray(len);
		for (int i = 0; i < len; i++) {
			String cID = checkCategoryName((String) cNames.get(i));
			iIDs.set(i, makeNewItemID(cID, (String) iNames.get(i)));
			mTimes.set(i, modifiedTimes.get(i));
			zips.set(i, compress.get(i));
			// Object-stream mode is off for every item here; the getOZDataInfo_stream methods turn
			// it on.
			bobjs.set(i, false);
		}
		IntList tmpErrorCodes = new IntList(len);
		ObjectList iErrorMsg = new ObjectList(String.class, len);
		// With null cache keys the request is not marked as a partial-item request.
		ObjectList objs = getItemsEx(nStartIndex_GET_DIRECT_ITEMS,
				nOKCount_GET_DIRECT_ITEMS, iIDs, mTimes, zips, bobjs,
				tmpErrorCodes, iErrorMsg, null, baselineDatetime);
		// Only the first nOKCount_GET_DIRECT_ITEMS results are checked, and the first non-empty
		// error message throws before later times are copied. Refreshed times are written over
		// the existing entries of modifiedTimes.
		for (int i = 0; i < nOKCount_GET_DIRECT_ITEMS; i++) {
			if (iErrorMsg.get(i) != null && ((String) iErrorMsg.get(i)).length() > 0)
			{
				throw new BarcodeException((String)iErrorMsg.elementAt(i), 
						tmpErrorCodes.elementAt(i));
			}
			modifiedTimes.set(i, mTimes.get(i));
		}

		return objs;
	}

	/**
	 * Shortcut with no local cache keys and an empty baseline datetime.
	 */
	private ObjectList getItemsEx(int nStartIndex_GET_DIRECT_ITEMS,
			int nOKCount_GET_DIRECT_ITEMS, ObjectList iIDs,
			LongList modifiedTimes, BooleanArray compress,
			BooleanArray objStreams, IntList iErrorCodes, ObjectList iErrorMsgs) {
		return getItemsEx(nStartIndex_GET_DIRECT_ITEMS,
				nOKCount_GET_DIRECT_ITEMS, iIDs, modifiedTimes, compress,
				objStreams, iErrorCodes, iErrorMsgs, null, "");
	}

	/**
	 * Single path for all item fetches. CP type 256 selects the fetch. The reply's error codes and
	 * messages are appended to the caller's lists, and its modified times are written into
	 * modifiedTimes starting at nStartIndex_GET_DIRECT_ITEMS. The return value is the reply's item
	 * stream list, in request order.
	 */
	private ObjectList getItemsEx(int nStartIndex_GET_DIRECT_ITEMS,
			int nOKCount_GET_DIRECT_ITEMS, ObjectList iIDs,
			LongList modifiedTimes, BooleanArray compress,
			BooleanArray objStreams, IntList iErrorCodes, ObjectList iErrorMsgs,
			ObjectList localCacheKeys, String baselineDatetime) {
		OZRepositoryRequestItem msg = new OZRepositoryRequestItem();
		OZRepositoryResponseItem resMsg = null;
		try {
			connect();
			setUserInMessage(msg);

			msg.setCPType(256);
			msg.setiIDs(iIDs);
			msg.setModifiedTimes(modifiedTimes);
			msg.setCompress(compress);
			msg.setObjStreams(objStreams);
			msg.setAccessID(GetAccessID());
			// Sending cache keys also sets the partial-item flag, so the two are always sent
			// together.
			if (localCacheKeys != null) {
				msg.setIsPartialItem(true);
				msg.setLoaclCacheKeys(localCacheKeys);
			}

			// 가져오고자 하는 아이템 정보의 범위를 파라매터로 설정한다.
			msg.nStartIndex_GET_DIRECT_ITEMS = nStartIndex_GET_DIRECT_ITEMS;
			msg.setBaselineDatetime(baselineDatetime);

			broker.sendMessage(msg);
			resMsg = (OZRepositoryResponseItem) broker.receiveMessage();

			// addAll appends rather than writing by index, so callers pass fresh lists and read
			// them from index 0.
			iErrorCodes.addAll(resMsg.getErrorCode());
			iErrorMsgs.addAll(resMsg.getErrorMsg());

			LongList mTimes = resMsg.getModifiedTimes();
			// The copy count is the larger of the requested count and the count the server
			// reports, so a larger server count widens the copy below.
			if (resMsg.nOKCount_GET_DIRECT_ITEMS > nOKCount_GET_DIRECT_ITEMS)
				nOKCount_GET_DIRECT_ITEMS = resMsg.nOKCount_GET_DIRECT_ITEMS;

			// Reply time i lands at position start + i; with start 0 and count 2, reply times 0
			// and 1 replace modifiedTimes entries 0 and 1.
			for (int i = 0; i < nOKCount_GET_DIRECT_ITEMS; i++) {
				modifiedTimes.set(
						nStartIndex_GET_DIRECT_ITEMS + i, mTimes.get(i));
			}
		} catch (Throwable ex) {
			OZ.SEND_ERROR("Error occured during get Items " + ex);
			throw new OZCPException(ex);
		}

		// resMsg is set here because every path through the catch block throws.
		return resMsg.getItemStreams();
	}

	/**
	 * Single-item fetch with compression on and an empty baseline datetime.
	 */
	public CJDataInputStream getDirectItem(String iName,
				int nStartIndex_GET_DIRECT_ITEMS, String cName,
				LongList modifiedTimes) {
		return getDirectItem(iName, nStartIndex_GET_DIRECT_ITEMS, cName,
				modifiedTimes, true, "");
	}

	/**
	 * Fetches one item, using modifiedTimes entry 0 as the cached time. It throws BarcodeException
	 * if the server returns a non-empty message, and otherwise overwrites entry 0 with the
	 * server's time.
	 */
	public CJDataInputStream getDirectItem(String iName,
			int nStartIndex_GET_DIRECT_ITEMS, String cName,
			LongList modifiedTimes, boolean compress, String baselineDatetime) {
		int len = 1;
		IntList tmpErrorCodes = new IntList(len);
		ObjectList iErrorMsg = new ObjectList(String.class, len);
		int nOKCount_GET_DIRECT_ITEMS = 1;
		LongList mTimes = new LongList(len, modifiedTimes.get(0));
		ObjectList iIDs = new ObjectList(String.class, len,
				makeNewItemID(checkCategoryName(cName), iName));

		CJDataInputStream st = (CJDataInputStream) (getItemsEx(
				0, nOKCount_GET_DIRECT_ITEMS, iIDs,
				mTimes, new BooleanArray(len, compress), new BooleanArray(len,
						false), tmpErrorCodes, iErrorMsg, null, baselineDatetime)
				.get(0));
		if (iErrorMsg.get(0) != null && ((String) iErrorMsg.get(0)).length() > 0)
			throw new BarcodeException((String)iErrorMsg.elementAt(0),
					tmpErrorCodes.elementAt(0));
		// The caller's time is updated only after the error check has passed.
		modifiedTimes.set(0, mTimes.get(0));

		return st;
	}

	/**
	 * Same single-item fetch as getDirectItem, but the reply's error message and code are not
	 * examined before the stream and time are taken.
	 */
	public CJDataInputStream getDirectItem2(String iName, 
			int nStartIndex_GET_DIRECT_ITEMS, String cName, LongList modifiedTimes,
			boolean compress, String baselineDatetime) {

		String localCacheKey = makeLocalCacheKey(checkCategoryName(cName), 
				iName, false);

		int len = 1;
		IntList tmpErrorCodes = new IntList(len);
		ObjectList iErrorMsg = new ObjectList(String.class, len);
		int nOKCount_GET_DIRECT_ITEMS = 1;
		LongList mTimes = new LongList(len, modifiedTimes.get(0));
		ObjectList iIDs = new ObjectList(String.class, 1,
				makeNewItemID(checkCategoryName(cName), iName));

		CJDataInputStream st = (CJDataInputStream) getItemsEx(
				0, nOKCount_GET_DIRECT_ITEMS, iIDs,
				mTimes, new BooleanArray(1, compress), new BooleanArray(1, false), 
				tmpErrorCodes, iErrorMsg, null, baselineDatetime).get(0);

		modifiedTimes.set(0, mTimes.get(0));

		return st;
	}

	/**
	 * Overload with an empty baseline datetime.
	 */
	public ObjectList getDirectItems2(ObjectList iNames, 
                                 IntList iErrorCodes, 
                                 ObjectList cNames, 
                                 LongList modifiedTimes, 
                                 BooleanArray compress) {
		return getDirectItems2(iNames, iErrorCodes, 
                                 cNames, 
                                 modifiedTimes, 
                                 compress, "");
	}

	/**
	 * Batch fetch that sends one local cache key per item, which marks the request as a
	 * partial-item request. It throws BarcodeException on the first non-null message, even an
	 * empty one, and then stops updating modifiedTimes.
	 */
	public ObjectList getDirectItems2(ObjectList iNames, 
                                IntList iErrorCodes, 
                                ObjectList cNames, 
                                LongList modifiedTimes, 
                                BooleanArray compress, 
                                String baselineDatetime) {

		int nOKCount_GET_DIRECT_ITEMS = iNames.length();
		ObjectList cID = new ObjectList(String.class, nOKCount_GET_DIRECT_ITEMS);
		ObjectList localCacheKeys = new ObjectList(String.class, 
				nOKCount_GET_DIRECT_ITEMS);
		for (int i = 0; i < nOKCount_GET_DIRECT_ITEMS; i++) {

			String _cName = checkCategoryName((String) cNames.get(i));
			cID.set(i, _cName);
			// The false flag ends the key with "&0", which tells these keys apart from the "&1"
			// keys built by getOZDataInfo_streams2.
			localCacheKeys.set(i, makeLocalCacheKey(_cName, (String) iNames.get(i), false));
		}

		int len = iNames.length();
		ObjectList iIDs = new ObjectList(String.class, len);
		LongList mTimes = new LongList(len);
		BooleanArray zips = new BooleanArray(len);
		BooleanArray bobjs = new BooleanArray(len);
		for (int i = 0; i < len; i++) {
			iIDs.set(i, makeNewItemID(checkCategoryName((String) cNames.get(i)), 
				(String) iNames.get(i)));
			mTimes.set(i, modifiedTimes.get(i));
			zips.set(i, compress.get(i));
			bobjs.set(i, false);
		}
		IntList tmpErrorCodes = new IntList(len);
		ObjectList iErrorMsg = new ObjectList(String.class, len);
		int nStartIndex_GET_DIRECT_ITEMS = 0;
		ObjectList objs = getItemsEx(nStartIndex_GET_DIRECT_ITEMS, 
				nOKCount_GET_DIRECT_ITEMS, iIDs, mTimes, 
				zips, bobjs, tmpErrorCodes, iErrorMsg, 
				localCacheKeys, baselineDatetime);
		for (int i = 0; i < nOKCount_GET_DIRECT_ITEMS; i++) {
			if (iErrorMsg.get(i) != null)
				throw new BarcodeException((String) iErrorMsg.elementAt(i),
						tmpErrorCodes.elementAt(i));
			modifiedTimes.set(i, mTimes.get(i));
		}

		return objs;
	}

	/**
	 * Overload with an empty baseline datetime.
	 */
	public CJDataInputStream getOZDataInfo_stream(String iName, int idx,
			String cName, LongList modifiedTimes) {
		return getOZDataInfo_stream(iName, idx, cName, modifiedTimes, "");
	}

	/**
	 * Fetches one item with both compression and object-stream mode on and no cache key. Errors in
	 * the reply are not checked; modifiedTimes entry 0 is always replaced with the returned time.
	 */
	public CJDataInputStream getOZDataInfo_stream(String iName, int idx,
			String cName, LongList modifiedTimes, String baselineDatetime) {
		int len = 1;
		IntList tmpErrorCodes = new IntList(len);
		ObjectList iErrorMsg = new ObjectList(String.class, len);
		int nStartIndex_GET_DIRECT_ITEMS = 0;
		int nOKCount_GET_DIRECT_ITEMS = 1;
		LongList mTimes = new LongList(len, modifiedTimes.get(0));
		ObjectList iIDs = new ObjectList(String.class, 1,
				makeNewItemID(checkCategoryName(cName), iName));

		CJDataInputStream st = (CJDataInputStream) getItemsEx(
				nStartIndex_GET_DIRECT_ITEMS, nOKCount_GET_DIRECT_ITEMS, iIDs,
				mTimes, new BooleanArray(1, true), new BooleanArray(1, true),
				tmpErrorCodes, iErrorMsg, null, baselineDatetime).get(0);

		modifiedTimes.set(0, mTimes.get(0));

		return st;
	}

	/**
	 * Like getOZDataInfo_stream, but it also sends one partial-item cache key ("&1"), which marks
	 * the request as partial.
	 */
	public CJDataInputStream getOZDataInfo_stream2(String iName,
			int idx, String cName, LongList modifiedTimes,
			String baselineDatetime) {

		String localCacheKey = makeLocalCacheKey(checkCategoryName(cName), 
				iName, true);

		int len = 1;
		IntList tmpErrorCodes = new IntList(len);
		ObjectList iErrorMsg = new ObjectList(String.class, len);
		int nStartIndex_GET_DIRECT_ITEMS = 0;
		int nOKCount_GET_DIRECT_ITEMS = 1;
		LongList mTimes = new LongList(len, modifiedTimes.get(0));
		ObjectList iIDs = new ObjectList(String.class, 1,
				makeNewItemID(checkCategoryName(cName), iName));

		CJDataInputStream st = (CJDataInputStream) getItemsEx(
				nStartIndex_GET_DIRECT_ITEMS, nOKCount_GET_DIRECT_ITEMS, iIDs,
				mTimes, new BooleanArray(1, true), new BooleanArray(1, true),
				tmpErrorCodes, iErrorMsg, new ObjectList(String.class, 1, 
						localCacheKey), baselineDatetime).get(0);

		modifiedTimes.set(0, mTimes.get(0));

		return st;
	}

	/**
	 * Overload with an empty baseline datetime.
	 */
	public ObjectList getOZDataInfo_streams(ObjectList iNames, IntList iErrorCodes,
			ObjectList cNames, LongList modifiedTimes) {
		return getOZDataInfo_streams(iNames, iErrorCodes, cNames, modifiedTimes, "");
	}

	/**
	 * Batch form of getOZDataInfo_stream. Failures are only logged, never thrown, so every entry
	 * of modifiedTimes is refreshed and the caller gets the full stream list.
	 */
	public ObjectList getOZDataInfo_streams(ObjectList iNames, IntList iErrorCodes,
			ObjectList cNames, LongList modifiedTimes, String baselineDatetime) {

		int nOKCount_GET_DIRECT_ITEMS = iNames.length();
		ObjectList iIDs = new ObjectList(String.class, nOKCount_GET_DIRECT_ITEMS);
		LongList mTimes = new LongList(nOKCount_GET_DIRECT_ITEMS);
		BooleanArray compress = new BooleanArray(nOKCount_GET_DIRECT_ITEMS);
		BooleanArray objStreams = new BooleanArray(nOKCount_GET_DIRECT_ITEMS);
		for (int i = 0; i < nOKCount_GET_DIRECT_ITEMS; i++) {
			String _cName = checkCategoryName((String) cNames.get(i));
			iIDs.set(i, makeNewItemID(_cName, (String) iNames.get(i)));
			mTimes.set(i, modifiedTimes.get(i));
			compress.set(i, true);
			objStreams.set(i, true);
		}

		IntList tmpErrorCodes = new IntList(nOKCount_GET_DIRECT_ITEMS);
		ObjectList iErrorMsg = new ObjectList(String.class, nOKCount_GET_DIRECT_ITEMS);
		int nStartIndex_GET_DIRECT_ITEMS = 0;
		ObjectList objs = getItemsEx(nStartIndex_GET_DIRECT_ITEMS, nOKCount_GET_DIRECT_ITEMS, 
				iIDs, mTimes, compress, objStreams, tmpErrorCodes, iErrorMsg, 
				null, baselineDatetime);
		for (int i = 0; i < nOKCount_GET_DIRECT_ITEMS; i++) {
			// An entry is logged only when its error code is non-zero; a message with code 0 is
			// ignored.
			if (iErrorMsg != null && tmpErrorCodes.get(i) != 0) 
				OZ.SEND_ERROR("[" + tmpErrorCodes.get(i) + "]" + (String) iErrorMsg.get(i));

			modifiedTimes.set(i, mTimes.get(i));
		}

		return objs;
	}

	public ObjectList getOZDataInfo_streams2(ObjectList iNames, 
                                           IntList iErrorCodes,
                                           ObjectList cNames, 
                                           LongList modifiedTimes) {

		return getOZDataInfo_streams2(iNames, iErrorCodes, 
                                cNames, 
                                modifiedTimes, "");
	}

	/**
	 * Batch form of getOZDataInfo_stream2: each item gets a partial-item cache key, and errors
	 * with a non-null message and a non-zero code are logged rather than thrown.
	 */
	public ObjectList getOZDataInfo_streams2(ObjectList iNames, IntList iErrorCodes,
			ObjectList cNames, LongList modifiedTimes, String baselineDatetime) {


		int nOKCount_GET_DIRECT_ITEMS = iNames.length();
		ObjectList cID = new ObjectList(String.class, nOKCount_GET_DIRECT_ITEMS);
		ObjectList localCacheKeys = new ObjectList(String.class, nOKCount_GET_DIRECT_ITEMS);
		for (int i = 0; i < nOKCount_GET_DIRECT_ITEMS; i++) {

			String _cName = checkCategoryName((String) cNames.get(i));
			cID.set(i, _cName);
			localCacheKeys.set(i, makeLocalCacheKey(_cName, (String) iNames.get(i), true));
		}

		int len = iNames.length();
		ObjectList iIDs = new ObjectList(String.class, len);
		LongList mTimes = new LongList(len);
		BooleanArray compress = new BooleanArray(len);
		BooleanArray objStreams = new BooleanArray(len);
		for (int i = 0; i < len; i++) {
			String _cName = checkCategoryName((String) cNames.get(i));
			iIDs.set(i, makeNewItemID(_cName, (String) iNames.get(i)));
			mTimes.set(i, modifiedTimes.get(i));
			compress.set(i, true);
			objStreams.set(i, true);
		}
		IntList tmpErrorCodes = new IntList(len);
		ObjectList iErrorMsg = new ObjectList(String.class, len);
		int nStartIndex_GET_DIRECT_ITEMS = 0;
		ObjectList objs = getItemsEx(nStartIndex_GET_DIRECT_ITEMS, 
				nOKCount_GET_DIRECT_ITEMS, iIDs, mTimes, compress, 
				objStreams, tmpErrorCodes, iErrorMsg, localCacheKeys, 
				baselineDatetime);
		for (int i = 0; i < len; i++) {
			if (iErrorMsg.get(i) != null && tmpErrorCodes.get(i) != 0) {
				OZ.SEND_ERROR("[" + tmpErrorCodes.get(i) + "]"
						+ (String) iErrorMsg.get(i));
			}
			modifiedTimes.set(i, mTimes.get(i));
		}

		return objs;
	}

	/**
	 * Asks the server whether the normalized item ID exists, using a CP type 32 request.
	 */
	public boolean hasItemInRepository(String iName, int idx,
			String cName) {
		return hasTheItemEx(makeNewItemID(checkCategoryName(cName), iName));
	}

	private boolean hasTheItemEx(String iID) {
		OZRepositoryRequestItem msg = new OZRepositoryRequestItem();
		try {
			connect();
			setUserInMessage(msg);

			msg.setCPType(32);
			msg.setiID(iID);
			msg.setAccessID(GetAccessID());

			broker.sendMessage(msg);
			return ((OZRepositoryResponseItem) broker.receiveMessage())
					.isExists();

		} catch (IOException ex) {
			OZ.SEND_ERROR("Error occured during get Items " + ex);
			throw new OZCPException(ex);
		}
	}

	/**
	 * Uses a CP type 64 item info request and returns the ID from the item info in the reply.
	 */
	public String getItemId(String iName, int idx, String cName) {
		// cName is normalized with checkCategoryName, so the ID matches the one
		// hasItemInRepository builds for the same item.
		return getItemInfoEx(makeNewItemID(checkCategoryName(cName), iName)).GetItemID();
	}

	/**
	 * Sends a CP type 64 request for one item ID and returns the item info carried by the reply.
	 */
	public OZItemInfo getItemInfoEx(String iID) {
		OZRepositoryRequestItem msg = new OZRepositoryRequestItem();
		try {
			connect();
			setUserInMessage(msg);

			msg.setCPType(64);
			msg.setiID(iID);
			msg.setAccessID(GetAccessID());

			broker.sendMessage(msg);

			return ((OZRepositoryResponseItem) broker.receiveMessage())
					.getItemInfoImpl();
		} catch (IOException ex) {
			OZ.SEND_ERROR("Error occured during get Items " + ex);
			throw new OZCPException(ex);
		}

	}

	/**
	 * Deletes one item in a CP type 4 request with the destroy flag set. fileName is sent as the
	 * item ID exactly as given, with no category normalization. Errors are logged, not thrown.
	 */
	public void deleteItem(String fileName) {
		int len = 1;
		IntList iErrorCodes = new IntList(len);
		ObjectList iErrorMsgs = new ObjectList(String.class, len);

		deleteItemEx(new ObjectList(String.class, 1, fileName), new BooleanArray(
				1, true), "", iErrorCodes, iErrorMsgs);
		if (iErrorMsgs.get(0) != null && iErrorCodes.get(0) != 0) {
			OZ.SEND_ERROR("[" + iErrorCodes.get(0) + "]"
					+ (String) iErrorMsgs.get(0));
		}

		return;
	}

	/**
	 * Paths serve as category IDs directly, so the path is returned unchanged.
	 */
	public String getCategoryId(String path) {
		return path;
	}

	public String createCategory(String path) {
		return createCategory(path, "/");
	}

	/**
	 * The root "/" is returned at once without a request. Any other path is created under
	 * parentPath through a CP type 2 request, and the first category ID in the reply is returned.
	 */
	public String createCategory(String path, String parentPath) {
		if (path.equals("/"))
			return "/";

		int len = 1;
		IntList iErrorCodes = new IntList(len);
		ObjectList iErrorMsgs = new ObjectList(String.class, len);

		return (String) createCategoryEx(new ObjectList(String.class, 1, path),
				new ObjectList(String.class, 1, parentPath), "", iErrorCodes,
				iErrorMsgs).get(0);
	}

	/**
	 * Uploads one stream as a new item through a CP type 1 request. parentPath is sent as the
	 * category ID, alias as the description, and compression is on. Errors are logged, and the
	 * first returned item ID is handed back.
	 */
	public String createItem(String fileName, int idx, String alias,
			String parentPath, String comment, CJDataInputStream st, int nType) {
		int len = 1;
		IntList iErrorCodes = new IntList(len);
		ObjectList iErrorMsgs = new ObjectList(String.class, len);

		ObjectList itemIDs = createItemEx(new ObjectList(String.class,
				1, fileName), new ObjectList(String.class, 1, alias),
				new ObjectList(String.class, 1, parentPath), new BooleanArray(1,
						true), new ObjectList(CJDataInputStream.class, 1, st),
				comment, iErrorCodes, iErrorMsgs);

		if (iErrorMsgs.get(0) != null && iErrorCodes.get(0) != 0) {
			OZ.SEND_ERROR("[" + iErrorCodes.get(0) + "]"
					+ (String) iErrorMsgs.get(0));
		}

		return (String) itemIDs.get(0);
	}

	private ObjectList createItemEx(ObjectList iNames, ObjectList iDescs,
			ObjectList cIDs, BooleanArray bZips, ObjectList istreams,
			String iComment, IntList iErrorCodes, ObjectList iErrorMsgs) {

		OZRepositoryRequestItem msg = new OZRepositoryRequestItem();
		OZRepositoryResponseItem resMsg = null;
		try {
			connect();
			setUserInMessage(msg);

			msg.setCPType(1);
			msg.setiNames(iNames);
			msg.setiDescs(iDescs);
			msg.setcIDs(cIDs);
			msg.setCompress(bZips);

			msg.setiComment(iComment);
			msg.setItemStreams(istreams);
			msg.setAccessID(GetAccessID());

			broker.sendMessage(msg);
			resMsg = (OZRepositoryResponseItem) broker.receiveMessage();
			iErrorCodes.addAll(resMsg.getErrorCode());
			iErrorMsgs.addAll(resMsg.getErrorMsg());
		} catch (IOException ex) {
			OZ.SEND_ERROR("Error occured during get Items " + ex);
			throw new OZCPException(ex);
		}

		return resMsg.getItemIDs();
	}

	private ObjectList createCategoryEx(ObjectList cNames, ObjectList pcIDs,
			String cComment, IntList iErrorCodes, ObjectList iErrorMsgs) {
		OZRepositoryRequestCategory msg = new OZRepositoryRequestCategory();
		OZRepositoryResponseCategory resMsg = null;
		try {
			connect();
			setUserInMessage(msg);

			msg.setCPType(2);
			msg.setcNames(cNames);
			msg.setpcIDs(pcIDs);

			msg.setcComment(cComment);
			msg.setAccessID(GetAccessID());

			broker.sendMessage(msg);
			resMsg = (OZRepositoryResponseCategory) broker.receiveMessage();
			resMsg.getErrorCode();
			resMsg.getErrorMsg();
		} catch (IOException ex) {
			OZ.SEND_ERROR("Error occured during get Items " + ex);
			throw new OZCPException(ex);
		}

		return resMsg.getcIDs();
	}

	private BooleanArray deleteItemEx(ObjectList iIDs, BooleanArray destorys,
			String iComment, IntList iErrorCodes, ObjectList iErrorMsgs) {
		OZRepositoryRequestItem msg = new OZRepositoryRequestItem();
		OZRepositoryResponseItem resMsg = null;
		try {
			connect();
			setUserInMessage(msg);

			msg.setCPType(4);
			msg.setiIDs(iIDs);
			msg.setDestorys(destorys);
			msg.setiComment(iComment);
			msg.setAccessID(GetAccessID());

			broker.sendMessage(msg);
			resMsg = (OZRepositoryResponseItem) broker.receiveMessage();

			iErrorCodes.addAll(resMsg.getErrorCode());
			iErrorMsgs.addAll(resMsg.getErrorMsg());
		} catch (IOException ex) {
			OZ.SEND_ERROR("Error occured during ACCESS_DELETE_ITEM " + ex);
			throw new OZCPException(ex);
		}

		return resMsg.isSuccessables();
	}

	/**
	 * Joins a category ID and an item name, adding no extra slash after the root. For example, "/"
	 * plus "a" gives "/a", and "/forms" plus "a" gives "/forms/a".
	 */
	public static String makeNewItemID(String cID, String iID) {
		if ( cID.equals("/"))	
			return cID + iID;
		
		return cID + "/" + iID;
	}

	/**
	 * Normalizes a category name to start with "/". For example, null or "" becomes "/", and
	 * "forms" becomes "/forms". "/forms" is unchanged, and a one-character name such as "x" is
	 * also returned as is.
	 */
	public static String checkCategoryName(String cp) {
		if (cp == null || "".equals(cp))
			return "/";

		if (!(cp.length() <= 1 || cp.startsWith("/")))
			return "/" + cp;

		return cp;
	}

	/**
	 * Builds a local cache key as "ozcache" + m_url + "/" + m_ip + ":" + the port padded to four
	 * digits + "@" + normalized category + "/" + iName + "&" + 1 or 0, then URL-encodes it. For
	 * example, port 80 is written as "0080". The one-argument URLEncoder.encode uses the platform
	 * default encoding.
	 */
	public String makeLocalCacheKey(String cName, 
                                  String iName, 
                                  boolean isPartialItem) {

		String localCacheKey = "";

			localCacheKey = URLEncoder.encode(
					String.format("ozcache%s/%s:%04d@%s/%s&%d", m_url, m_ip, 
                        m_port, checkCategoryName(cName), iName, 
                        isPartialItem ? 1 : 0));

		return localCacheKey;
	}
}
/* vim: set expandtab: */
