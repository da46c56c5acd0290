package oz.dm.meta;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.framework.policy.ExceptionFactory;
import oz.uds.OZMSIResultSet;
import oz.uds.OZMultiSetDataStore;

/**
 * A multi-set user data store: the class named by CLASSNAME (an OZMultiSetDataStore) is made
 * and given the element's text; the sets in the store read its result sets by their names.
 */
public class OZMSIDataStore extends OZAbstractDataStore implements OZTextable {

    private String className;
    private final StringBuffer text = new StringBuffer();
    private OZMultiSetDataStore store;

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        className = atts.getValue("CLASSNAME");
    }

    public void addChars(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void completeText() {
    }

    public void init() throws OZBindException {
        if (store != null)
            return;
        try {
            store = (OZMultiSetDataStore) Class.forName(className).newInstance();
            store.init(text.toString().trim());
        } catch (Throwable t) {
            store = null;
            throw ExceptionFactory.createBindException(10102001, getName(), "Fail to make the user data store " + className + " : " + t.getMessage(), t);
        }
    }

    public OZMSIResultSet getResultSet(String setName) throws OZBindException {
        init();
        OZMSIResultSet rs = store.getResultSet(setName);
        if (rs == null)
            throw ExceptionFactory.createBindException(10102001, getName(), "The user data store has no result set " + setName);
        return rs;
    }

    public void free() {
        store = null;
    }

    public int getODI_ClassID() {
        return 106;
    }
}
