/*
 * Builds a new OZComponent for an XML tag name, and separately reports whether a tag name counts
 * as a data-module component. getComponent walks a chain of case-sensitive string comparisons and
 * constructs a fresh object for the first match, so no instance is shared between calls; an
 * unknown tag yields null. The source argument matters for only one tag, where the element's
 * attributes decide which store class to build. The parser may supply these attributes in the SAX1
 * AttributeList form or the SAX2 Attributes form. isDataModuleComponentTag keeps its own list of
 * names apart from the factory chain, so adding a tag to one does not change the other.
 */
package oz.dm.meta;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;

import oz.dm.meta.cq.OZClearQuestDataSet;
import oz.dm.meta.cq.OZClearQuestFilter;
import oz.dm.meta.cq.OZClearQuestSortOption;
import oz.dm.meta.cq.OZClearQuestStore;

/**
* A factory class to instantiate the correct component for a particular XML tag.
*/
public final class OZComponentFactory
{

    /**
     * Returns a new component for whichtag, or null when no branch matches; because the comparison
     * is exact, "datafield" in lower case gives null. Some tags share a class: OZXSDFIELD and
     * OZDTDFIELD both give OZDTDField, and OZQUERY and OZRDBSET both give OZDBQuerySet. The nine
     * database tags all build OZDBMS and differ only in the code string passed to it. For example,
     * OZMS-SQL gives OZDBMS("MSSQL") and OZIBM-DB2 gives OZDBMS("DB2"), so the tag text and the
     * stored code need not be equal. source is read only in the OZNOSQLSTORE branch.
     */
    public static OZComponent getComponent(Object source, String whichtag) {
        // whichtag is dereferenced before any check, so a null tag throws NullPointerException
        // instead of returning null.
        if (whichtag.equals("PARAMFIELD"))
            return new OZParameterField();
        else if (whichtag.equals("DATAFIELD"))
            return new OZBasicDataField();
        else if (whichtag.equals("CALCULATEFIELD"))
            return new OZCalculatedFieldEx();
        else if (whichtag.equals("OZXMLEXFIELD"))
            return new OZXMLExField();
        else if (whichtag.equals("OZXSDFIELD"))
            return new OZDTDField();
        else if (whichtag.equals("OZDTDFIELD"))
            return new OZDTDField();
        else if (whichtag.equals("OZINCLUDEFIELD"))
            return new OZIncludeField();
        else if (whichtag.equals("OZWSDATAFIELD"))
            return new OZWSDataField();
        else if (whichtag.equals("OZWSINPUTFIELD"))
            return new OZWSInputField();
        else if (whichtag.equals("OZWSDAC"))
            return new OZWSDAC();
        else if (whichtag.equals("OZQUERY") || whichtag.equals("OZRDBSET"))
            return new OZDBQuerySet();
        else if (whichtag.equals("OZUDSET"))
            return new OZUDSet();
        else if (whichtag.equals("OZSHADOWDATASET"))
            return new OZShadowDataSet();
        else if (whichtag.equals("OZPARAMETERSET"))
            return new OZParameterSet();
        else if (whichtag.equals("OZXMLSET"))
            return new OZXMLSet();
        else if (whichtag.equals("OZCSVSET"))
            return new OZCSVSet();
        else if (whichtag.equals("OZPIVOTINGSET"))
            return new OZPivotingSet();
        else if (whichtag.equals("OZSDMSET"))
            return new OZSDMSet();
        else if (whichtag.equals("OZMSISET"))
            return new OZMSIDataSet();
        else if (whichtag.equals("OZXMLEXSET"))
            return new OZXMLExDataSet();
        else if (whichtag.equals("OZSAPSET"))
            return new OZSAPDataSet();
        else if (whichtag.equals("OZINCLUDESET"))
            return new OZIncludeSet();
        else if (whichtag.equals("OZWSSET"))
            return new OZWSSet();
        else if (whichtag.equals("OZRDBMULTISET"))
            return new OZRDBMultiDataSet();
        else if (whichtag.equals("OZCQSET"))
            return new OZClearQuestDataSet();
        else if (whichtag.equals("OZPROCEDURESET"))
            return new OZProcedureDataSet();
        else if (whichtag.equals("PROCEDUREPARAMETER"))
            return new OZProcedureParameter();
        else if (whichtag.equals("OZSQLACTION"))
            return new OZSQLAction();
        else if (whichtag.equals("OZFILESTATEMENT"))
            return new OZFileStatement();
        else if (whichtag.equals("OZHTTPSTATEMENT"))
            return new OZHTTPStatement();
        else if (whichtag.equals("OZODBC"))
            return new OZDBMS("ODBC");
        else if (whichtag.equals("OZORACLE"))
            return new OZDBMS("ORACLE");
        else if (whichtag.equals("OZINFORMIX"))
            return new OZDBMS("INFORMIX");
        else if (whichtag.equals("OZSYBASE"))
            return new OZDBMS("SYBASE");
    	else if (whichtag.equals("OZMS-SQL"))
            return new OZDBMS("MSSQL");
        else if (whichtag.equals("OZIBM-DB2"))
            return new OZDBMS("DB2");
        else if (whichtag.equals("OZUSER-DEFINED"))
            return new OZDBMS("USER");
        else if (whichtag.equals("OZDBSTORE"))
            return new OZDBMS("OZDBSTORE");
        else if (whichtag.equals("OZUNI-SQL"))
            return new OZDBMS("UNISQL");
        else if (whichtag.equals("OZPARAMETERSTORE"))
            return new OZParameterStore();
        else if (whichtag.equals("OZUDSTORE"))
            return new OZUDStore();
        else if (whichtag.equals("OZSHADOWDATAGROUP"))
            return new OZShadowDataStore();
        else if (whichtag.equals("OZFILESTORE"))
            return new OZFileStore();
        else if (whichtag.equals("OZHTTPSTORE"))
            return new OZHTTPStore();
        else if (whichtag.equals("OZXMLEXSTORE"))
            return new OZXMLExDataStore();
        else if (whichtag.equals("OZMSISTORE"))
            return new OZMSIDataStore();
        else if (whichtag.equals("OZSAPSTORE"))
            return new OZSAPDataStore();
        else if (whichtag.equals("OZINCLUDESTORE"))
            return new OZIncludeStore();
        else if (whichtag.equals("OZWSSTORE"))
            return new OZWSStore();
        else if (whichtag.equals("OZSOAPSTORE"))
            return new OZSOAPStore();
        else if (whichtag.equals("OZCQSTORE"))
            return new OZClearQuestStore();
        else if (whichtag.equals("SCRIPT"))
            return new OZScriptEvent();
        else if (whichtag.equals("STARTSQLSTRING"))
            return new OZPreQuery();
        else if (whichtag.equals("ENDSQLSTRING"))
            return new OZPostQuery();
        else if (whichtag.equals("OZDATAMODULE"))
            return new OZDataModuleImpl();
        else if (whichtag.equals("ORDERBY"))
            return new OZClearQuestSortOption();
        else if (whichtag.equals("CQFILTER"))
            return new OZClearQuestFilter();
        else if (whichtag.equals("OZADODATASETSTORE"))
            return new OZADODataSetStore();
        else if (whichtag.equals("OZADODATASET"))
            return new OZADODataSet();
        else if (whichtag.equals("OZTRANSACTION"))
            return new OZTransaction();
        else if (whichtag.equals("OZTRANSACTIONSET"))
            return new OZTransactionSet();
        else if (whichtag.equals("OZTRANSACTIONPARAMETER"))
            return new OZTransactionParameter();
        else if (whichtag.equals("OZNOSQLSTORE")) {
            // only the MongoDB vendor is supported
            if (source instanceof AttributeList && ((AttributeList)source).getValue("VENDOR").equalsIgnoreCase("MongoDB"))
                return new OZMongoDBDataStore();
            // Mirrors the AttributeList test above for a SAX2 parser, so either interface leads to
            // the same result. The VENDOR value is compared ignoring case, so "mongodb" or
            // "MONGODB" also produces an OZMongoDBDataStore.
            if (source instanceof Attributes && ((Attributes)source).getValue("VENDOR").equalsIgnoreCase("MongoDB"))
                return new OZMongoDBDataStore();
            // Reached when the vendor is anything other than MongoDB, or when source is neither
            // attribute type. A null source lands here too, because instanceof is false for null.
            // Callers therefore get the same null as for an unknown tag and cannot tell the two
            // cases apart from the return value.
            return null;
        }
        else if (whichtag.equals("OZNOSQLSET"))
            return new OZMongoDBDataSet();
        else if (whichtag.equals("OZNOSQLFIELD"))
            return new OZMongoDBField();
        else if (whichtag.equals("OZNOSQLPARAMETERS"))
            return new OZNoSqlParameters();
        else if (whichtag.equals("OZNOSQLPARAMETER"))
            return new OZNoSqlParameter();
        else if (whichtag.equals("OZRESTAPISTORE"))
        	return new OZODataDataStore();
        else if (whichtag.equals("OZRESTAPISET"))
        	return new OZODataDataSet();
        else if (whichtag.equals("OZRESTAPIFIELD"))
        	return new OZODataField();
        else
            return null;
    }

