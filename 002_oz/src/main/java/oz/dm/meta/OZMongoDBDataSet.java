package oz.dm.meta;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.intermediate.IDataModule;
import oz.framework.mongodb.IJsonPath;
import oz.framework.policy.ExceptionFactory;
import oz.framework.errorcode.OZErrorCode;

/**
 * A set of a MongoDB store: the MongoDB plug-in (oz.mongodb.OZJsonPath, loaded by name) reads the
 * rows at JSONPATH (of TABLE) in the store's query result, one column per field.
 */
public class OZMongoDBDataSet extends OZRSDataSet2 {

    private String jsonPath = "$";
    private String table = "";

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        if (atts.getValue("JSONPATH") != null)
            jsonPath = atts.getValue("JSONPATH");
        if (atts.getValue("TABLE") != null)
            table = atts.getValue("TABLE");
    }

    @Override
    public ResultSet getResultSet(IDataModule module) throws OZBindException {
        if (!(dataStore instanceof OZMongoDBDataStore))
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_NOSQL, getName(), "The data store of the set is not a MongoDB store.");
        try {
            IJsonPath path = (IJsonPath) Class.forName("oz.mongodb.OZJsonPath").newInstance();
            return path.getResultSet(this, jsonPath, table, getDataFields());
        } catch (Throwable t) {
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_NOSQL, getName(), "MongoDB Result Set Bind Exception." + t.getMessage(), t);
        }
    }

    @Override
    public void releaseResultSet(ResultSet rst) {
        try {
            if (rst != null)
                rst.close();
        } catch (SQLException e) {
        }
    }

    @Override
    public int getODI_ClassID() {
        return 217;
    }
}
