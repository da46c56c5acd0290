package oz.dm.meta;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;

/** A store of SAP function calls over the connection alias CONNECTIONNAME (the SAP plug-in's pool). */
public class OZSAPDataStore extends OZAbstractDataStore {

    private String connectionName = "";

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        if (atts.getValue("CONNECTIONNAME") != null)
            connectionName = atts.getValue("CONNECTIONNAME");
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void init() throws OZBindException {
    }

    public void free() {
    }

    public int getODI_ClassID() {
        return 108;
    }
}
