package oz.dm.meta;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import org.xml.sax.AttributeList;

import com.ralreto.jdbc.OZResultSet;

import oz.dm.OZBindException;
import oz.dm.hc.HCDataSet;
import oz.dm.hc.HCMetaSet;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.RowDataSet;
import oz.framework.databind.DataBindInfo;
import oz.framework.db.ConnectionPool;
import oz.framework.db.OZConnection;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * Common part of the data sets of a data module: the store they read from, their data and
 * calculated fields, their detail sets, the ODI options of the bind (MAXROW, HIDDEN, …) and the
 * state of the current bind (result set, own connection, shadow copies).
 */
public abstract class OZAbstractDataSet extends OZAbstractComponent implements OZDataSet {

    public static final String ATTR_MAXROW = "MAXROW";
    public static final String ATTR_HIDDEN = "HIDDEN";
    public static final String ATTR_MASTERSET = "MASTERSET";
    public static final String ATTR_CONCURRENCY = "CONCURRENCY";
    public static final String ATTR_DYNAMICFIELDINFO = "DYNAMICFIELDINFO";
    public static final String ATTR_FLUSHONSTART = "FLUSHONSTART";
    public static final String ATTR_FLUSHONEND = "FLUSHONEND";
    public static final String ATTR_CONCURRENTFIRSTROW = "CONCURRENTFIRSTROW";

    /** SetState: the set has not been bound. */
    public static final int STATE_NONE = 0;
    /** SetState: the set is being bound. */
    public static final int STATE_BINDING = 1;
    /** SetState: the set's fields hold their values. */
    public static final int STATE_BOUND = 2;

    /** The store the set reads from. */
    protected OZAbstractDataStore dataStore;

    protected OZBasicDataField[] dataFields = new OZBasicDataField[0];
    protected OZCalculatedFieldEx[] calcFields = new OZCalculatedFieldEx[0];

    /** The name of the master set, or null. */
    protected String masterSetName;
    protected Vector detailSets = new Vector();

    /** At most this many rows are bound; 0 binds all. */
    protected int maxRow = 0;
    /** A hidden set is bound but its rows are not written to the client. */
    protected boolean hidden = false;
    /** True when the fields are made from the columns of the result set. */
    protected boolean dynamicFieldInfo = false;
    protected boolean concurrency = false;
    protected boolean flushOnStart = false;
    protected boolean flushOnEnd = false;
    protected int concurrentFirstRow = 0;
    /** True when a shadow set reads this set's rows. */
    protected boolean shadowSetSource = false;

    protected int bindType;
    protected int state = STATE_NONE;

    /** The result set of the current bind. */
    protected OZResultSet ozrst;
    /** A connection the set took for itself, and the pool it goes back to. */
    protected OZConnection ozconn;
    protected ConnectionPool connpool;

    /** Copies of the rows kept for a shadow set in a real-time bind. */
    protected HCDataSet hcdsForShadowRealTime;
    protected IDataSet idsForShadowRealTime;

    protected OZAbstractDataSet() {
    }

    public void setDataStore(OZAbstractDataStore dataStore) {
        this.dataStore = dataStore;
    }

    public OZAbstractDataStore getDataStore() {
        return dataStore;
    }

    @Override
    public OZDataModule getDataModule() {
        if (module == null && dataStore != null)
            return dataStore.getDataModule();
        return module;
    }

    /** Prepares the set before its first bind (its query …); a set with nothing to prepare does nothing. */
    public void init() throws OZBindException {
    }

    /** The class ID the ODI uses for this kind of set. */
    public abstract int getODI_ClassID();

