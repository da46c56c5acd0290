package oz.framework.repositoryex.adapter.impl;

import oz.framework.repositoryex.info.IOZItemInfo;

/**
 * A repository item as a repository adapter reads it.
 */
public class OZItemInfoImpl implements IOZItemInfo {

	private String itemID = "";
	private String itemName = "";
	private String categoryID = "";
	private String categoryName = "";
	private String parentCategoryID = "";
	private String parentCategoryName = "";
	private long updateTime;
	private String desc = "";
	private String comment = "";
	private String createUserID = "";
	private String createUserName = "";
	private String checkOutUser = "";
	private String checkOutLocalPath = "";
	private boolean checkOut;
	private boolean deletable = true;
	private int perm;
	private long size;
	private int version;
	private int itemType;

	public OZItemInfoImpl() {
	}

	/**
	 * The kind of an item by its name's extension, as the RDB repository stores it: 1 a report
	 * (.ozr), 2 a data module (.odi), 3 a document (.ozd), 0 any other file.
	 */
	public static int getItemType(String itemName) {
		String name = itemName == null ? "" : itemName.toLowerCase();
		if (name.endsWith(".ozr"))
			return 1;
		if (name.endsWith(".odi"))
			return 2;
		if (name.endsWith(".ozd"))
			return 3;
		return 0;
	}

	/**
	 * A copy of the given item's values.
	 */
	public OZItemInfoImpl(IOZItemInfo info) {
		this.itemID = info.getItemID();
		this.itemName = info.getItemName();
		this.categoryID = info.getCategoryID();
		this.categoryName = info.getCategoryName();
		this.updateTime = info.getUpdateTime();
		this.desc = info.getDesc();
		this.comment = info.getComment();
		this.createUserID = info.getCreateUserID();
		this.createUserName = info.getCreateUserName();
		this.checkOutUser = info.getCheckOutUser();
		this.checkOutLocalPath = info.getCheckOutLocalPath();
		this.checkOut = info.isCheckOut();
		this.deletable = info.isDeletable();
		this.perm = info.getPerm();
		this.size = info.getSize();
		this.version = info.getVersion();
		if (info instanceof OZItemInfoImpl) {
			OZItemInfoImpl impl = (OZItemInfoImpl) info;
			this.parentCategoryID = impl.parentCategoryID;
			this.parentCategoryName = impl.parentCategoryName;
			this.itemType = impl.itemType;
		}
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getParentCategoryID() {
		return parentCategoryID;
	}

	public void setParentCategoryID(String parentCategoryID) {
		this.parentCategoryID = parentCategoryID;
	}

	public String getParentCategoryName() {
		return parentCategoryName;
	}

	public void setParentCategoryName(String parentCategoryName) {
		this.parentCategoryName = parentCategoryName;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreateUserID() {
		return createUserID;
	}

	public void setCreateUserID(String createUserID) {
		this.createUserID = createUserID;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCheckOutUser() {
		return checkOutUser;
	}

	public void setCheckOutUser(String checkOutUser) {
		this.checkOutUser = checkOutUser;
	}

	public String getCheckOutLocalPath() {
		return checkOutLocalPath;
	}

	public void setCheckOutLocalPath(String checkOutLocalPath) {
		this.checkOutLocalPath = checkOutLocalPath;
	}

	public boolean isCheckOut() {
		return checkOut;
	}

	public void setCheckOut(boolean checkOut) {
		this.checkOut = checkOut;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public int getPerm() {
		return perm;
	}

	public void setPerm(int perm) {
		this.perm = perm;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

}
