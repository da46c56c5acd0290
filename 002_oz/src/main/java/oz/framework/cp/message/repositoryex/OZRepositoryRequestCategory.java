package oz.framework.cp.message.repositoryex;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

/**
 * <p>Summary: the request on categories at REPOSITORY EXTENSION level to the server</P>
 * <p/> Description:
 *
 * <DL><DT>Creates categories (ACCESS_CREATE_CATEGORY: each name with its parent category, as the
 * viewer's OZRepositoryRequestCategory writes them, then the comment) or asks whether a category
 * exists (ACCESS_HAS_THE_CATEGORY: its path).
 * </DL>
 */
public class OZRepositoryRequestCategory extends OZCPRequestAbstract {

    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestCategory");

    public final static int ACCESS_CREATE_CATEGORY = 0x0002;
    public final static int ACCESS_HAS_THE_CATEGORY = 0x10000;

    private String categoryID = "-1";
    private String comment = "";
    private String[] categoryNames;
    private String[] parentCategoryIDs;

    public OZRepositoryRequestCategory() {
        super();
        setClassName("oz.framework.cp.message.repositoryex.OZRepositoryRequestCategory");
    }

    public void setcID(String cID) {
        this.categoryID = cID;
    }

    public void setcComment(String comment) {
        this.comment = comment;
    }

    public void setcNames(String[] cNames) {
        this.categoryNames = cNames;
    }

    public void setpcIDs(String[] pcIDs) {
        this.parentCategoryIDs = pcIDs;
    }

    @Override
    public void read(OZDataInputStream in) throws IOException {
        try {
            env.read(in);
            setType(in.readInt());
            switch (type) {
            case ACCESS_CREATE_CATEGORY: {
                int length = in.readInt();
                categoryNames = new String[length];
                parentCategoryIDs = new String[length];
                for (int i = 0; i < length; i++) {
                    categoryNames[i] = in.readString();
                    parentCategoryIDs[i] = in.readString();
                    serviceParameter.append("cNames[" + i + "]=" + categoryNames[i] + ", pcIDs[" + i + "]=" + parentCategoryIDs[i] + ", ");
                }
                comment = in.readString();
                serviceParameter.append("comment=" + comment);
                break;
            }
            case ACCESS_HAS_THE_CATEGORY:
                categoryID = in.readString();
                serviceParameter.append("cID=" + categoryID);
                break;
            default:
                break;
            }
        } catch (IOException e) {
            cat.error("Error occured during reading Message via network", e);
            throw e;
        }
    }

    @Override
    public void write(OZDataOutputStream out) throws IOException {
        try {
            out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());
            switch (type) {
            case ACCESS_CREATE_CATEGORY: {
                int length = categoryNames.length;
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    out.writeString(categoryNames[i]);
                    out.writeString(parentCategoryIDs[i]);
                }
                out.writeString(comment);
                break;
            }
            case ACCESS_HAS_THE_CATEGORY:
                out.writeString(categoryID);
                break;
            default:
                break;
            }
            out.flush();
        } catch (IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }

    @Override
    public void fetchMessage(OZDataOutputStream out, OZHttpServer server, OZHttpServletRequest request) throws OZCPException {
        try {
            IOZRepositoryCategory category = OZRepositoryAdapterFactory.getInstance().getOZRepositoryCategory();
            OZRepositoryResponseCategory res = new OZRepositoryResponseCategory();
            res.setType(getType());
            translateEnv(res.getEnvironment());
            switch (getType()) {
            case ACCESS_CREATE_CATEGORY: {
                int[] errorCode = new int[categoryNames.length];
                String[] erMsg = new String[categoryNames.length];
                res.setcIDs(category.createCategory(sID, categoryNames, parentCategoryIDs, comment, errorCode, erMsg));
                res.setErrorCode(errorCode);
                res.setErrorMsg(erMsg);
                break;
            }
            case ACCESS_HAS_THE_CATEGORY:
                res.setExists(category.hasTheCategory(sID, categoryID));
                break;
            default:
                throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_UNKNOWN_SERVICE, "Requested service is not supported in this version");
            }
            setServiceOK();
            res.write(out);
        } catch (IOException e) {
            cat.error("IOException occured during fetching", e);
            throw new OZCPException(OZErrorCode.COMMON_PROTOCOL_SERVER, e.getMessage());
        } catch (OZRepositoryException e) {
            cat.error("OZRepositoryException occured during fetching", e);
            throw new OZCPException(e.getErrorCode(), e.getMessage());
        }
    }
}
