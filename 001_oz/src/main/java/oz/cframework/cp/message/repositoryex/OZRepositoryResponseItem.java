package oz.cframework.cp.message.repositoryex;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.BooleanArray;
import app.core.IntList;
import app.core.LongList;
import app.core.ObjectList;
import oz.cframework.cp.message.repository.OZItemInfo;

/**
 * The server's answer to an OZRepositoryRequestItem, read by its type as the server writes it:
 * new item IDs (1, 8192), the renamed item's ID (2), per item success (4, 8, 1024, 4096, 32768,
 * 131584, 132096) or one flag (16, 16384, 131072), existence (32), item info (64), the items of a
 * category (65536), item contents (128, 512, 2048) and item contents with their modified times
 * (256). Item contents come as length and bytes, zipped where the item's compress flag is set.
 */
public class OZRepositoryResponseItem extends OZRepositoryResponseExImpl {
	private String itemID = "";
	private ObjectList itemIDs = new ObjectList(String.class);
	private IntList errorCode = new IntList();
	private ObjectList errorMsg = new ObjectList(String.class);
	private boolean successable;
	private BooleanArray successables = new BooleanArray();
	private boolean exists;
	private OZItemInfo itemInfo;
	private ObjectList itemInfoList = new ObjectList(OZItemInfo.class);
	private BooleanArray compress = new BooleanArray();
	private BooleanArray objStreams = new BooleanArray();
	private BooleanArray replaces = new BooleanArray();
	private LongList modifiedTimes = new LongList();
	private boolean partialItem;
	private ObjectList localCacheKeys = new ObjectList(String.class);
	private IntList localCacheLengths = new IntList();
	private ObjectList itemStreams = new ObjectList(CJDataInputStream.class);
	/** The number of items whose modified times came back (GET_DIRECT_ITEMS). */
	public int nOKCount_GET_DIRECT_ITEMS;

	public OZRepositoryResponseItem() {
		setClassName(OZRepositoryExCPConst.OZ_RPEX_RESPONSE_ITEM);
	}

	public String getItemID() {
		return itemID;
	}

	public ObjectList getItemIDs() {
		return itemIDs;
	}

	public IntList getErrorCode() {
		return errorCode;
	}

	public ObjectList getErrorMsg() {
		return errorMsg;
	}

	public boolean isSuccessable() {
		return successable;
	}

	public BooleanArray isSuccessables() {
		return successables;
	}

	public boolean isExists() {
		return exists;
	}

	public OZItemInfo getItemInfoImpl() {
		return itemInfo;
	}

	public ObjectList getItemInfoList() {
		return itemInfoList;
	}

	public LongList getModifiedTimes() {
		return modifiedTimes;
	}

	public ObjectList getItemStreams() {
		return itemStreams;
	}

	public void read(CJDataInputStream in) throws IOException {
		super.read(in);
		setCPType(in.readInt());
		switch (getCPType()) {
		case 1:
		case 8192:
			readStrings(in, itemIDs);
			readInts(in, errorCode);
			readStrings(in, errorMsg);
			break;
		case 2:
			itemID = in.readString();
			break;
		case 4:
		case 8:
		case 1024:
		case 32768:
		case 131584:
		case 132096:
			readBooleans(in, successables);
			readInts(in, errorCode);
			readStrings(in, errorMsg);
			break;
		case 4096:
			readBooleans(in, successables);
			break;
		case 16:
		case 16384:
		case 131072:
			successable = in.readBoolean();
			break;
		case 32:
			exists = in.readBoolean();
			break;
		case 64:
			if (in.readBoolean()) {
				itemInfo = new OZItemInfo();
				itemInfo.read(in);
			}
			break;
		case 65536: {
			int n = readCount(in);
			for (int i = 0; i < n; i++) {
				OZItemInfo info = new OZItemInfo();
				info.read(in);
				itemInfoList.add(info);
			}
			break;
		}
		case 128:
		case 512:
		case 2048:
			readBooleans(in, compress);
			readBooleans(in, objStreams);
			readBooleans(in, replaces);
			readInts(in, errorCode);
			readStrings(in, errorMsg);
			readStreams(in);
			break;
		case 256:
			readStrings(in, itemIDs);
			int n = readCount(in);
			for (int i = 0; i < n; i++)
				modifiedTimes.add(in.readLong());
			nOKCount_GET_DIRECT_ITEMS = n;
			readBooleans(in, compress);
			readBooleans(in, objStreams);
			readInts(in, errorCode);
			readStrings(in, errorMsg);
			partialItem = in.readBoolean();
			if (partialItem) {
				readStrings(in, localCacheKeys);
				readInts(in, localCacheLengths);
			}
			readStreams(in);
			break;
		default:
			break;
		}
	}

	/** A partial item's rest is kept as sent: its start is in the client's cache. */
	private void readStreams(CJDataInputStream in) throws IOException {
		int n = readCount(in);
		for (int i = 0; i < n; i++) {
			boolean zipped = !partialItem && i < compress.size() && compress.get(i);
			itemStreams.add(readStream(in, zipped));
		}
	}

	private static int readCount(CJDataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			throw new IOException("Invalid array length: " + n);
		return n;
	}

	private static void readStrings(CJDataInputStream in, ObjectList out) throws IOException {
		int n = readCount(in);
		for (int i = 0; i < n; i++)
			out.add(in.readString());
	}

	private static void readInts(CJDataInputStream in, IntList out) throws IOException {
		int n = readCount(in);
		for (int i = 0; i < n; i++)
			out.add(in.readInt());
	}

	private static void readBooleans(CJDataInputStream in, BooleanArray out) throws IOException {
		int n = readCount(in);
		for (int i = 0; i < n; i++)
			out.add(in.readBoolean());
	}
}
