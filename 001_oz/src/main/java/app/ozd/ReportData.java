/*
 * Holds one report's loaded contents: six byte blocks, each stored with its length, along with
 * flags, the archive code bytes, and the report folder list that drives archive-mode loading.
 * ReportLoader fills it either from the binary header in readPages or from archive entries in
 * loadReportData. setCategory keeps the category string and the folder list in step.
 */
package app.ozd;

import app.core.OZ;

public class ReportData {
	/**
	 * Each length is set by the same setter that stores its block, and it equals the sz passed in.
	 */
	private int startupLength = 0;
	private int customLength = 0;
	private int paramLength = 0;
	private int changeParamLength = 0;
	private int inputLength = 0;
	private int secondaryLength = 0;
	private byte[] startupData;
	private byte[] customData;
	private byte[] paramData;
	private byte[] changeParamData;
	private byte[] inputData;
	private byte[] secondaryData;
	
	private String category = "";
	
	private String memo = "";
	
	private boolean hasOdi = false;
    private boolean hasStartup = false;
    private boolean hasParamw = false;

    public void setStartupData(byte[] data, int sz) {
        startupData = OZ.copyOf(data, sz);
        startupLength = sz;
    }

    public void setCustomData(byte[] data, int sz) {
        customData = OZ.copyOf(data, sz);
        customLength = sz;
    }

    public void setParamData(byte[] data, int sz) {
        paramData = OZ.copyOf(data, sz);
        paramLength = sz;
    }

	public void setChangeParamData(byte[] data, int sz) {
		changeParamData = OZ.copyOf(data, sz);
		changeParamLength = sz;
	}
	
    public void setInputData(byte[] data, int sz) {
        inputData = OZ.copyOf(data, sz);
        inputLength = sz;
    }

	
	public void setSecondaryData(byte[] data, int sz) {
		secondaryData = OZ.copyOf(data, sz);
		secondaryLength = sz;
	}

    public byte[] getStartupData() {
        return startupData;
    }

    public byte[] getCustomData() {
        return customData;
    }

    public byte[] getParamData() {
        return paramData;
    }

	public byte[] getChangeParamData() {
		return changeParamData;
	}
	
	public byte[] getInputData() {
		return inputData;
	}
	
    public byte[] getSecondaryData() {
        return secondaryData;
    }

    public int getStartupLength() {
        return startupLength;
    }

    public int getCustomLength() {
        return customLength;
    }

    public int getParamLength() {
        return paramLength;
    }

	public ReportData() {
	}

	/**
	 * loadReportData stores the report name, history records, history flag and edited entries in
	 * this public header.
	 */
	public ReportError header = new ReportError();

    public void setStartupFlag(boolean value) {
        hasStartup = value;
    }
    public boolean isStartupFlag() {
        return hasStartup;
    }

    public void setOdiFlag(boolean value) {
        hasOdi = value;
    }
    public boolean isOdiFlag() {
        return hasOdi;
    }

    private ArchiveConfig config = new ArchiveConfig();
    private int flag = 0;
    /**
     * Folder names in order; loadReport passes pageIndex to getReportFolder to choose the folder
     * for each report.
     */
    private NameList reportFolders = new NameList();

    /**
     * The code bytes of the archive this data was read from.
     */
    public ArchiveConfig getConfig() {
        return config;
    }

    /**
     * The option byte of the archive header.
     */
    public void setFlag(int value) {
        flag = value;
    }

    public int getFlag() {
        return flag;
    }

    /** The ';'-joined report folders of an .ozp (startup.confw "Category"), as ReportWriter.addCategory joins them. */
    public void setCategory(String value) {
        // The previous list is cleared first; "r1;;r2" gives the folders r1 and r2, because empty
        // pieces are skipped, and "" leaves an empty list with getReportCount() 0.
        category = value;
        reportFolders.clear();
        for (String folder : value.split(";"))
            if (folder.length() > 0) reportFolders.add(folder);
    }

    public String getCategory() {
        return category;
    }

    /**
     * The report folders of an .ozp archive, in order; one report is loaded per folder.
     */
    public void setReportFolders(NameList folders) {
        // Replaces the list object, and a later setCategory clears and refills whichever list is
        // set at that time.
        reportFolders = folders;
    }

    public int getReportCount() {
        return reportFolders.size();
    }

    public String getReportFolder(int index) {
        return reportFolders.get(index);
    }

    public void setParamFlag(boolean value) {
        hasParamw = value;
    }
    public boolean isParamFlag() {
        return hasParamw;
    }
}
