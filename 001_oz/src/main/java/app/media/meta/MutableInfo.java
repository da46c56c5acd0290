/*
 * Media item whose fields are set directly, used for items built from raw text or copied from
 * another item. load decodes a data URI source to fill in the size, the file type and, for PDFs,
 * the page sizes. setNameWithType must run after the file type is set, because it appends that
 * type as the extension.
 */
package app.media.meta;

import app.core.OZ;
import app.core.StringRef;

public class MutableInfo extends JsonInfo {
    protected int size = 0;
    /**
     * The constructor starts the string fields as empty strings, not null.
     */
    protected String source, fileName, fileType, userId, userName;
    protected double latitude = 0, longitude = 0;
    protected long time = 0;
    protected PageSizes pageList = null;

    public MutableInfo() {
        super();
        this.source = "";
        this.fileName = "";
        this.fileType = "";
        this.userId = "";
        this.userName="";
    }

    // Properties
    @Override
    public int getFileSize() {
        return this.size;
    }

    @Override
    public String getSource() {
        return this.source;
    }

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public String getFileType() {
        return this.fileType;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public String getUserName() {
        return this.userName;
    }

    @Override
    public double getLatitude() {
        return this.latitude;
    }

    @Override
    public double getLongitude() {
        return this.longitude;
    }

    @Override
    public long getTime() {
        return this.time;
    }

    @Override
    public PageSizes getPageList() {
        return this.pageList;
    }

    // Property changes
    public void setSize(int size) {
        // Negative sizes are clamped to 0.
        this.size = OZ.maxInt(0, size);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setNameWithType(String baseName) {
        // Example: base Unknown_1 with file type pdf gives Unknown_1.pdf; an empty type leaves the
        // base name unchanged.
        String name = "", ext;

        ext = this.getFileType();
        if (!OZ.isNullOrEmptyText(ext)) {
            name = baseName + "." + ext;
        } else {
            name = baseName;
        }

        this.setFileName(name);
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPageList(PageSizes pageList) {
        if(this.pageList != null) {
            this.pageList = null;
        }
        
        this.pageList = pageList;
    }

    // Loading
    public boolean load() {
        StringRef dataSize = new StringRef(0);
        byte[] rawData = MediaInfo.decodeDataUri(this.getSource(), dataSize);
        boolean hasSuccess = false;
        String fileExt = null;
        int fileType = -1;
        boolean isPDF = false;

        if (rawData != null) {
            // Load byte attributes
            fileType = MediaInfo.matchMagic(rawData, (Integer) dataSize.value);
            isPDF = fileType == 3;
            fileExt = MediaInfo.extension(fileType);

            this.setSize((Integer) dataSize.value);
            // An unrecognized header gives an empty extension, so the file type keeps its previous
            // value.
            if (!OZ.isNullOrEmptyText(fileExt)) {
                this.setFileType(fileExt);
            }
            if (isPDF) {
                // Page sizes are extracted only for PDFs; fromBytes returns null when none are
                // found.
                this.setPageList(MediaInfo.fromBytes(rawData));
            }

            rawData = null;
            hasSuccess = true;
        }

        return hasSuccess;
    }
}
