/*
 * Builds result sets from an XML data file described by a form definition. init either parses form
 * text or takes a ready DataSetWindowGrp, picks the QD-XML or plain XML URI as the data file, and
 * turns each data set window with no master into an OZDTDResultSet of rows pulled from that
 * document. The document is loaded once per init call and shared by those windows. Lookups then
 * read the stored list, and name lookups also ask each stored set for a detail set. resultSets is
 * null until init runs.
 */
package oz.dm.meta;

import java.io.File;
import java.io.FileReader;

import org.w3c.dom.Document;

import oz.dm.meta.xmldtd.DataSetWindow;
import oz.dm.meta.xmldtd.DataSetWindowGrp;
import oz.dm.meta.xmldtd.FormRead;
import oz.dm.meta.xmldtd.XMLDataSet;
import oz.dm.util.OZLinkedList;
import oz.uds.OZMSIResultSet;
import oz.uds.OZMultiSetDataStore;
import oz.uds.OZUserDataStoreException;
import oz.webconsole.util.StreamCloser;

/**
 * OZDTDImplement is <br>
 * 설계기 보고서
 */
public class OZDTDImplement implements OZMultiSetDataStore {
    /**
     * Chooses whether init reads the QD-XML URI or the plain XML URI from the group.
     */
    private boolean useQdxml = false;
    private String dataFile;
    private String tempFilePath = "./temp.xml";

    /**
     * Holds only the result sets built from windows without a master; it is null until init runs.
     */
    OZLinkedList resultSets = null;

    public OZDTDImplement(boolean useQdxml) {
        this.useQdxml = useQdxml;
    }

    /**
     * The value is overwritten by the next init, which takes the file from the form definition.
     */
    public void SetDataFile(String file) {
        this.dataFile = file;
    }

    /**
     * Parses the form text and computes its data fields, then follows the same steps as
     * init(DataSetWindowGrp).
     */
    public void init(String data) throws OZUserDataStoreException {
        FormRead formRead = new FormRead();

        formRead.Read(data);
        formRead.CalcDataField();

        DataSetWindowGrp dswg = formRead.GetDataSetWindowGrp();

        dswg.ConstructRelation();
        if (useQdxml)
            dataFile = dswg.getQDXMLURI();
        else
            dataFile = dswg.getXMLURI();
        // Each call replaces the list, so result sets from an earlier init are dropped.
        resultSets = new OZLinkedList();

        OZLinkedList dswin_list = dswg.GetDataSetWindowList();
        // document shared by all master data sets
        Document dtdDoc = null;
        for (int i = 0; i < dswin_list.size(); i++) {
            DataSetWindow dswin = (DataSetWindow) dswin_list.get(i);

            // Only windows whose master name is empty get an entry here; detail windows get no
            // entry of their own.
            if (dswin.GetMasterSetName().equals("")) {
                OZLinkedList nodeHost = new OZLinkedList();
                dswin.MergeNodeEntry(nodeHost);

                XMLDataSet xds = new XMLDataSet();
                try {
                    // The first such window reads the file, and later ones reuse that Document, so
                    // the file is parsed once per init.
                    if (dtdDoc == null) {
                        xds.GetXMLDocument(dataFile);
                        dtdDoc = xds.getDoc();
                    } else
                        xds.setDoc(dtdDoc);
                } catch (Exception ex) {
                    // Only the message of the underlying exception is kept.
                    throw new OZUserDataStoreException(ex.getMessage());
                }

                xds.ExtractXMLData(nodeHost);
                OZLinkedList rows = xds.GetRowArray();

                XMLDataSet.GetFieldOrder();

                OZDTDResultSet dtdRes = new OZDTDResultSet(dswin, rows);
                dtdRes.CreateRows(null);
                resultSets.addLast(dtdRes);
            }
        }

    }
    /**
     * Skips form parsing: the caller supplies the group, and ConstructRelation is still run on it
     * here.
     */
    public void init(DataSetWindowGrp dswg) throws OZUserDataStoreException {
        dswg.ConstructRelation();
        if (useQdxml)
            dataFile = dswg.getQDXMLURI();
        else
            dataFile = dswg.getXMLURI();
        resultSets = new OZLinkedList();

        OZLinkedList dswin_list = dswg.GetDataSetWindowList();
        // document shared by all master data sets
        Document dtdDoc = null;
        for (int i = 0; i < dswin_list.size(); i++) {
            DataSetWindow dswin = (DataSetWindow) dswin_list.get(i);

            if (dswin.GetMasterSetName().equals("")) {
                OZLinkedList nodeHost = new OZLinkedList();
                dswin.MergeNodeEntry(nodeHost);

                XMLDataSet xds = new XMLDataSet();
                try {
                    if (dtdDoc == null) {
                        xds.GetXMLDocument(dataFile);
                        dtdDoc = xds.getDoc();
                    } else
                        xds.setDoc(dtdDoc);
                } catch (Exception ex) {
                    throw new OZUserDataStoreException(ex.getMessage());
                }

                xds.ExtractXMLData(nodeHost);
                OZLinkedList rows = xds.GetRowArray();

                XMLDataSet.GetFieldOrder();

                OZDTDResultSet dtdRes = new OZDTDResultSet(dswin, rows);
                dtdRes.CreateRows(null);
                resultSets.addLast(dtdRes);
            }
        }

    }

