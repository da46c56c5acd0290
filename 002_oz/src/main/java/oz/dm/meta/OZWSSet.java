package oz.dm.meta;

import java.io.InputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.framework.policy.ExceptionFactory;
import oz.framework.errorcode.OZErrorCode;

/**
 * A web service set: its text, with the module's parameters put in, is the request (for a SOAP
 * store an envelope, sent with its SOAPACTION) posted to the service of its store; the rows are
 * read from the answer as in an XML set.
 */
public class OZWSSet extends OZXMLExDataSet {

    private String soapAction = "";

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        if (atts.getValue("SOAPACTION") != null)
            soapAction = atts.getValue("SOAPACTION");
    }

    @Override
    protected InputStream source(String request) throws OZBindException {
        if (!(dataStore instanceof OZHTTPStore))
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "The data store of the set is not a web service store.");
        OZHTTPStore store = (OZHTTPStore) dataStore;
        String type = dataStore instanceof OZSOAPStore ? "text/xml; charset=" + store.getEncoding() : "application/xml; charset=" + store.getEncoding();
        try {
            return store.post("", request.getBytes(Charset.forName(store.getEncoding())), new String[] { "Content-Type", type, "SOAPAction", soapAction });
        } catch (IOException e) {
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "Fail to call the service of " + getName() + " : " + e.getMessage(), e);
        }
    }

    @Override
    public int getODI_ClassID() {
        return 212;
    }
}
