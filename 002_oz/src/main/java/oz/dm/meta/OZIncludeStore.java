package oz.dm.meta;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.framework.dac.DataModuleLoader;
import oz.framework.policy.ExceptionFactory;

/**
 * A store that includes another ODI (ODINAME, a repository path): it is loaded for the module's
 * user, with the module's parameters, and the include sets read its sets.
 */
public class OZIncludeStore extends OZAbstractDataStore {

    private String odiName;
    private OZDataModuleImpl included;

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        odiName = atts.getValue("ODINAME");
    }

    public void init() throws OZBindException {
        if (included != null)
            return;
        OZDataModuleImpl dm = (OZDataModuleImpl) getDataModule();
        try {
            included = (OZDataModuleImpl) new DataModuleLoader().load(dm.getUserID(), odiName);
        } catch (oz.framework.repositoryex.OZRepositoryException e) {
            throw ExceptionFactory.createBindException(10102001, getName(), "Fail to include " + odiName + " : " + e.getMessage(), e);
        }
        included.setODIFilename(odiName);
        included.setParameter(dm.getParameter());
        included.setDBConnMgr(dm.getDBConnMgr());
        included.setUserID(dm.getUserID());
        included.setClientIP(dm.getClientIP());
        OZDataSet params = included.getParameterSet();
        for (int i = 0; params != null && i < dm.getParameter().length; i++) {
            OZField f = params.getField(dm.getParameter()[i].name);
            if (f instanceof OZAbstractField)
                ((OZAbstractField) f).setValue(dm.getParameter()[i].value);
        }
    }

    /** The included module's set of that name. */
    public OZDataSet getDataSet(String setName) throws OZBindException {
        init();
        OZDataSet set = included.getDataSet(setName);
        if (set == null)
            throw ExceptionFactory.createBindException(10102001, getName(), odiName + " has no set " + setName);
        return set;
    }

    public void free() {
        included = null;
    }

    public int getODI_ClassID() {
        return 109;
    }
}
