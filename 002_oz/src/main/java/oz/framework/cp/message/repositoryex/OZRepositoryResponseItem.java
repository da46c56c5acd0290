package oz.framework.cp.message.repositoryex;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.ZipUtils;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.util.StreamUtils;

/**
 * <p>Summary: the answer to an OZRepositoryRequestItem</P>
 * <p/> Description:
 *
 * <DL><DT>By the request's type: the new item IDs (1, 8192), the renamed item's ID (2), per item
 * whether it succeeded (4, 8, 1024, 4096, 32768, 131584, 132096) or one flag (16, 16384, 131072),
 * whether the item exists (32), an item's info (64), the items' contents (128, 256, 512, 2048) or
 * the items of a category (65536); per item error codes and messages where the request names
 * several items.
 * <DT>An item's content is written as its length and its bytes, zipped (one entry) where its
 * compress flag is set; for a partial request (256) only the bytes after the client's cached
 * length are sent.
 * </DL>
 */
public class OZRepositoryResponseItem extends OZCPResponseAbstract {

    private String itemID = "";
    private String[] itemIDs;
    private int[] errorCode;
    private String[] errorMsg;
    private boolean successable;
    private boolean[] successables;
    private boolean exists;
    private OZItemInfoImpl itemInfo;
    private OZItemInfoListImpl itemInfoList;
    private InputStream[] itemStreams;
    private boolean[] compress;
    private boolean[] objStreams;
    private boolean[] replaces;
    private long[] modifiedTimes;
    private boolean partialItem;
    private String[] strLoaclCacheKeys;
    private int[] nLoaclCacheLengths;

