/*
 * Decodes one query designer request from a stream and answers it. read consumes the environment,
 * a type code and an ODI byte array, then only the fields that type carries, into instance fields.
 * fetchMessage must run afterwards: it checks admin permission unless the server is bare
 * standalone, builds an OZDataFactory from those fields, dispatches on the same type code to one
 * factory call, and writes an OZQDResponse holding the result. The two switches must stay in step,
 * since a field is filled only for the types whose read case takes it. Failures become an error
 * code, are recorded with setServiceFail and are rethrown as OZCPException.
 */
package oz.framework.cp.message.qd;

import com.ralreto.db.OZTableInfo;
import com.ralreto.log4oz.OZLog;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import oz.OZException;
import oz.XMLException;
import oz.dm.meta.OZDataFactory;
import oz.dm.meta.OZField;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPMessageAbstract;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.OZHttpServer;
import oz.server.OZServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.OZAttributeList;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * QueryDesigner 요청정보를 읽고 처리하는 클래스. OZQueryDesigner와 통신시 필요한 정보와 메소드
 * 제공
 * 
 */
public final class OZQDRequest extends OZCPRequestAbstract implements OZQDConst {

    /*
     * 생성자
     */
    public OZQDRequest() {
        setClassName(OZQDRequest.class.getName());
    }

    /*
     * 멤버이름 선언
     */
    private String dataSetName = "";
    /**
     * The request fields below are set only by read, and only for the types that carry them; read
     * never resets them, so any field the current type does not send keeps its initial or earlier
     * value.
     */
    private String dbName = ""; // q/d database명
    /**
     * Row limit passed to the preview, transaction, multi data set and Mongo preview calls; it
     * stays 0 when the type does not send it.
     */
    private int rowCount = 0;
    /**
     * Filled in place by attributes.read for the types that send attributes, then passed to most
     * factory calls as connection or query settings.
     */
    private OZAttributeList attributes = new OZAttributeList();
    /**
     * Read and used only by GET_TRANSACTION_QUERY, where it is passed to getTransactioSet next to
     * attributes.
     */
    private OZAttributeList extraAttributes = new OZAttributeList();
    /**
     * Read for every request type right after the type code and handed to the OZDataFactory
     * constructor; setOdiContent can replace it.
     */
    private byte[] odiContent;
    /**
     * For GET_TABLE_INFO this object is read from the stream, passed to getTableInfo, and the same
     * object is then set on the response, so the response carries whatever state getTableInfo
     * leaves in it.
     */
    private OZTableInfo tableInfo = new OZTableInfo(); // 쌍방향 테이블정보 전송
    private String procedureName = "";
    /**
     * Sent only with GET_TABLE_INFO and passed to getTableInfo inside a one-element boolean array.
     */
    private boolean tableDetailFlag;
    private String ownerName;
    private String packageName;
    private String tableName;
    /**
     * libraryType and libraryPath are read only for ANALYZE_LIBRARY and go to analyzeLibrary.
     */
    private int libraryType;
    private String libraryPath;
    /**
     * includeViews and tableNames are read only for GET_PARTIAL_TABLE_INFO; tableNames stays null
     * for every other type.
     */
    private boolean includeViews = false;// Include views
    private String[] tableNames = null;
    private String procedureSubName = "";
    /**
     * Read only for GET_MULTIDATA_OUTPUT, where it selects the getMultiDataSetMetaPreview overload
     * that takes a flag.
     */
    private boolean useFlag = false;
    private String auxiliaryText = "";
    private String auxiliaryName = "";

    /**
     * Logger name is the log version prefix from OZSERVERFRAMEWORKVER followed by ".OZQDRequest".
     */
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZQDRequest");

