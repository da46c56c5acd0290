package oz.dm.meta;

import java.io.IOException;

import com.ralreto.jdbc.OZResultSet;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.stream.POStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.ExceptionFactory;
import oz.framework.errorcode.OZErrorCode;

/**
 * The set of an OZPARAMETERSET element (under an OZPARAMETERSTORE): its PARAMFIELDs hold the
 * request's parameter values. Bound, it gives one row, the values of its fields.
 */
public class OZParameterSet extends OZAbstractDataSet {

    public OZParameterSet() {
    }

    @Override
    public int getODI_ClassID() {
        return 401;
    }

    /** A parameter set reads no result set. */
    public OZResultSet getOZResultSet(OZShadowDataStore shadowds) throws OZBindException {
        return null;
    }

    public void releaseOZResultSet(OZResultSet rst) throws OZBindException {
    }

    /** Writes the row of the fields' values through ids (to rowOut when given). */
    private void fillRow(IDataSet ids, OZDataOutputStream rowOut) throws IOException {
        ids.SetStartPosition();
        for (int i = 0; i < dataFields.length; i++) {
            Object v = dataFields[i].getValue();
            if (rowOut == null)
                ids.fillData(v, dataFields[i].getFieldName(), dataFields[i].getFieldType(), false);
            else
                ids.fillDataRealTime(rowOut, v, dataFields[i].getFieldName(), dataFields[i].getFieldType(), false);
        }
        ids.SetRecordInfo(null);
        ids.next();
    }

    public void bind(IDataModule idm) throws OZBindException {
        if (getDataModule().IsInvalidSet(name))
            return;
        startBind();
        try {
            IDataSetGrp grp = GetIDataSetGrp(idm);
            IDataSet ids = GetIDataSet();
            ids.SetMetaSet(grp.GetMetaSet());
            ids.SetOutputStream(idm.GetOutputStream(grp.GetHidden(), name));
            ids.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
            fillRow(ids, null);
            ids.endup();
            endBind(ids);
            grp.AddDataSet(ids);
        } catch (IOException ioe) {
            throw ioError(ioe);
        }
    }

    /** Writes the row as a real-time record (18, set id, length, bytes), then the end record (19). */
    public void BindRealTimeReport(IDataModule idm, OZDataOutputStream dos) throws OZBindException {
        if (getDataModule().IsInvalidSet(name))
            return;
        startBind();
        try {
            IDataSetGrp grp = GetIDataSetGrp(idm, dos);
            IDataSet ids = GetIDataSet();
            ids.SetSetID(grp.GetSetIDIndex());
            ids.SetMetaSet(grp.GetMetaSet());
            ids.SetOutputStream(idm.GetRTOutputStream());
            ids.setNumericDeciamlDisplayZero(getDataModule().getNumericDecimalDisplayZero());
            POStream bmos = new POStream();
            fillRow(ids, new OZDataOutputStream(bmos));
            if (!hidden) {
                byte[] key = bmos.GetBuffer();
                int keySize = bmos.GetCount();
                dos.writeByte(18);
                dos.writeInt(ids.GetSetID());
                dos.writeInt(keySize);
                if (keySize > 0)
                    dos.write(key, 0, keySize);
                idm.WriteRTCacheByte((byte) 18);
                idm.WriteRTCacheInt(ids.GetSetID());
                idm.WriteRTCacheInt(keySize);
                if (keySize > 0)
                    idm.WriteRTCache(key, 0, keySize);
                dos.writeByte(19);
                dos.writeInt(ids.GetSetID());
                idm.WriteRTCacheByte((byte) 19);
                idm.WriteRTCacheInt(ids.GetSetID());
            }
            ids.endup();
            endBind(ids);
            grp.AddDataSet(ids);
        } catch (IOException ioe) {
            throw ioError(ioe);
        }
    }

    public void BindBatchApplication(IDataModule idm) throws OZBindException {
        bind(idm);
    }

    public void BindRealTimeApplication(IDataModule idm, OZDataOutputStream dos) throws OZBindException {
        BindRealTimeReport(idm, dos);
    }

    private OZBindException ioError(IOException ioe) {
        String userMessage = "Occured I/O error for writing data to a buffer.";
        cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getDataModule().getODIFilename(), getName(), userMessage), ioe);
        return ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getName(), userMessage, ioe);
    }
}
