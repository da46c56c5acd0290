package oz.dm.meta;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCMetaSet;
import oz.dm.intermediate.IDataModule;
import oz.framework.policy.ExceptionFactory;
import oz.framework.sdm.ScheduledDataModuleManager;
import oz.uds.rs.RowsResultSet;
import oz.framework.errorcode.OZErrorCode;

/**
 * A set read from a scheduled data module the server keeps (TABLENAME and COLUMNNAME, for the
 * module's parameters): the rows of its table of SETNAME (else the set's own name).
 */
public class OZSDMSet extends OZRSDataSet {

    private String tableName;
    private String columnName;
    private String setName;

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        tableName = atts.getValue("TABLENAME");
        columnName = atts.getValue("COLUMNNAME");
        setName = atts.getValue("SETNAME");
    }

    @Override
    public void init() throws OZBindException {
    }

    @Override
    public ResultSet getResultSet() throws OZBindException {
        String table = setName == null || setName.length() == 0 ? getName() : setName;
        try {
            IDataModule idm = ScheduledDataModuleManager.getInstance().findDataModule(tableName, columnName, ((OZDataModuleImpl) getDataModule()).getParameter());
            if (!(idm instanceof HCDataModule) || idm.GetIDataSetGrp(table) == null)
                throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "No scheduled data of " + tableName + "/" + columnName + " for " + table);
            HCMetaSet meta = idm.GetIDataSetGrp(table).GetMetaSet();
            String[] columns = new String[meta.GetColumnCount()];
            int[] types = new int[columns.length];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = meta.GetColumnName(i);
                types[i] = meta.GetColumnType(i);
            }
            List rows = new ArrayList(((HCDataModule) idm).GetRows(table));
            return new RowsResultSet(getName(), columns, types, rows);
        } catch (OZBindException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "Fail to read scheduled data : " + e.getMessage(), e);
        }
    }

    @Override
    public void releaseResultSet(ResultSet rst) {
    }

    @Override
    public int getODI_ClassID() {
        return 207;
    }
}