    public OZRepositoryResponseItem() {
        super();
        setClassName("oz.framework.cp.message.repositoryex.OZRepositoryResponseItem");
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemIDs(String[] itemIDs) {
        this.itemIDs = itemIDs;
    }

    public String[] getItemIDs() {
        return itemIDs;
    }

    public void setErrorCode(int[] errorCode) {
        this.errorCode = errorCode;
    }

    public int[] getErrorCode() {
        return errorCode;
    }

    public void setErrorMsg(String[] errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String[] getErrorMsg() {
        return errorMsg;
    }

    public void setSuccessable(boolean successable) {
        this.successable = successable;
    }

    public boolean isSuccessable() {
        return successable;
    }

    public void setSuccessables(boolean[] successables) {
        this.successables = successables;
    }

    public boolean[] isSuccessables() {
        return successables;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public boolean isExists() {
        return exists;
    }

    public void setItemInfoImpl(OZItemInfoImpl itemInfo) {
        this.itemInfo = itemInfo;
    }

    public OZItemInfoImpl getItemInfoImpl() {
        return itemInfo;
    }

    public void setItemInfoList(OZItemInfoListImpl itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public OZItemInfoListImpl getItemInfoList() {
        return itemInfoList;
    }

    public void setItemStreams(InputStream[] itemStreams) {
        this.itemStreams = itemStreams;
    }

    public InputStream[] getItemStreams() {
        return itemStreams;
    }

    public void setCompress(boolean[] compress) {
        this.compress = compress;
    }

    public void setObjStreams(boolean[] objStreams) {
        this.objStreams = objStreams;
    }

    public void setIsReplaces(boolean[] replaces) {
        this.replaces = replaces;
    }

    public void setModifiedTimes(long[] modifiedTimes) {
        this.modifiedTimes = modifiedTimes;
    }

    public long[] getModifiedTimes() {
        return modifiedTimes;
    }

    public void setIsPartialItem(boolean partialItem) {
        this.partialItem = partialItem;
    }

    public boolean getIsPartialItem() {
        return partialItem;
    }

    public void setLoaclCacheKeys(String[] keys) {
        this.strLoaclCacheKeys = keys;
    }

    public void setLoaclCacheLengths(int[] lengths) {
        this.nLoaclCacheLengths = lengths;
    }

    @Override
    public void read(OZDataInputStream in) throws IOException {
        super.read(in);
        setType(in.readInt());
        switch (type) {
        case 1:
        case 8192:
            itemIDs = readStrings(in);
            errorCode = readInts(in);
            errorMsg = readStrings(in);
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
            successables = readBooleans(in);
            errorCode = readInts(in);
            errorMsg = readStrings(in);
            break;
        case 4096:
            successables = readBooleans(in);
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
            itemInfo = in.readBoolean() ? readItemInfo(in) : null;
            break;
        case 65536: {
            itemInfoList = new OZItemInfoListImpl();
            int n = in.readInt();
            for (int i = 0; i < n; i++)
                itemInfoList.addItemInfo(readItemInfo(in));
            break;
        }
        case 128:
        case 512:
        case 2048:
            compress = readBooleans(in);
            objStreams = readBooleans(in);
            replaces = readBooleans(in);
            errorCode = readInts(in);
            errorMsg = readStrings(in);
            itemStreams = readStreams(in);
            break;
        case 256:
            itemIDs = readStrings(in);
            modifiedTimes = readLongs(in);
            compress = readBooleans(in);
            objStreams = readBooleans(in);
            errorCode = readInts(in);
            errorMsg = readStrings(in);
            partialItem = in.readBoolean();
            if (partialItem) {
                strLoaclCacheKeys = readStrings(in);
                nLoaclCacheLengths = readInts(in);
            }
            itemStreams = readStreams(in);
            break;
        default:
            break;
        }
    }

    @Override
    public void write(OZDataOutputStream out) throws IOException {
        out.writeString(getClassName());
        super.write(out);
        out.writeInt(getType());
        switch (type) {
        case 1:
        case 8192:
            writeStrings(out, itemIDs);
            writeInts(out, errorCode);
            writeStrings(out, errorMsg);
            break;
        case 2:
            out.writeString(str(itemID));
            break;
        case 4:
        case 8:
        case 1024:
        case 32768:
        case 131584:
        case 132096:
            writeBooleans(out, successables);
            writeInts(out, errorCode);
            writeStrings(out, errorMsg);
            break;
        case 4096:
            writeBooleans(out, successables);
            break;
        case 16:
        case 16384:
        case 131072:
            out.writeBoolean(successable);
            break;
        case 32:
            out.writeBoolean(exists);
            break;
        case 64:
            out.writeBoolean(itemInfo != null);
            if (itemInfo != null)
                writeItemInfo(out, itemInfo);
            break;
        case 65536: {
            int n = itemInfoList == null ? 0 : itemInfoList.getSize();
            out.writeInt(n);
            for (int i = 0; i < n; i++)
                writeItemInfo(out, new OZItemInfoImpl(itemInfoList.getItemInfo(i)));
            break;
        }
        case 128:
        case 512:
        case 2048:
            writeBooleans(out, compress);
            writeBooleans(out, objStreams);
            writeBooleans(out, replaces);
            writeInts(out, errorCode);
            writeStrings(out, errorMsg);
            writeStreams(out, null);
            break;
        case 256:
            writeStrings(out, itemIDs);
            writeLongs(out, modifiedTimes);
            writeBooleans(out, compress);
            writeBooleans(out, objStreams);
            writeInts(out, errorCode);
            writeStrings(out, errorMsg);
            out.writeBoolean(partialItem);
            if (partialItem) {
                writeStrings(out, strLoaclCacheKeys);
                writeInts(out, nLoaclCacheLengths);
            }
            writeStreams(out, partialItem ? nLoaclCacheLengths : null);
            break;
        default:
            break;
        }
        out.flush();
    }

    /**
     * Each stream as its length and bytes, from the client's cached length on where offsets are
     * given; zipped first where its compress flag is set.
     */
    private void writeStreams(OZDataOutputStream out, int[] offsets) throws IOException {
        int n = itemStreams == null ? 0 : itemStreams.length;
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            InputStream is = itemStreams[i];
            if (is != null && compress != null && i < compress.length && compress[i]) {
                try {
                    is = ZipUtils.compressStream(is, "");
                } catch (OZRepositoryException e) {
                    throw new IOException(e.getMessage());
                }
            }
            writeStream(out, is, offsets == null || i >= offsets.length ? 0 : offsets[i]);
        }
    }

    /**
     * The streams as written; a partial item's rest is kept as sent, since its start is in the
     * client's cache.
     */
    private InputStream[] readStreams(OZDataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0)
            throw new IOException("Invalid item count: " + n);
        InputStream[] streams = new InputStream[n];
        for (int i = 0; i < n; i++) {
            if (partialItem)
                streams[i] = StreamUtils.readItemBytes(in);
            else
                streams[i] = StreamUtils.readZippableItem(in, compress != null && i < compress.length && compress[i]);
        }
        return streams;
    }

    private static void writeItemInfo(OZDataOutputStream out, OZItemInfoImpl info) throws IOException {
        out.writeString(str(info.getItemID()));
        out.writeString(str(info.getItemName()));
        out.writeString(str(info.getCategoryID()));
        out.writeString(str(info.getCategoryName()));
        out.writeString(str(info.getParentCategoryID()));
        out.writeString(str(info.getParentCategoryName()));
        out.writeLong(info.getUpdateTime());
        out.writeString(str(info.getDesc()));
        out.writeString(str(info.getComment()));
        out.writeString(str(info.getCreateUserID()));
        out.writeString(str(info.getCreateUserName()));
        out.writeString(str(info.getCheckOutUser()));
        out.writeString(str(info.getCheckOutLocalPath()));
        out.writeBoolean(info.isCheckOut());
        out.writeBoolean(info.isDeletable());
        out.writeInt(info.getPerm());
        out.writeLong(info.getSize());
        out.writeInt(info.getVersion());
        out.writeInt(info.getItemType());
    }

    private static OZItemInfoImpl readItemInfo(OZDataInputStream in) throws IOException {
        OZItemInfoImpl info = new OZItemInfoImpl();
        info.setItemID(in.readString());
        info.setItemName(in.readString());
        info.setCategoryID(in.readString());
        info.setCategoryName(in.readString());
        info.setParentCategoryID(in.readString());
        info.setParentCategoryName(in.readString());
        info.setUpdateTime(in.readLong());
        info.setDesc(in.readString());
        info.setComment(in.readString());
        info.setCreateUserID(in.readString());
        info.setCreateUserName(in.readString());
        info.setCheckOutUser(in.readString());
        info.setCheckOutLocalPath(in.readString());
        info.setCheckOut(in.readBoolean());
        info.setDeletable(in.readBoolean());
        info.setPerm(in.readInt());
        info.setSize(in.readLong());
        info.setVersion(in.readInt());
        info.setItemType(in.readInt());
        return info;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static int readCount(OZDataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0)
            throw new IOException("Invalid array length: " + n);
        return n;
    }

    private static String[] readStrings(OZDataInputStream in) throws IOException {
        String[] a = new String[readCount(in)];
        for (int i = 0; i < a.length; i++)
            a[i] = in.readString();
        return a;
    }

    private static void writeStrings(OZDataOutputStream out, String[] a) throws IOException {
        out.writeInt(a == null ? 0 : a.length);
        for (int i = 0; a != null && i < a.length; i++)
            out.writeString(str(a[i]));
    }

    private static int[] readInts(OZDataInputStream in) throws IOException {
        int[] a = new int[readCount(in)];
        for (int i = 0; i < a.length; i++)
            a[i] = in.readInt();
        return a;
    }

    private static void writeInts(OZDataOutputStream out, int[] a) throws IOException {
        out.writeInt(a == null ? 0 : a.length);
        for (int i = 0; a != null && i < a.length; i++)
            out.writeInt(a[i]);
    }

    private static long[] readLongs(OZDataInputStream in) throws IOException {
        long[] a = new long[readCount(in)];
        for (int i = 0; i < a.length; i++)
            a[i] = in.readLong();
        return a;
    }

    private static void writeLongs(OZDataOutputStream out, long[] a) throws IOException {
        out.writeInt(a == null ? 0 : a.length);
        for (int i = 0; a != null && i < a.length; i++)
            out.writeLong(a[i]);
    }

    private static boolean[] readBooleans(OZDataInputStream in) throws IOException {
        boolean[] a = new boolean[readCount(in)];
        for (int i = 0; i < a.length; i++)
            a[i] = in.readBoolean();
        return a;
    }

    private static void writeBooleans(OZDataOutputStream out, boolean[] a) throws IOException {
        out.writeInt(a == null ? 0 : a.length);
        for (int i = 0; a != null && i < a.length; i++)
            out.writeBoolean(a[i]);
    }
}
