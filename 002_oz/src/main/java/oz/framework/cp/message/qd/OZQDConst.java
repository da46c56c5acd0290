/*
 * Defines the integer request type codes that OZQDRequest.read and fetchMessage switch on to
 * choose which fields are read and which OZDataFactory call answers. The codes sit in bands: 1390
 * to 1430 for the SAP group, 2010 to 2093 for database, procedure, preview, XML, Mongo and OData
 * requests, and 3010 for the data module.
 */
package oz.framework.cp.message.qd;

public interface OZQDConst {

    // protocol id 발생구간 2000~ 2999
    int CHECK_CONNECTION = 2010;
    int GET_ALL_TABLE_INFO = 2020;
    int GET_PARTIAL_TABLE_INFO = 2021;
    int GET_PROCEDURE_INFO = 2022;
    int GET_PREVIEW_DATA = 2030;
    int GET_MULTISET_META = 2031;
    int GET_PREVIEW_MULTIDATA = 2032;
    int GET_TABLE_INFO = 2040;
    int GET_FIELD_INFO = 2050;
    int GET_XML_NODE_ENTRIES = 2060;
    int GET_XML_PREVIEW = 2070;
    
    // sap
    int GET_SAP_FUNCTIONS = 1390;
    int GET_SAP_PARAMS = 1400;
    int GET_SAP_PARAMS_EX = 1401;
    int GET_SAP_TABLE_PARAMS = 1410;
    int ANALYZE_LIBRARY = 1430;

    int GET_DATAMODULE = 3010;
    
    // protocol id 발생구간 2000~2999
    int GET_ADODATASET_META = 2033;
    int GET_ADODATASET = 2034;
    int GET_MULTIDATA_EX = 2035;
    int GET_PROCEDURE_INFOEX = 2023;
    
    int GET_MULTIDATA_OUTPUT = 2036;
    int GET_PROCEDURE_OUTPUT = 2037;
    int GET_DAMO_META_INFO = 2038;
    int GET_DAMO_FUNCTIONS = 2039;
    int GET_TRANSACTION_QUERY = 2080;
    
    // mongo db
    int MONGO_CHECK_CONNECTION = 2090;
    int GET_MONGO_COLLECTION = 2091;
    int GET_MONGO_PREVIEW = 2092;
	int GET_ODATA_META = 2093;
}
