package app.ozd;

import app.core.OZ;
import app.core.ObjectList;
import oz.viewer.report.ViewerState;

/**
 * The saved state of one report in an .ozd/.ozp: its form input, the modified and changed
 * parameters, the CUD data and the history of milestones (ViewerState records). Loaders fill it
 * (ReportData.header), DocumentView.loadDocument applies it to the report.
 */
public class ReportError {
    /** The report id the entries belong to (the "_id" suffix of the entry names). */
    public String name = "";
    /** True when the input has a history (report.history); records then hold the milestones. */
    public boolean flag = false;
    /** The history records (ViewerState), oldest first. */
    public ObjectList records = new ObjectList(ViewerState.class);
    /** Whether the report is fitted to the view when the state is applied. */
    public boolean autoFit = false;

    private String value = null;      // report.modi (XML)
    private byte[] text = null;       // report.changeparamw (UTF-16LE "key=value$OZ$...")
    private byte[] data = null;       // report.cud
    private byte[] streamBytes = null; // report.input
    private int streamLength = 0;
    private byte[] resource = null;   // report.input2

    public ReportError() {
    }

    public void setModi(byte[] b, int len) {
        value = OZ.prefixToString(b, len);
    }

    public String getValue() {
        return value;
    }

    public void setChangeParam(byte[] b, int len) {
        text = OZ.copyOf(b, len);
    }

    public byte[] getText() {
        return text;
    }

    public void setCud(byte[] b, int len) {
        data = OZ.copyOf(b, len);
    }

    public byte[] getData() {
        return data;
    }

    public void setInput(byte[] b, int len) {
        streamBytes = OZ.copyOf(b, len);
        streamLength = len;
    }

    /**
     * The input part of the older zip layouts (their "c" entry).
     */
    public void writeHeader(byte[] b, int len) {
        setInput(b, len);
    }

    public byte[] getStreamBytes() {
        return streamBytes;
    }

    public int getStreamLength() {
        return streamLength;
    }

    public void setInput2(byte[] b, int len) {
        resource = OZ.copyOf(b, len);
    }

    public byte[] getResource() {
        return resource;
    }

    public boolean getAutoFit() {
        return autoFit;
    }
}