    public OZMSIResultSet[] getResultSetList() {
        // Returns null rather than an empty array when no window without a master was found.
        if (resultSets.size() == 0)
            return null;
        OZMSIResultSet[] results = new OZMSIResultSet[resultSets.size()];
        for (int i = 0; i < resultSets.size(); i++) {
            results[i] = (OZMSIResultSet) resultSets.get(i);
        }
        return results;
    }

    /**
     * get resultSet object
     */
    public OZMSIResultSet getResultSet(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= resultSets.size())
            return null;
        return (OZMSIResultSet) resultSets.get(index);

    }

    /**
     * get resultSet object
     */
    public OZMSIResultSet getResultSet(String name) {
        // Checks each stored set by exact, case-sensitive name, then asks it for a detail set with
        // index 0, returning the first match in list order.
        for (int i = 0; i < resultSets.size(); i++) {
            OZMSIResultSet rs = (OZMSIResultSet) resultSets.get(i);
            if (rs.getName().equals(name))
                return rs;
            else {
                OZMSIResultSet detail = rs.getDetailResultSet(name, 0);
                if (detail != null)
                    return detail;
            }
        }
        return null;
    }

    /**
     * add resultSet object
     */
    public void addResultSet(OZMSIResultSet resultSet) {

    }

    /**
     * remove from resultSetList
     */
    public OZMSIResultSet removeResultSet(int index) {
        return null;
    }

    /**
     * Writes each result set's details to standard output; the cast holds because init stores only
     * OZDTDResultSet objects.
     */
    public void PrintInfo() {
        System.out.println();
        System.out.println("<< --- result set array information --- >>");

        for (int i = 0; i < resultSets.size(); i++) {
            OZDTDResultSet dtd = (OZDTDResultSet) resultSets.get(i);
            dtd.PrintInfo();
        }
        System.out.println();
    }

    /**
     * Reads a sample file into a char array sized from its length, runs init in QD-XML mode and
     * prints the result; any exception is printed, and the reader is closed quietly.
     */
    public static void main(String[] args) {
        FileReader freader = null;
        try {
            OZDTDImplement dtdImp = new OZDTDImplement(true);

            File f = new File("d:/sample2.xml");

            freader = new FileReader(f);

            long length = f.length();

            char[] b = new char[(int) length];
            freader.read(b);
            dtdImp.init(new String(b));

            dtdImp.PrintInfo();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        } finally {
            StreamCloser.closeQuietly(freader);
        }
    }
}
