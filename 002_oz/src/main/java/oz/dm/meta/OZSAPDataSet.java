package oz.dm.meta;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.framework.policy.ExceptionFactory;
import oz.framework.sap.ISAPJCO;
import oz.framework.errorcode.OZErrorCode;

/**
 * A set of an SAP function call: its text, with the module's parameters put in, is the call; the
 * SAP plug-in (oz.sap.jco.OZSAPJCO, loaded by name) runs it over the store's connection, with the
 * module's parameters as the function's import values, EXFIELD the field to export and POST what
 * to run after the call.
 */
public class OZSAPDataSet extends OZRSDataSet {

    private String exField = "";
    private String post = "";

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        if (atts.getValue("EXFIELD") != null)
            exField = atts.getValue("EXFIELD");
        if (atts.getValue("POST") != null)
            post = atts.getValue("POST");
    }

    @Override
    public ResultSet getResultSet() throws OZBindException {
        if (!(dataStore instanceof OZSAPDataStore))
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "The data store of the set is not an SAP store.");
        Parameter[] params = ((OZDataModuleImpl) getDataModule()).getParameter();
        String[][] functions = new String[params.length][];
        for (int i = 0; i < params.length; i++)
            functions[i] = new String[] { params[i].name, params[i].value };
        try {
            ISAPJCO jco = (ISAPJCO) Class.forName("oz.sap.jco.OZSAPJCO").newInstance();
            return jco.getResultSet((OZSAPDataStore) dataStore, getExecuteQuery(), exField, functions, ((OZSAPDataStore) dataStore).getConnectionName(), post);
        } catch (OZBindException e) {
            throw e;
        } catch (Throwable t) {
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "Fail to call SAP : " + t.getMessage(), t);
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
        return 210;
    }
}
