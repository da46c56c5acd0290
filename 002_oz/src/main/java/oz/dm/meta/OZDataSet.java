package oz.dm.meta;

import com.ralreto.jdbc.OZResultSet;

import oz.dm.OZBindException;
import oz.dm.intermediate.IDataModule;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * A data set of a data module: its fields, its detail sets and the ways it is bound
 * (into a module in memory, or written row by row to a client stream).
 */
public interface OZDataSet extends OZComponent {

    public OZDataModule getDataModule();

    public OZField[] getDataFields();

    public OZField[] getCalcFields();

    /** The data or calculated field of that field name, or null. */
    public OZField getField(String fieldName);

    /** Adds a field, or puts it in place of the field of the same name. */
    public void addField(OZField field);

    public void SetState(int state);

    public int GetState();

    /** The sets whose MASTERSET is this set. */
    public OZDataSet[] getDetailSets();

    /** True when the set is bound on its own thread (and connection) for each master row. */
    public boolean isConCurrency();

    public OZResultSet getOZResultSet(OZShadowDataStore shadowds) throws OZBindException;

    public void releaseOZResultSet(OZResultSet rst) throws OZBindException;

    public void bind(IDataModule idm) throws OZBindException;

    public void BindRealTimeReport(IDataModule idm, OZDataOutputStream dos) throws OZBindException;

    public void BindBatchApplication(IDataModule idm) throws OZBindException;

    public void BindRealTimeApplication(IDataModule idm, OZDataOutputStream dos) throws OZBindException;
}