    /** The JavaScript event ID this set fires; a set that fires none keeps 0. */
    public int getJavaScriptEventID() {
        return 0;
    }

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        String s = atts.getValue(ATTR_MAXROW);
        if (s != null) {
            try {
                maxRow = Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                cat.warn("<" + getName() + "> MAXROW is not a number: " + s);
            }
        }
        s = atts.getValue(ATTR_CONCURRENTFIRSTROW);
        if (s != null) {
            try {
                concurrentFirstRow = Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                cat.warn("<" + getName() + "> CONCURRENTFIRSTROW is not a number: " + s);
            }
        }
        s = atts.getValue(ATTR_MASTERSET);
        if (s != null && s.length() > 0)
            masterSetName = s;
        hidden = "true".equalsIgnoreCase(atts.getValue(ATTR_HIDDEN));
        concurrency = "true".equalsIgnoreCase(atts.getValue(ATTR_CONCURRENCY));
        dynamicFieldInfo = "true".equalsIgnoreCase(atts.getValue(ATTR_DYNAMICFIELDINFO));
        flushOnStart = "true".equalsIgnoreCase(atts.getValue(ATTR_FLUSHONSTART));
        flushOnEnd = "true".equalsIgnoreCase(atts.getValue(ATTR_FLUSHONEND));
    }

    public OZField[] getDataFields() {
        return dataFields;
    }

    public OZField[] getCalcFields() {
        return calcFields;
    }

    public OZField getField(String fieldName) {
        for (int i = 0; i < dataFields.length; i++)
            if (dataFields[i].getFieldName().equals(fieldName))
                return dataFields[i];
        for (int i = 0; i < calcFields.length; i++)
            if (calcFields[i].getFieldName().equals(fieldName))
                return calcFields[i];
        return null;
    }

    /**
     * A calculated field goes to the calculated fields, any other to the data fields; a field of a
     * name already there takes the old one's place.
     */
    public void addField(OZField field) {
        if (field instanceof OZCalculatedFieldEx) {
            calcFields = (OZCalculatedFieldEx[]) put(calcFields, new OZCalculatedFieldEx[calcFields.length + 1], (OZCalculatedFieldEx) field);
        } else {
            dataFields = (OZBasicDataField[]) put(dataFields, new OZBasicDataField[dataFields.length + 1], (OZBasicDataField) field);
        }
    }

    private static OZAbstractField[] put(OZAbstractField[] fields, OZAbstractField[] grown, OZAbstractField field) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getFieldName().equals(field.getFieldName())) {
                fields[i] = field;
                return fields;
            }
        }
        System.arraycopy(fields, 0, grown, 0, fields.length);
        grown[fields.length] = field;
        return grown;
    }

    public void SetState(int state) {
        this.state = state;
    }

    public int GetState() {
        return state;
    }

    /** Marks the start of a bind. */
    protected void startBind() {
        SetState(STATE_BINDING);
    }

    /** Marks the end of a bind; the fields hold the last row's values. */
    protected void endBind(IDataSet ids) {
        SetState(STATE_BOUND);
    }

    /** A new holder for the rows of one bind of this set. */
    protected IDataSet GetIDataSet() {
        return new RowDataSet();
    }

    /** The header of this set's table: its data fields, by field name and SQL type. */
    protected HCMetaSet makeMetaSet() {
        HCMetaSet meta = new HCMetaSet(name);
        for (int i = 0; i < dataFields.length; i++)
            meta.AddColumn(dataFields[i].getFieldName(), dataFields[i].getFieldType());
        return meta;
    }

    /** The table of this set in the bound module, added (with its header) on the set's first bind. */
    protected IDataSetGrp GetIDataSetGrp(IDataModule idm) throws IOException {
        IDataSetGrp grp = idm.GetIDataSetGrp(name);
        if (grp == null)
            grp = idm.AddIDataSetGrp(name, hidden, makeMetaSet());
        return grp;
    }

    /**
     * As GetIDataSetGrp(idm) for a real-time bind: a table added here is also announced on the
     * client stream (17, the table name, then its header) before any of its rows, and the same
     * bytes go to the real-time cache. Hidden sets write nothing, as with their rows.
     */
    protected IDataSetGrp GetIDataSetGrp(IDataModule idm, OZDataOutputStream dos) throws IOException {
        IDataSetGrp grp = idm.GetIDataSetGrp(name);
        if (grp == null) {
            grp = idm.AddIDataSetGrp(name, hidden, makeMetaSet());
            if (!hidden) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                OZDataOutputStream hos = new OZDataOutputStream(bos);
                hos.writeByte(17);
                hos.writeUTF2(name);
                grp.GetMetaSet().Write(hos);
                hos.flush();
                byte[] header = bos.toByteArray();
                dos.write(header, 0, header.length);
                idm.WriteRTCache(header, 0, header.length);
            }
        }
        return grp;
    }

    /**
     * Hands the rows of a bind what they need of the request. The row writer (RowDataSet) takes
     * all it needs through its setters, so nothing is handed here.
     */
    protected void setRequest(OZDataModuleImpl dm, IDataSet ids) {
    }

    public String getMasterSetName() {
        return masterSetName;
    }

    public void addDetailSet(OZDataSet detail) {
        detailSets.addElement(detail);
    }

    public OZDataSet[] getDetailSets() {
        OZDataSet[] sets = new OZDataSet[detailSets.size()];
        detailSets.copyInto(sets);
        return sets;
    }

    public boolean isConCurrency() {
        return concurrency;
    }

    public void setConCurrency(boolean concurrency) {
        this.concurrency = concurrency;
    }

    public int getMaxRow() {
        return maxRow;
    }

    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean getFlushOnStart() {
        return flushOnStart;
    }

    public boolean getFlushOnEnd() {
        return flushOnEnd;
    }

    /** Rows sent before the first flush: the set's own CONCURRENTFIRSTROW, else the server's. */
    public int getConcurrentFirstRow() {
        return concurrentFirstRow > 0 ? concurrentFirstRow : DataBindInfo.getConcurrentFirstRow();
    }

    public boolean isShadowSetSource() {
        return shadowSetSource;
    }

    public void setShadowSetSource(boolean shadowSetSource) {
        this.shadowSetSource = shadowSetSource;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public int getBindType() {
        return bindType;
    }

    /**
     * Makes the data fields from the columns of the result set: one field per column, named by its
     * label (decoded by an OZDBMS store) and typed by its SQL type.
     */
    protected void makeDataFieldsFromResultSet(OZResultSet rst) throws SQLException {
        ResultSetMetaData meta = rst.getMetaData();
        int n = meta.getColumnCount();
        OZBasicDataField[] fields = new OZBasicDataField[n];
        for (int i = 0; i < n; i++) {
            String label = meta.getColumnLabel(i + 1);
            if (dataStore instanceof OZDBMS)
                label = ((OZDBMS) dataStore).stringFromStore(label);
            fields[i] = new OZBasicDataField();
            fields[i].setName(label);
            fields[i].setFieldName(label);
            fields[i].setFieldType(meta.getColumnType(i + 1));
            fields[i].setDataModule(getDataModule());
        }
        dataFields = fields;
    }

    @Override
    public void PrintInfo(PrintStream out) {
        super.PrintInfo(out);
        out.println("data store : " + (dataStore == null ? null : dataStore.getName()));
        out.println("master set : " + masterSetName + ", max row : " + maxRow + ", hidden : " + hidden);
        for (int i = 0; i < dataFields.length; i++)
            dataFields[i].PrintInfo(out);
        for (int i = 0; i < calcFields.length; i++)
            calcFields[i].PrintInfo(out);
    }
}