    /**
     * 요청을 처리하고 응답을 주는 메소드
     * 
     * @param out
     *            OZDataOutputStream
     * @param server
     *            OZHttpServer
     * @param req
     *            OZHttpServletRequest
     * @exception OZCPException
     *                processing 도중 예외발생 시
     */
    @Override
    public void fetchMessage(OZDataOutputStream out, OZHttpServer server, OZHttpServletRequest req)
            throws OZCPException {
        // Stays 0 unless the catch block below picks a code for a failure.
        int errCode = 0;
        try {
            cat.debug("Reading Message is successfully completed");

            // The admin check is skipped when OZServer.isBareStandAlone is set; otherwise the
            // repository user must pass isCheckAdmin for this session id and the environment user,
            // or the request fails with 10702000 before any factory work.
            if (!OZServer.isBareStandAlone) {
                try {
                    if (!OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryUser()
                            .isCheckAdmin(sID, env.getUser())) {
                        throw new OZCPException(10702000, "Check your user permission.");
                    }
                } catch (OZRepositoryException e) {
                    // Repository failures are rethrown with their own code and message so that the
                    // catch block below can use them.
                    throw new OZCPException(e.getErrorCode(), e.getMessage());
                }
            }

            OZQDResponse response = new OZQDResponse();
            // Built from fields that read has already set (session id, odiContent, user in env),
            // so read must complete before fetchMessage.
            OZDataFactory factory = new OZDataFactory(sID, odiContent, getClientIP(), server, req, env.getUser());
            cat.debug("Function Type [" + OZCPMessageAbstract.getQDTypeName(getType()) + "]");
            // The response carries the same type code as the request, so the client can match the
            // answer to its request.
            response.setType(getType());

            // One-element out-parameter: the preview calls store their JavaScript log text in slot
            // 0, which is then copied to the response; types that do not pass it leave it null.
            String[] jsLog = new String[1];

            translateEnv(response.getEnvironment());

            // fieldInfo is another one-element out-parameter; the damo, preview and transaction
            // calls put an OZField array in slot 0, which those cases cast and set as the field
            // list.
            Object[] fieldInfo = null;
            OZField[] fieldInfos = null;
            switch (getType()) {
            case GET_SAP_FUNCTIONS: {
                List funcList = factory.getFunctions(dbName, ownerName);
                OZAttributeList atts = new OZAttributeList();

                // Each function name maps to its list index as a string, for example a list of A
                // and B gives A to "0" and B to "1".
                for (int i = 0; i < funcList.size(); i++) {
                    atts.put((String) funcList.get(i), i + "");
                }

                response.setAttributes(atts);
                break;
            }
            case GET_SAP_PARAMS: {
                // getFunctionParameters fills slot 0 of both arrays: ioTypes becomes the response
                // attributes and ptypes the field info table.
                OZAttributeList[] ioTypes = new OZAttributeList[1];
                Hashtable[] ptypes = new Hashtable[1];
                factory.getFunctionParameters(dbName, packageName, ioTypes, ptypes);
                
                response.setAttributes(ioTypes[0]);
                response.setFieldInfos(ptypes[0]);
                break;
            }
            case GET_SAP_PARAMS_EX: {
                // Same out-parameter pattern as GET_SAP_PARAMS, but answered by
                // getFunctionParametersEx.
                OZAttributeList[] ioTypes = new OZAttributeList[1];
                Hashtable[] ptypes = new Hashtable[1];
                factory.getFunctionParametersEx(dbName, packageName, ioTypes, ptypes);
                
                response.setAttributes(ioTypes[0]);
                response.setFieldInfos(ptypes[0]);
                break;
            }
            case GET_SAP_TABLE_PARAMS: {
                response.setAttributes(factory.getTableParameters(dbName, packageName, tableName));
                break;
            }
            case ANALYZE_LIBRARY: {
                response.setCandidates(factory.analyzeLibrary(libraryType, libraryPath));
                break;
            }
            case CHECK_CONNECTION: {
                response.setConnectivity(factory.checkConnection(dbName, attributes));
                break;
            }
            case GET_ALL_TABLE_INFO: {
                response.setResponseData(factory.getAllTableInfo(dbName, attributes));
                break;
            }
            case GET_PARTIAL_TABLE_INFO: {
                response.setResponseData(factory.getPartialTableInfo(dbName, attributes, includeViews, tableNames));
                break;
            }
            case GET_PROCEDURE_INFO: {
                response.setResponseData(factory.getProcedureInfo(dbName, attributes, procedureName));
                break;
            }
            // 2023
            case GET_PROCEDURE_INFOEX: {
                response.setResponseData(
                        factory.getProcedureInfoEx(dbName, attributes, procedureName, procedureSubName));
                break;
            }
            // 2037
            case GET_PROCEDURE_OUTPUT: {
                response.setResponseData(
                        factory.getProcedureOutput(dbName, attributes, procedureName, procedureSubName));
                break;
            }
            // 2038
            case GET_DAMO_META_INFO: {
                fieldInfo = new Object[1];
                response.setDataModule(
                        factory.getDamoMetaInfo(dataSetName, rowCount, attributes, fieldInfo, true, jsLog));
                // The cast assumes slot 0 holds an OZField array or null; any other object throws
                // ClassCastException, which the catch block maps to 1032400001.
                fieldInfos = (OZField[]) fieldInfo[0];
                response.setFieldList(fieldInfos);
                response.setJavaScriptLogs(jsLog[0]);
                break;
            }
            // 2039
            case GET_DAMO_FUNCTIONS: {
                response.setResponseData(
                        factory.getDamoFunctions(dbName, attributes, procedureName, procedureSubName));
                break;
            }
            case GET_PREVIEW_DATA: {
                fieldInfo = new Object[1];
                response.setDataModule(factory.getPreviewData(dataSetName, rowCount, attributes, fieldInfo, true, jsLog));
                fieldInfos = (OZField[]) fieldInfo[0];
                response.setFieldList(fieldInfos);
                response.setJavaScriptLogs(jsLog[0]);
                break;
            }
            // 2080
            case GET_TRANSACTION_QUERY: {
                fieldInfo = new Object[1];
                response.setDataModule(
                        factory.getTransactioSet(dataSetName, rowCount, attributes, extraAttributes, fieldInfo, true, jsLog));
                fieldInfos = (OZField[]) fieldInfo[0];
                response.setFieldList(fieldInfos);
                response.setJavaScriptLogs(jsLog[0]);
                break;
            }
            case GET_MULTISET_META: {
                response.setMultiSetResult(factory.getMultiDataSetMeta(dataSetName, attributes));
                break;
            }
            case GET_PREVIEW_MULTIDATA: {
                response.setMultiSetResult(
                        factory.getMultiDataSetPreview(dataSetName, rowCount, attributes, jsLog));
                response.setJavaScriptLogs(jsLog[0]);
                break;
            }
            // 2033
            case GET_ADODATASET_META: {
            	// ADO data set types still have their fields consumed by read, but this case
            	// always refuses them with 10903000.
            	throw new OZCPException(10903000, "Requested service is not supported int this version");
            }
            // 2034
            case GET_ADODATASET: {
            	throw new OZCPException(10903000, "Requested service is not supported int this version ");
            }
            //2035
            case GET_MULTIDATA_EX: {
                response.setMultiSetResult(
                        factory.getMultiDataSetMetaPreview(dataSetName, rowCount, attributes, jsLog));
                response.setJavaScriptLogs(jsLog[0]);
                break;
            }
            // 2036
            case GET_MULTIDATA_OUTPUT: {
                // Unlike GET_MULTIDATA_EX, this passes useFlag, so the flag-taking overload of
                // getMultiDataSetMetaPreview is used.
                response.setMultiSetResult(factory.getMultiDataSetMetaPreview(dataSetName, rowCount,
                        attributes, useFlag, jsLog));
                response.setJavaScriptLogs(jsLog[0]);
                break;
            }
            // 2050
            case GET_FIELD_INFO: {
                response.setFieldList(factory.getFieldInfo(dataSetName));
                break;
            }
            // 2040
            case GET_TABLE_INFO: {
                // getTableInfo takes the detail flag as a one-element boolean array; the array is
                // not read again after the call.
                boolean[] dummi = new boolean[1];
                dummi[0] = tableDetailFlag;
                factory.getTableInfo(dbName, attributes, dummi, procedureName, tableInfo);
                response.setTableInfo(tableInfo);
                break;
            }
            // 2070
            case GET_XML_PREVIEW: {
                response.setDataModule(factory.getXmlPreview(attributes));
                break;
            }
            // 2090, initiate mongo db connection
            case MONGO_CHECK_CONNECTION: {
                response.setConnectivity(factory.mongoCheckConnection(dbName, attributes));
                break;
            }

            // 2091
            case GET_MONGO_COLLECTION: {
                List funcList = factory.getCollectionList(dbName, ownerName);
                OZAttributeList atts = new OZAttributeList();

                // Collection names are indexed the same way as the SAP function list: each name
                // maps to its position as a string.
                for (int i = 0; i < funcList.size(); i++) {
                    atts.put((String) funcList.get(i), i + "");
                }

                response.setAttributes(atts);
                break;
            }

            // 2092
            case GET_MONGO_PREVIEW: {
                response.setResultString(factory.getMongoDBPreview(dbName, attributes, rowCount));
                break;
            }
            
            // 2093
            case GET_ODATA_META: {
            	response.setResultString(factory.getODataMeta(dbName, attributes));
            	break;
            }
            case GET_DATAMODULE: {
                // The data module is flagged with setIsQDSDMExecute(true) before
                // getDataModule(attributes) builds the result, so the flag is in place during that
                // build.
                factory.getDataModule().setIsQDSDMExecute(true);
                response.setDataModule(factory.getDataModule(attributes));
                break;
            }
            // Codes with no case here fail with 10903000; this includes GET_XML_NODE_ENTRIES,
            // whose fields read does consume.
            default: {
                throw new OZCPException(10903000,
                        "Requested service is not supported in this version");
            }
            }
            // The response is written only after a case has completed, and setServiceOK runs only
            // if that write does not throw.
            response.write(out);
            this.setServiceOK();
        } catch (Exception e) {
            cat.error("Exception occured during fetching", e);
            // Branches are tested in order and the first match decides; an OZException keeps the
            // code it already carries.
            if (e instanceof OZException) {
                errCode = ((OZException) e).getCode();
            } else if (e instanceof IOException) {
                errCode = 1032400002;
            } else if (e instanceof FileNotFoundException) {
                errCode = 1032400003;
            } else if (e instanceof EOFException) {
                errCode = 1032400004;
            } else if (e instanceof SQLException) {
                errCode = 1032400005;
            } else if (e instanceof MalformedURLException) {
                errCode = 1032400006;
            } else if (e instanceof XMLException) {
                errCode = 1032400007;
            } else if (e instanceof Exception) {
                // Any other exception reaching this point gets 1032400001.
                errCode = 1032400001;
            } else {
                errCode = 1032000001;
            }
            cat.debug("ERRORCODE[" + errCode + "] :" + e.toString());
            // The failure is recorded with its code, message and stack trace before being
            // rethrown, so the caller gets an OZCPException with that code and the exception text.
            setServiceFail(errCode, e.getMessage(), StringUtil.stackTraceOf(e));
            throw new OZCPException(errCode, e.toString());
        }
    }