    /**
     * Answers by membership in a fixed list of names, using the same case-sensitive equals as
     * getComponent. The list does not match the factory one for one. OZDTDSET, OZXSDSET,
     * OZMSIRESULTSET, OZACTION and OZUACTION give true here but fall through to the factory's
     * final null. OZRDBSET is built by the factory but gives false here. OZNOSQLSTORE gives true,
     * though the factory returns null for it unless the vendor is MongoDB. A true result therefore
     * does not promise a non-null component from getComponent.
     */
    public static boolean isDataModuleComponentTag(String which) {
        // A null which throws NullPointerException on the first equals. The || chain stops at the
        // first name that matches, so the result is true as soon as one matches and false only
        // after every name has been compared.
        return (which.equals("DATAFIELD") ||
                which.equals("PARAMFIELD") ||
                which.equals("CALCULATEFIELD") ||
                which.equals("OZXMLEXFIELD") ||
                which.equals("OZDTDFIELD") ||
                which.equals("OZXSDFIELD") ||
                which.equals("OZINCLUDEFIELD")
            ||which.equals("OZWSDATAFIELD")
            ||which.equals("OZWSINPUTFIELD")
            ||which.equals("OZWSDAC")
            ||which.equals("OZQUERY") ||
                which.equals("OZPARAMETERSET") ||
                which.equals("OZUDSET") ||
                which.equals("OZSHADOWDATASET") ||
                which.equals("OZXMLSET") ||
                which.equals("OZCSVSET") ||
                which.equals("OZSDMSET") ||
                which.equals("OZPIVOTINGSET") ||
                which.equals("OZMSISET") ||
                which.equals("OZSAPSET") ||
                which.equals("OZXMLEXSET") ||
                which.equals("OZDTDSET") ||
                which.equals("OZXSDSET") ||
                which.equals("OZMSIRESULTSET") ||
                which.equals("OZINCLUDESET") ||
                which.equals("OZWSSET")||
                which.equals("OZRDBMULTISET")||
                which.equals("OZCQSET")||
                which.equals("OZPROCEDURESET") ||
                which.equals("PROCEDUREPARAMETER") ||
            which.equals("OZADODATASET") ||
            which.equals("OZACTION") ||
            which.equals("OZUACTION") ||
                which.equals("OZSQLACTION") ||
                which.equals("OZFILESTATEMENT") ||
                which.equals("OZHTTPSTATEMENT") ||
                which.equals("OZDBSTORE") ||
                which.equals("OZUNI-SQL") ||
                which.equals("OZODBC") ||
                which.equals("OZORACLE") ||
                which.equals("OZINFORMIX") ||
                which.equals("OZMS-SQL") ||
                which.equals("OZUSER-DEFINED") ||
                which.equals("OZSYBASE") ||
                which.equals("OZIBM-DB2") ||
                which.equals("OZHTTPSTORE") ||
                which.equals("OZFILESTORE") ||
                which.equals("OZSHADOWDATAGROUP") ||
                which.equals("OZPARAMETERSTORE") ||
                which.equals("OZUDSTORE") ||
                which.equals("OZMSISTORE") ||
                which.equals("OZSAPSTORE") ||
                which.equals("OZDTDSTORE") ||
                which.equals("OZXSDSTORE") ||
                which.equals("OZINCLUDESTORE") ||
                which.equals("OZXMLEXSTORE") ||
                which.equals("OZWSSTORE")||
                which.equals("OZSOAPSTORE")||
                which.equals("OZCQSTORE")||
            which.equals("OZADODATASETSTORE")
            || which.equals("SCRIPT") ||
                which.equals("OZDATAMODULE") ||
            which.equals("STARTSQLSTRING") ||
            which.equals("ENDSQLSTRING") ||
            which.equals("ORDERBY") ||
            which.equals("CQFILTER") ||
            which.equals("OZTRANSACTIONSET") ||
            which.equals("OZTRANSACTION") ||
            which.equals("OZTRANSACTIONPARAMETER") ||
            which.equals("OZNOSQLSTORE") ||
            which.equals("OZNOSQLSET") ||
            which.equals("OZNOSQLFIELD") ||
            which.equals("OZNOSQLPARAMETERS") ||
            which.equals("OZNOSQLPARAMETER") ||
            which.equals("OZRESTAPISTORE") ||
            which.equals("OZRESTAPISET") ||
            which.equals("OZRESTAPIFIELD")
        );
    }

}
