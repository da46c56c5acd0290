package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

/**
 * <p>Summary: one repository item fetched by HTTP GET (type=access_repository_item)</P>
 * <p/> Description:
 *
 * <DL><DT>The request is read from the GET parameters: the item's path (item), the user
 * (oz_id, oz_pass) and the access id (accessid), the names the server's other GET services use.
 * It runs as a get-items request (128) for the session and permission checks, and answers with the
 * item's content.
 * </DL>
 */
public class OZRepositoryRequestGetItem extends OZCPRequestAbstract {

    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestGetItem");

    private String itemID = "";

    public OZRepositoryRequestGetItem() {
        super();
        setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestGetItem");
    }

    public String getItemID() {
        return itemID;
    }

    public void read(OZHttpServletRequest request, OZHttpServletResponse response) throws IOException {
        itemID = param(request, "item");
        env.setUser(param(request, "oz_id"));
        env.setPasswd(param(request, "oz_pass"));
        String accessid = request.getParameter("accessid");
        if (accessid != null)
            setAccessID(accessid);
        setType(128);
        serviceParameter.append("iID=" + itemID);
    }

    public void fetchMessage(OZDataOutputStream out, OZHttpServer server, OZHttpServletRequest request, OZHttpServletResponse response) throws OZCPException {
        InputStream in = null;
        try {
            IOZRepositoryItem repositoryItem = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryItem();
            int[] errorCode = new int[1];
            String[] erMsg = new String[1];
            InputStream[] items = repositoryItem.getItems(sID, new String[] { itemID }, errorCode, erMsg);
            if (erMsg[0] != null && erMsg[0].length() > 0)
                throw new OZCPException(errorCode[0], erMsg[0]);
            in = items == null ? null : items[0];
            if (in == null)
                throw new OZCPException(OZErrorCode.MNGR_REPOSITORY_DATAHANDLE, "Item is not found : " + itemID);
            response.setContentType("application/octet-stream");
            StreamUtils.copyStream(in, out);
        } catch (IOException e) {
            cat.error("IOException occured during fetching", e);
            throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_SERVER, e.getMessage());
        } catch (OZRepositoryException e) {
            cat.error("OZRepositoryException occured during fetching", e);
            throw new OZCPException(e.getErrorCode(), e.getMessage());
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    private static String param(OZHttpServletRequest request, String name) {
        String value = request.getParameter(name);
        return value == null ? "" : value;
    }
}
