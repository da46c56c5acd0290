package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import oz.framework.cp.ParamCipher;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.util.path.PathNormalizer;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Client-side request for repository item operations; only write() is used, and the field layout
 * of each request type must match what the receiving side reads in the same order.
 */
public class OZRepositoryRequestItemCM extends OZCPRequestAbstract implements
		OZRepositoryConst {
	protected static final OZLog cat = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
					+ ".OZRepositoryRequestItem");

	protected String itemName;

	protected int itemType = -1;

	protected int categoryId = -1;

	protected int itemId = -1;

	protected InputStream in;

	protected String categoryName;

	protected String itemDescription;

	protected String itemPath;

	protected String[] categoryNames;

	protected String[] groupNames;

	protected int[] itemTypes;

	protected String[] itemNames;

	public OZRepositoryRequestItemCM() {
		// The wire class name drops the "CM" suffix, so the receiver resolves the message under
		// that name rather than this class.
		this.setClassName("oz.framework.cp.message.repository.OZRepositoryRequestItem");
	}

	/**
	 * @return name of the item
	 */
	public String getItemName() {
		return itemName;
	}

	/**
	 * @param itemName
	 *            : name of the item, may carry an encryption prefix
	 */
	public void setItemName(String itemName) {
		// Kiem tra xem co bat dau bang [EncryptedForServer] khong
		if (itemName.toLowerCase().startsWith("[encryptedforserver].")) {
			// Kiem tra xem co bat dau bang [EncryptedForServer].[utf-8] khong
			if (itemName.toLowerCase().startsWith(
					"[encryptedforserver].[utf-8].")) {
				// Prefix checks are case-insensitive, and the longer "[utf-8]." and "[oz1]."
				// prefixes are tested before the bare server prefix; reversing the order would
				// strip only "[encryptedforserver]." and leave the inner tag in the value.
				this.itemName = ParamCipher.encryptParamWithFlag(itemName
						.substring("[encryptedforserver].[utf-8].".length()),
						true);
			}
			// Kiem tra xem co bat dau bang [EncryptedForServer].[oz1] khong
			else if (itemName.toLowerCase().startsWith(
					"[encryptedforserver].[oz1].")) {
				this.itemName = ParamCipher.digestString(itemName
						.substring("[encryptedforserver].[oz1].".length()));
			}
			// Con lai: cat bo tien to [encryptedforserver]
			else {
				this.itemName = ParamCipher.encryptParam(itemName
						.substring("[encryptedforserver].".length()));
			}
		}
		// Kiem tra xem co bat dau bang [EncryptedForInternal] khong
		else if (itemName.toLowerCase().startsWith(
				"[encryptedforinternal].")) {
			// A null name throws NullPointerException at toLowerCase before any branch is reached.
			this.itemName = ParamCipher
					.encryptParamWithFlag(itemName
							.substring("[encryptedforinternal].".length()), true);
		}
		// Nguoc lai
		else {
			this.itemName = itemName;
		}
	}

	/**
	 * @return ID of the category that contains the item
	 */
	public int getCategoryId() {
		return categoryId;
	}

	/**
	 * @param categoryId :
	 *            ID of the category that contains the item
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * @return ID of the item
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * @param itemId :
	 *            ID of the item
	 */
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * @return Type of item
	 */
	public int getItemType() {
		return itemType;
	}

	/**
	 * @param itemType :
	 *            Type of item
	 */
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	/**
	 * @return stream contain client's file for upload to server
	 */
	public InputStream getInputStream() {
		return in;
	}

	/**
	 * @param in :
	 *            stream file of client upload to server
	 */
	public void setInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * @return name of category that is parent of object
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * @param categoryName :
	 *            set name of category that is parent of object
	 */
	public void setCategoryName(String categoryName) {
		// Kiem tra xem co bat dau bang [EncryptedForServer] khong
		if (categoryName.toLowerCase().startsWith("[encryptedforserver].")) {
			// Kiem tra xem co bat dau bang [EncryptedForServer].[utf-8] khong
			if (categoryName.toLowerCase().startsWith(
					"[encryptedforserver].[utf-8].")) {
				// Same prefix rules as setItemName, so a category name and an item name with the
				// same prefix are transformed alike.
				this.categoryName = ParamCipher
						.encryptParamWithFlag(categoryName
								.substring("[encryptedforserver].[utf-8]."
										.length()), true);
			}
			// Kiem tra xem co bat dau bang [EncryptedForServer].[oz1] khong
			else if (categoryName.toLowerCase().startsWith(
					"[encryptedforserver].[oz1].")) {
				this.categoryName = ParamCipher.digestString(categoryName
						.substring("[encryptedforserver].[oz1].".length()));
			}
			// Con lai: cat bo tien to [encryptedforserver]
			else {
				this.categoryName = ParamCipher.encryptParam(categoryName
						.substring("[encryptedforserver].".length()));
			}
		}
		// Kiem tra xem co bat dau bang [encryptedforInternal] khong
		else if (categoryName.toLowerCase().startsWith(
				"[encryptedforinternal].")) {
			this.categoryName = ParamCipher
					.encryptParamWithFlag(
							categoryName
									.substring("[encryptedforinternal].".length()),
							true);
		}
		// Nguoc lai
		else {
			this.categoryName = categoryName;
		}
	}

	/**
	 * @return detail information of object
	 */
	public String getItemDescription() {
		return itemDescription;
	}

	/**
	 * @param itemDescription :
	 *            set detail information of object
	 */
	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	/**
	 * getItemPath
	 * 
	 * @return String normalized category + '/' + item name
	 */
	public String getItemPath() {
		// The path is built from the current category and item names each time; setItemPath stores
		// a value that this getter never returns.
		return PathNormalizer.normalize(categoryName + "/" + itemName);
	}

	/**
	 * setItemPath
	 * 
	 * @param itemPath
	 *            String
	 */
	public void setItemPath(String itemPath) {
		this.itemPath = itemPath;
	}

	/**
	 * @return the categoryNames
	 */
	public String[] getCategoryNames() {
		return categoryNames;
	}

	/**
	 * @param categoryNames the categoryNames to set
	 */
	public void setCategoryNames(String[] categoryNames) {
		this.categoryNames = categoryNames;
	}

	/**
	 * @return the groupNames
	 */
	public String[] getGroupNames() {
		return groupNames;
	}

	/**
	 * @param groupNames the groupNames to set
	 */
	public void setGroupNames(String[] groupNames) {
		this.groupNames = groupNames;
	}

	/**
	 * @return the itemTypes
	 */
	public int[] getItemTypes() {
		return itemTypes;
	}

	/**
	 * @param itemTypes the itemTypes to set
	 */
	public void setItemTypes(int[] itemTypes) {
		this.itemTypes = itemTypes;
	}

	/**
	 * @return the itemNames
	 */
	public String[] getItemNames() {
		return itemNames;
	}

	/**
	 * @param itemNames the itemNames to set
	 */
	public void setItemNames(String[] itemNames) {
		this.itemNames = itemNames;
	}

	// Flag cho biet item da duoc nen hay chua
	protected boolean compressedItem = false;
	/**
	 * Read by request type 187, where it is indexed in step with itemNames, itemTypes and
	 * categoryNames.
	 */
	protected boolean[] compressedItems;

	/**
	 * Getter ham de nhan biet item nay o dang da nen hay chua
	 */
	public boolean getCompressedItem() {
		return this.compressedItem;
	}

	/**
	 * Setter ham xac dinh item da duoc nen hay chua?
	 * 
	 * @param compressedItem =
	 *            true : Item da nen; = false : Item chua nen
	 */
	public void setCompressedItem(boolean compressedItem) {
		this.compressedItem = compressedItem;
	}

	/**
	 * Getter ham de nhan biet cac item nay o dang da nen hay chua
	 */
	public boolean[] getCompressedItems() {
		return this.compressedItems;
	}

	/**
	 * Setter ham xac dinh cac item da duoc nen hay chua?
	 * 
	 * @param compressedItems =
	 *            true : Item da nen; = false : Item chua nen
	 */
	public void setCompressedItems(boolean[] compressedItems) {
		this.compressedItems = compressedItems;
	}

	protected long modifiedTime = 0;

	/**
	 * Read per item by type 187 using the compressedItems length, so it must be at least that long
	 * or an index exception is thrown.
	 */
	protected long[] modifiedTimes;

	/**
	 * Get Modified Time of Item
	 */
	public final long getModifiedTime() {
		return this.modifiedTime;
	}

	/**
	 * Set Modified Time of Item
	 */
	public final void setModifiedTime(long l) {
		this.modifiedTime = l;
	}

	/**
	 * Get Modified Time of Items
	 */
	public final long[] getModifiedTimes() {
		return this.modifiedTimes;
	}

	/**
	 * Set Modified Time of Items
	 */
	public final void setModifiedTimes(long[] params) {
		this.modifiedTimes = params;
	}

	// ID cua nguoi su dung
	protected int userId = -1;

	// Item IDs
	protected int[] itemIds;

	/**
	 * The field name keeps its spelling; accessors below match it.
	 */
	protected String strLoaclCacheKey;

	protected String[] strLoaclCacheKeys;

	/**
	 * getUserId : Nhan UserId
	 */
	public int getUserId() {
		return this.userId;
	}

	/**
	 * setUserId : Dat UserId
	 * 
	 * @param iUserId
	 */
	public void setUserId(int iUserId) {
		this.userId = iUserId;
	}

	/**
	 * getItemIds : Nhan ve ItemIds
	 * 
	 */
	public int[] getItemIds() {
		return this.itemIds;
	}

	/**
	 * setItemIds : Dat ItemIds
	 * 
	 * @param ids
	 */
	public void setItemIds(int[] ids) {
		this.itemIds = ids;
	}

	/**
	 * getLoaclCacheKey : Nhan ve strLoaclCacheKey
	 * 
	 * @return String strLoaclCacheKey
	 */
	public String getLoaclCacheKey() {
		return this.strLoaclCacheKey;
	}

	/**
	 * setLoaclCacheKey : Dat strLoaclCacheKey
	 * 
	 * @param strLoaclCacheKey
	 *            String
	 */
	public void setLoaclCacheKey(String strLoaclCacheKey) {
		this.strLoaclCacheKey = strLoaclCacheKey;
	}

	/**
	 * getLoaclCacheKeys : Nhan ve danh sach cac strLoaclCacheKey
	 * 
	 * @return String strLoaclCacheKeys[]
	 */
	public String[] getLoaclCacheKeys() {
		return this.strLoaclCacheKeys;
	}

	/**
	 * setLoaclCacheKeys : Dat danh sach strLoaclCacheKey
	 * 
	 * @param strLoaclCacheKeys
	 *            String[]
	 */
	public void setLoaclCacheKeys(String[] strLoaclCacheKeys) {
		this.strLoaclCacheKeys = strLoaclCacheKeys;
	}

	@Override
	public void read(OZDataInputStream in) throws IOException {
		// Only the sending side is supported; reading this message always fails.
		throw new IOException(
				"fatal interal error: OZRepositoryRequestItemCM.read(...);");

	}

	/**
	 * Ghi du lieu cua item vao stream (khong nen)
	 * 
	 * @param out
	 *            : OZDataOutputStream
	 * @throws IOException
	 */
	protected void writeStream(OZDataOutputStream out) throws IOException {
		InputStream in = this.getInputStream();

		// Kiem tra da co InputStream
		if (in != null) {
			// The whole input is buffered first because the length prefix must be written before
			// the bytes.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int byteCount;
			byte[] buffer = new byte[1024];
			while ((byteCount = in.read(buffer)) >= 0) {
				bos.write(buffer, 0, byteCount);
			}

			// Layout is a 4-byte length then the raw bytes; a missing stream is sent as length 0
			// with no bytes.
			out.writeInt(bos.size());
			bos.writeTo(out);
			// The caller's stream is closed after sending, so it cannot be reused.
			in.close();
		}
		// Khong co InputStream
		else {
			out.writeInt(0);
			cat.debug("Item is null.");
		}
	}

	/**
	 * Ghi du lieu cua item vao stream (nen GZip)
	 * 
	 * @param out
	 *            : OZDataOutputStream
	 * @throws IOException
	 */
	protected void writeGzipStream(OZDataOutputStream out) throws IOException {
		InputStream in = this.getInputStream();

		// Kiem tra da co InputStream
		if (in != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The length written below is the compressed size, e.g. 5000 input bytes might be sent
			// as 4-byte prefix 1200 plus 1200 gzip bytes.
			gzipCompressTo(in, bos);

			cat.debug("Item GZip Byte size: " + bos.size());

			out.writeInt(bos.size());
			bos.writeTo(out);
		}
		// Khong co InputStream
		else {
			out.writeInt(0);
			cat.debug("Item is null.");
		}
	}

	private void gzipCompressTo(InputStream is, OutputStream os)
			throws IOException {
		GZIPOutputStream gos = null;

		try {

			// The gzip trailer is only emitted when gos is closed in finally, so bos must not be
			// read before this method returns.
			gos = new GZIPOutputStream(os);

			int byteCount;
			byte[] buffer = new byte[1024];
			while ((byteCount = is.read(buffer)) >= 0) {
				gos.write(buffer, 0, byteCount);
			}

		} catch (IOException e) {
			throw e;

		} finally {
			try {
				// Both streams are closed even on failure; closing gos also closes the target
				// ByteArrayOutputStream, which still allows writeTo and size.
				if (is != null)
					is.close();

				if (gos != null)
					gos.close();

			} catch (IOException ioe) {
			}
		}
	}

	@Override
	public void write(OZDataOutputStream out) throws IOException {
		// Every message starts with class name, environment, then type; the type-specific fields
		// follow and are selected by the same type value.
		try {
			out.writeString(this.getClassName());
			env.write(out);
			out.writeInt(this.getType());
			switch (this.type) {
			case 120:
				out.writeString(this.getItemName());
				out.writeInt(this.getItemType());
				out.writeString(this.getItemDescription());
				out.writeInt(this.getCategoryId());
				// Peers at version 20060526 or later expect a gzip body; older peers get raw
				// bytes.
				if (env.getCPYourVersion() >= 20060526) {
					writeGzipStream(out);
				} else {
					writeStream(out);
				}
				break;
			case 121:
				// Truyen lay ve du lieu cua Item ID nay
				out.writeInt(this.getItemId());
				break;
			case 122: {
				out.writeInt(this.getItemId());
				out.writeInt(this.getCategoryId());
				if (env.getCPYourVersion() >= 20040715) {
					// Peers from 20040715 expect an extra long field, always sent as 0 here.
					out.writeLong(0L);
				}
				break;
			}
			case 141:
				out.writeString(this.getItemName());
				out.writeInt(this.getItemType());
				out.writeInt(this.getCategoryId());
				break;
			case 142:
				out.writeString(this.getItemName());
				out.writeInt(this.getItemType());
				out.writeString(this.getCategoryName());
				if (env.getCPYourVersion() >= 20040909) {
					out.writeLong(0L);
				}
				break;
			case 145:
				out.writeInt(this.getItemId());
				out.writeString(this.getItemName());
				break;
			case 146:
				// Truyen lay ve du lieu cua Item ID nay
				out.writeInt(this.getItemId());
				break;
			case 147:
				out.writeString(this.getItemName());
				// Loai cua Item
				out.writeInt(this.getItemType());
				out.writeString(this.getCategoryName());
				if (env.getCPYourVersion() >= 20040715) {
					out.writeLong(0L);
				}
				break;
			case 162:
				// Truyen lay ve du lieu cua Item ID nay
				out.writeInt(this.getItemId());
				if (env.getCPYourVersion() >= 20060526) {
					writeGzipStream(out);
				} else {
					writeStream(out);
				}
				break;
			case 19061906:
				// ten cua category
				out.writeString(this.getCategoryName());
				// output stream
				writeStream(out);
				break;
			case 174:
				out.writeString(this.getItemName());
				// Loai cua Item
				out.writeInt(this.getItemType());
				// Ten category
				out.writeString(this.getCategoryName());
				break;
			case 178:
				out.writeString(this.getItemName());
				// Ten category
				out.writeString(this.getCategoryName());
				break;
			case 180:
				out.writeString(this.getItemName());
				// Loai cua Item
				out.writeInt(this.getItemType());
				// Ten category
				out.writeString(this.getCategoryName());
				break;
			case 181:
				out.writeString(this.getItemName());
				// Loai cua Item
				out.writeInt(this.getItemType());
				// Ten category
				out.writeString(this.getCategoryName());
				if (env.getCPYourVersion() >= 20060526) {
					writeGzipStream(out);
				} else {
					writeStream(out);
				}
				break;
			case 183:
				out.writeInt(this.getItemId());
				out.writeString(this.getItemDescription());
				break;
			case 186:
				out.writeString(this.getItemName());
				// Loai cua Item
				out.writeInt(this.getItemType());
				out.writeString(this.getItemDescription());
				// Ten category
				out.writeString(this.getCategoryName());
				if (env.getCPYourVersion() >= 20060526) {
					writeGzipStream(out);
				} else {
					writeStream(out);
				}
				break;
			case 196:
				out.writeString(this.getItemName());
				// Loai cua Item
				out.writeInt(this.getItemType());
				// ten category chua
				out.writeString(this.getCategoryName());
				// The single compressed flag is sent only by this type.
				out.writeBoolean(this.getCompressedItem());
				if (env.getCPYourVersion() >= 20040715) {
					out.writeLong(0L);
				}
				break;
			case 187:
				// For peers older than 20041025 nothing follows the type, so the request carries
				// no item lists.
				if (env.getCPYourVersion() >= 20041025) {
					// Item names
					out.writeInt(this.getItemNames().length);
					for (int i=0; i<this.getItemNames().length; i++) {
						out.writeString(this.getItemNames()[i]);
					}
					// Item types
					out.writeInt(this.getItemTypes().length);
					for (int i=0; i<this.getItemTypes().length; i++) {
						out.writeInt(this.getItemTypes()[i]);
					}
					// ten categories
					out.writeInt(this.getCategoryNames().length);
					for (int i=0; i<this.getCategoryNames().length; i++) {
						out.writeString(this.getCategoryNames()[i]);
					}
					// co nen cua tung item
					out.writeInt(this.getCompressedItems().length);
					for (int i=0; i<this.getCompressedItems().length; i++) {
						out.writeBoolean(this.getCompressedItems()[i]);
					}
					// Date Modified, dem theo so item
					out.writeInt(this.getCompressedItems().length);
					if (env.getCPYourVersion() >= 20040715) {
						for (int i=0; i<this.getCompressedItems().length; i++) {
							out.writeLong(this.getModifiedTimes()[i]);
						}
					}
				}
				break;
			case 400:
				// Unlike 187, this type has no compressed flags and counts modified times by their
				// own array length.
				if (env.getCPYourVersion() >= 20041026) {
					// Item names
					out.writeInt(this.getItemNames().length);
					for (int i=0; i<this.getItemNames().length; i++) {
						out.writeString(this.getItemNames()[i]);
					}
					// Item types
					out.writeInt(this.getItemTypes().length);
					for (int i=0; i<this.getItemTypes().length; i++) {
						out.writeInt(this.getItemTypes()[i]);
					}
					// ten categories
					out.writeInt(this.getCategoryNames().length);
					for (int i=0; i<this.getCategoryNames().length; i++) {
						out.writeString(this.getCategoryNames()[i]);
					}
					// Date Modified
					out.writeInt(this.getModifiedTimes().length);
					for (int i=0; i<this.getModifiedTimes().length; i++) {
						out.writeLong(this.getModifiedTimes()[i]);
					}
				}
				break;
			case 300:
				// Truyen lay ve du lieu cua Item IDs nay
				out.writeInt(this.getItemIds().length);
				for (int item : this.getItemIds()) {
					out.writeInt(item);
				}
				// The user id goes out as a full 4-byte int, as in types 309 and 310.
				out.writeInt(this.getUserId());
				break;
			case 301:
				out.writeInt(this.getCategoryId());
				// Truyen lay ve du lieu cua Item ID nay
				out.writeInt(this.getItemId());
				break;
			case 309:
			case 310:
				out.writeInt(this.getItemId());
				out.writeInt(this.getUserId());
				break;
			}
			
			// Flushing ensures the request reaches the network before the caller waits for a
			// reply.
			out.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