    @Override
    public void read(OZDataInputStream in) throws IOException {

        // The order of reads is the wire format: environment, type code, ODI bytes, then the
        // type-specific fields below, so a client must write them in exactly this order.
        env.read(in);
        setType(in.readInt());
        // Read for every type, before the type-specific switch, including types this method does
        // not recognise.
        odiContent = StreamUtils.readByteArray(in);

        switch (getType()) {
        case GET_SAP_FUNCTIONS: {
            dbName = in.readString();
            ownerName = in.readString();
            break;
        }
        // Both SAP parameter types carry the same two strings and differ only in which factory
        // method fetchMessage calls.
        case GET_SAP_PARAMS:      // 1400
        case GET_SAP_PARAMS_EX: { // 1401
            dbName = in.readString();
            packageName = in.readString();
            break;
        }
        case GET_SAP_TABLE_PARAMS: {
            dbName = in.readString();
            packageName = in.readString();
            tableName = in.readString();
            break;
        }
        case ANALYZE_LIBRARY: {
            libraryType = in.readInt();
            libraryPath = in.readString();
            break;
        }
        case CHECK_CONNECTION: {
            dbName = in.readString();
            // OZAttributeList.read fills the existing attributes object rather than creating a new
            // one.
            attributes.read(in);
            break;
        }
        case GET_ALL_TABLE_INFO: {
            dbName = in.readString();
            attributes.read(in);
            break;
        }
        case GET_PARTIAL_TABLE_INFO: {
            dbName = in.readString();
            attributes.read(in);
            includeViews = in.readBoolean();
            // A negative count is rejected before anything is collected; for example a count of 3
            // reads three strings into tableNames, and 0 yields an empty array.
            int len = in.readInt();
            if (len < 0)
                throw new IOException("Invalid table name count [" + len + "]");
            List names = new ArrayList();
            for (int i = 0; i < len; i++)
                names.add(in.readString());
            tableNames = (String[]) names.toArray(new String[names.size()]);
            break;
        }

        case GET_PROCEDURE_INFO: {
            dbName = in.readString();
            procedureName = in.readString();
            break;
        }
        // 2023
        case GET_PROCEDURE_INFOEX: {
            dbName = in.readString();
            procedureName = in.readString();
            procedureSubName = in.readString();
            break;
        }
        // 2037
        case GET_PROCEDURE_OUTPUT: {
            dbName = in.readString();
            procedureName = in.readString();
            procedureSubName = in.readString();
            attributes.read(in);
            break;
        }
        // 2038
        case GET_DAMO_META_INFO: {
            dataSetName = in.readString();
            rowCount = in.readInt();
            attributes.read(in);
            break;
        }
        // Only dbName is sent, so attributes, procedureName and procedureSubName passed by
        // fetchMessage keep their initial values.
        case GET_DAMO_FUNCTIONS: {
            dbName = in.readString();
            break;
        }
        case GET_PREVIEW_DATA: {
            dataSetName = in.readString();
            rowCount = in.readInt();
            attributes.read(in);
            break;
        }
        // 2080
        case GET_TRANSACTION_QUERY: {
            dataSetName = in.readString();
            rowCount = in.readInt();
            attributes.read(in);
            // The second attribute list follows the first directly; getTransactioSet receives
            // both.
            extraAttributes.read(in);
            break;
        }
        // Only attributes are sent; fetchMessage passes them to getDataModule.
        case GET_DATAMODULE: {
            attributes.read(in);
            break;

        }
        // For the multi set types the attributes come first and dataSetName after, the reverse of
        // GET_PREVIEW_DATA, where dataSetName and rowCount lead.
        case GET_MULTISET_META: {
            attributes.read(in);
            dataSetName = in.readString();
            break;
        }
        case GET_PREVIEW_MULTIDATA: {
            attributes.read(in);
            dataSetName = in.readString();
            rowCount = in.readInt();
            break;
        }
        // 2033
        case GET_ADODATASET_META: {
            attributes.read(in);
            dataSetName = in.readString();
            break;
        }
        // 2034
        case GET_ADODATASET: {
            attributes.read(in);
            dataSetName = in.readString();
            rowCount = in.readInt();
            break;
        }
        // 2035
        case GET_MULTIDATA_EX: {
            attributes.read(in);
            dataSetName = in.readString();
            rowCount = in.readInt();
            break;
        }
        // 2036
        case GET_MULTIDATA_OUTPUT: {
            attributes.read(in);
            dataSetName = in.readString();
            rowCount = in.readInt();
            useFlag = in.readBoolean();
            break;
        }
        case GET_FIELD_INFO: {
            dataSetName = in.readString();
            break;
        }
        // tableInfo is read from the stream here and reused as the response payload in
        // fetchMessage.
        case GET_TABLE_INFO: {
            dbName = in.readString();
            attributes.read(in);
            procedureName = in.readString();
            tableInfo.read(in);
            tableDetailFlag = in.readBoolean();
            break;
        }
        // Fields are read here, but fetchMessage has no case for this type and falls into its
        // default.
        case GET_XML_NODE_ENTRIES: {
            dbName = in.readString();
            attributes.read(in);
            break;
        }
        case GET_XML_PREVIEW: {
            attributes.read(in);
            break;
        }
        // 2090
        case MONGO_CHECK_CONNECTION: {
            dbName = in.readString();
            attributes.read(in);
            break;
        }
        case GET_MONGO_COLLECTION: {
            dbName = in.readString();
            ownerName = in.readString();
            break;
        }
        // 2092
        case GET_MONGO_PREVIEW: {
            dbName = in.readString();
            rowCount = in.readInt();
            attributes.read(in);
            break;
        }
        // 2093
        case GET_ODATA_META: {
        	dbName = in.readString();
            attributes.read(in);
            break;
        }

        // Unknown types read nothing past the common header; fetchMessage then rejects them in its
        // default case.
        default:
        }
    }

    /**
     * Serializes nothing; the reply is written by OZQDResponse inside fetchMessage.
     */
    @Override
    public void write(OZDataOutputStream out) {

    }

    /**
     * Sets dataSetName without going through read; the parameter is named xmlName but is stored as
     * the data set name.
     */
    public void setDataSetName(String xmlName) {
        this.dataSetName = xmlName;
    }

    /**
     * Replaces the bytes that fetchMessage later hands to the OZDataFactory constructor; a later
     * read overwrites them again.
     */
    public void setOdiContent(byte[] odiContent) {
        this.odiContent = odiContent;
    }

}
