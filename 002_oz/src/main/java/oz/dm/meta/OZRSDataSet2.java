/*
 * Binds rows from a JDBC ResultSet into intermediate data sets in several modes: a buffered bind,
 * a batch-application bind, real-time binds for reports and applications that write each row as a
 * framed record, and a single-row bind that converts to an HCDataSet for shadow use. Subclasses
 * supply the ResultSet through getResultSet and take it back through releaseResultSet. Each
 * row-loop bind gets a cursor (from script event 3003 when that event supplies one, otherwise from
 * getResultSet), may derive data fields from its metadata, copies every row's fields into an
 * IDataSet, and binds the detail sets once per master row. Concurrent detail sets run on their own
 * threads and report back through the data module's shared complete queue, and the other detail
 * sets are bound after them on the calling thread. Each row-loop bind fires event 3007, releases
 * its cursor and returns any pooled connection in its finally block.
 */
package oz.dm.meta;

import com.ralreto.jdbc.OZResultSet;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;

import oz.Helper;
import oz.dm.stream.POStream;
import oz.dm.OZBindException;
import oz.dm.convert.ConvertI2HC;
import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCDataSet;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.databind.DataBindInfo;
import oz.framework.policy.ExceptionFactory;
import oz.script.js.OZJSResultSet;
import oz.util.StringUtil;
import oz.framework.errorcode.OZErrorCode;

/**
 * Abstract result-set data set. A subclass supplies getResultSet and releaseResultSet, and this
 * class drives all row binding on top of them using state inherited from OZAbstractDataSet: the
 * cached cursor ozrst, the shadow caches, dataFields, calcFields, maxRow, hidden, ozconn and
 * connpool.
 */
public abstract class OZRSDataSet2 extends OZAbstractDataSet {

    /**
     * Protected so that only subclasses, which must implement the two abstract result-set hooks,
     * can create instances.
     */
    protected OZRSDataSet2() {
    }

    /**
     * ResultSet 객체를 반환한다.
     * 
     * @param module 데이터 모듈.
     * @return ResultSet 객체
     * @exception oz.dm.OZBindException
     */
    public abstract ResultSet getResultSet(IDataModule module) throws OZBindException;

    /**
     * Opens the cursor for shadow use and caches it in the ozrst field, so repeated calls return
     * the same cursor until releaseOZResultSet clears it. A new cursor is opened through the data
     * module's bind module, not through a caller listener, and is advanced once, so the caller
     * gets it already positioned on the first row. If the shadow is not yet at its end, its end
     * flag is set from that first next(), so an empty result marks the shadow ended straight away.
     */
    @Override
    public OZResultSet getOZResultSet(OZShadowDataStore shadow) throws OZBindException {

        // The cached cursor is returned as it is, without another next(), so callers that walk it
        // keep their place between calls.
        if (ozrst != null) return ozrst;
        // A new cursor invalidates the single-row shadow objects that bindORGRealTimeForShadow
        // reuses, so both are dropped and that method rebuilds them from scratch on its next call.
        hcdsForShadowRealTime = null;
        idsForShadowRealTime = null;

        OZDataModule dm = this.getDataModule();
        // - 퍼포먼스 분석정보추출
        startBind();

        try {
            // The field is assigned before any next() call, so if the first next() throws, ozrst
            // still refers to the new cursor when the bind exception propagates.
            ozrst = new OZResultSet(getResultSet(dm.getBindModule()));

            // Dynamic field info is derived from the cursor's metadata before any row is read, so
            // dataFields matches the columns of this result.
            if ( dynamicFieldInfo ) {
                makeDataFieldsFromResultSet( ozrst );
            }

            // When the shadow has already ended, the cursor is still advanced once so that it is
            // positioned the same way in both branches, but the shadow's end flag is left
            // unchanged.
            if ( !shadow.isEndUp() )
                shadow.setEndUp( !ozrst.next() );
            else
                ozrst.next();

        } catch (SQLException e) {
            String fdCauseMessage = "Fail to read data.";
            // The log line names the definition file and the set, and the original SQLException is
            // logged and also wrapped as the cause of the bind exception.
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), fdCauseMessage, e);
        }

        return ozrst;

    }

    /**
     * OZResultSet 객체를 반환한다.
     * 
     * @param listener 데이터 모듈.
     * @return OZResultSet 객체
     * @exception oz.dm.OZBindException
     */
    public OZResultSet getOZResultSet(IDataModule listener) throws OZBindException {

        // Unlike the shadow overload, this variant does not cache the cursor, does not call
        // startBind and does not advance it, so the caller owns the returned cursor from before
        // the first row and must release it. It returns null for a set the module has marked
        // invalid.
        OZDataModule dm = this.getDataModule();

        // qid인 경우, 에러로 판단된 쿼리이면, 쿼리를 건너뜀.
        if (dm.IsInvalidSet(name)) return null;

        // 피벗팅 셋이면 소스 상태를 0으로 설정함.
        if (this instanceof OZPivotingSet) ((OZPivotingSet) this).source.setState(0);

        // The listener passed in is handed on to getResultSet, which lets the caller decide which
        // module the query runs through.
        return new OZResultSet(getResultSet(listener));
    }

    /**
     * Called by every row-loop bind in its finally block with the cursor it bound, so an
     * implementation must close whatever getResultSet opened for that cursor.
     */
    public abstract void releaseResultSet(ResultSet rst);

    /**
     * A null argument does nothing. Otherwise the cursor is released and the cached field is
     * cleared whether or not the argument is the cached object, so the next shadow getOZResultSet
     * call opens a fresh cursor.
     */
    @Override
    public void releaseOZResultSet( OZResultSet ozrst ) throws OZBindException
    {
        if ( ozrst != null ) {
            releaseResultSet( ozrst );
            this.ozrst = null;
        }
    }

    /**
     * OZResultSet 객체를 통해 데이타를 바인딩한다.
     * 
     * @param listener 데이터 모듈.
     */
    @Override
    public void bind(IDataModule listener) throws OZBindException {
        // Buffered bind: every row goes into an IDataSet that is added to its group only after all
        // rows and their detail sets have bound. Order is startBind, cursor acquisition, field
        // setup, row loop, endup, endBind, then AddDataSet; any SQL or I/O error skips AddDataSet
        // and is rethrown as a bind exception after the finally block has run.
        OZDataModule dm = this.getDataModule();

        // qid인 경우, 에러로 판단된 쿼리이면, 쿼리를 건너뜀.
        if (dm.IsInvalidSet(name)) return;

        // Each path after this point reaches endBind only on success, so a failed bind leaves the
        // measurement begun here unfinished.
        startBind();

        // This local shadows the cached ozrst field, so the finally block releases the cursor
        // opened by this call and leaves any cached shadow cursor alone.
        OZResultSet ozrst = null;
        try {
            // 피벗팅 셋이면 소스 상태를 0으로 설정함.
            if (this instanceof OZPivotingSet) ( (OZPivotingSet) this ).source.setState(0);

            // 스크립트 이벤트가 결과셋을 제공하면 그것을 사용함.
            if (((OZDataModuleImpl) dm).fireScriptEvent(3003, this)) {

                // The event result must be an OZJSResultSet. Any failure here, including a failed
                // cast or a null event result, is logged, and when the module ignores script
                // errors ozrst stays null so the code below falls back to the subclass's own
                // result set.
                try {
                    OZJSResultSet jsrst = (OZJSResultSet) dm.getScriptModule().getEventResult();
                    ozrst = new OZResultSet(jsrst.getResultSet());
                } catch (Throwable ex) {
                    String message = "<" + this.getName() + "> Java Script Data Set JSResultSet error :" + ex.getMessage();
                    cat.error( message, ex );

                    if( !dm.isIgnoreJavaScriptError() ) {
                        throw ExceptionFactory.createBindException( OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, getName(), ex.getMessage() );
                    }
                }
            }

            // Reached with a non-null cursor only when event 3003 returned true and produced a
            // result set, so getResultSet is skipped in that case.
            if (ozrst == null) {
                ozrst = new OZResultSet(getResultSet(listener));
            }

            // Timing starts after the cursor is open, so the logged elapsed time covers field
            // derivation and the row loop but not query execution.
            long startTime = System.currentTimeMillis();

            if (dynamicFieldInfo) {
                makeDataFieldsFromResultSet(ozrst);
            }

            // The group provides the shared meta set and a flag for whether its output is hidden,
            // and that flag picks which output stream the listener hands back for this set name.
            IDataSetGrp grp = GetIDataSetGrp(listener);
            IDataSet ids = this.GetIDataSet();

            // The request has to be attached before any fillData call, because fillData is the
            // first use of the IDataSet after this setup.
            setRequest((OZDataModuleImpl) dm, ids);
            ids.SetMetaSet(grp.GetMetaSet());
            ids.SetOutputStream(listener.GetOutputStream(grp.GetHidden(), this.name));
            ids.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());

            OZDataSet[] ozDataSets = getDetailSets();

            int counter = 0;
            int row = 0;

            int DataFieldsize = dataFields.length;
            int childset = ozDataSets.length;
            // Calculated fields are written into each row only when the module's service type is
            // exactly "XML"; in every other mode they are left out of the stored row.
            boolean bWeb = "XML".equals(this.getDataModule().getServiceType());

            // A maxRow of 0 means no limit. Because next() is tested first, with maxRow 3 the loop
            // binds rows 1 to 3 and then calls next() a fourth time before the row test stops it.
            while ((ozrst.next()) && ((maxRow == 0) || (row < maxRow))) {
                row++;

                Object value = null;

                // Each row starts from a fresh record position in the IDataSet before its fields
                // are filled.
                ids.SetStartPosition();

                for (counter = 0; counter < DataFieldsize; counter++) {
                    // The value read for each field is also stored on the field itself, so during
                    // this row every data field holds the current master row's value while the
                    // detail sets below are bound.
                    value = ids.fillData(ozrst, dataFields[counter].getFieldName(), dataFields[counter].getFieldType(), dataFields[counter].isDecrypt);
                    dataFields[counter].setValue(value);
                }

                if (bWeb) {
                    int calcFieldsize = calcFields.length;
                    for (counter = 0; counter < calcFieldsize; counter++)
                        ids.fillData(calcFields[counter].getWebServiceValue(), calcFields[counter].getFieldName(), calcFields[counter].getFieldType(),
                                calcFields[counter].isDecrypt);
                }

                // The row is committed to the IDataSet before any detail set binds, so detail rows
                // are written after their master row.
                ids.next();

                // The queue belongs to the data module, so results from other sets' workers can
                // arrive on it as well as from the tasks started here.
                BlockingQueue<TaskResult> completeQueue = ( (OZDataModuleImpl) this.getDataModule() ).getCompleteQueue();
                List<WorkerTask> tasks = new ArrayList<WorkerTask>();

                // One thread is started for each concurrent detail set, for each master row. A
                // master with 100 rows and two concurrent details therefore starts 200 threads
                // over the whole bind.
                for ( int i = 0; i < ozDataSets.length; i++ ) {
                    if ( ozDataSets[i].isConCurrency() ) {
                        WorkerTask task = new WorkerTask( listener, ozDataSets[i], completeQueue );
                        FutureTask<TaskResult> future = new FutureTask<TaskResult>( task );
                        tasks.add( task );
                        new Thread(future).start();
                    }
                }

                // Waits until every task started for this row has been matched. A result with a
                // non-blank message is turned into an SQLException, which leaves this loop and is
                // reported through the outer catch with the worker's message.
                while (tasks.size() > 0) {
                    try {
                        TaskResult result = completeQueue.take();

                        if (!StringUtil.isBlank(result.msg)) {
                            throw new SQLException( result.msg );
                        }

                        boolean save = false;
                        // Results are matched to tasks by data set name, ignoring case. A matched
                        // result is bound on this thread through the two-argument bind with the
                        // worker's cursor, which then releases that cursor.
                        for (int r = 0; r < tasks.size(); r++) {
                            if (tasks.get(r).dataSet.getName().equalsIgnoreCase(result.dataSet.getName())) {
                                tasks.remove(r);
                                ((OZRSDataSet) result.dataSet).bind(listener, result.rst);
                                save = true;
                                break;
                            }
                        }
                        // A result that matches none of this row's tasks is put back on the shared
                        // queue so the waiter it belongs to can still take it.
                        if (!save) {
                            completeQueue.put(result);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Non-concurrent detail sets are bound in array order, and only after all
                // concurrent ones for the same master row have finished.
                for ( int i = 0; i < childset; i++ ) {
                    if ( !ozDataSets[i].isConCurrency() ) ozDataSets[i].bind(listener);
                }
            }

            // endup closes the IDataSet and endBind completes the measurement begun by startBind,
            // so the set is added to its group only in a finished state.
            ids.endup();
            endBind(ids);

            grp.AddDataSet(ids);
            // Logs the definition file, set name, row count and elapsed time, for example "12rows,
            // 40msec" for 12 rows in 40 ms, since formatElapsed supplies the text after the row
            // count.
            cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + row + formatElapsed(startTime)
                    + "> data-binding complete.");
        }

        catch (SQLException e) {
            // Covers errors from the cursor, from fillData and from a concurrent worker's failure
            // message, all reported under the same read error code.
            String fdCauseMessage = "Fail to read data.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), fdCauseMessage, e);
        }

        catch (IOException e) {
            // I/O errors from writing rows into the IDataSet's output stream get their own error
            // code, separate from read errors.
            String fdCauseMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getName(), fdCauseMessage, e);
        } finally {
            // Event 3007 runs inside its own try so the cursor is released even when the script
            // event throws.
            try {
                ((OZDataModuleImpl) this.getDataModule()).fireScriptEvent(3007, this);
            } finally {
                if (ozrst != null) releaseResultSet(ozrst);
            }

            // Returns the pooled connection a subclass may have stored during getResultSet, and
            // clears both references so a later bind on this object does not free it a second
            // time.
            if (ozconn != null) {
                connpool.freeConnection(ozconn);
                connpool = null;
                ozconn = null;
            }
        }
    }

    /**
     * Binds a cursor the caller has already opened, as the concurrent-detail path does with a
     * worker's result. Unlike the one-argument bind it fires no 3003 event and does no pivot
     * source reset, but it does release the supplied cursor in its finally block, so the caller
     * must not use or release that cursor afterwards.
     */
    public void bind(IDataModule listener, OZResultSet ozrst) throws OZBindException {
        OZDataModule dm = this.getDataModule();

        // qid인 경우, 에러로 판단된 쿼리이면, 쿼리를 건너뜀.
        if (dm.IsInvalidSet(name)) return;

        // From here on the body matches the one-argument bind: field setup, the per-row loop with
        // concurrent and sequential detail sets, then endup, endBind and AddDataSet.
        startBind();
        try {
            long startTime = System.currentTimeMillis();

            if (dynamicFieldInfo) {
                makeDataFieldsFromResultSet(ozrst);
            }

            IDataSetGrp grp = GetIDataSetGrp(listener);
            IDataSet ids = this.GetIDataSet();

            // The request is attached to the IDataSet before any row data is filled, as in the
            // one-argument bind.
            this.setRequest((OZDataModuleImpl) dm, ids);
            ids.SetMetaSet(grp.GetMetaSet());
            ids.SetOutputStream(listener.GetOutputStream(grp.GetHidden(), this.name));
            ids.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());


            OZDataSet[] ozDataSets = getDetailSets();

            int counter = 0;
            int row = 0;

            int DataFieldsize = dataFields.length;
            int childset = ozDataSets.length;
            boolean bWeb = "XML".equals(this.getDataModule().getServiceType());

            // The supplied cursor is read from its current position, so a cursor the caller has
            // already advanced loses those rows here.
            while ((ozrst.next()) && ((maxRow == 0) || (row < maxRow))) {
                row++;

                Object value = null;

                ids.SetStartPosition();

                // Field values are stored on the fields as each row is read, so detail sets bound
                // later in this same row can read the current master row.
                for (counter = 0; counter < DataFieldsize; counter++) {
                    value = ids.fillData(ozrst, dataFields[counter].getFieldName(), dataFields[counter].getFieldType(), dataFields[counter].isDecrypt);
                    dataFields[counter].setValue(value);
                }

                if (bWeb) {
                    int calcFieldsize = calcFields.length;
                    for (counter = 0; counter < calcFieldsize; counter++)
                        ids.fillData(calcFields[counter].getWebServiceValue(), calcFields[counter].getFieldName(), calcFields[counter].getFieldType(),
                                calcFields[counter].isDecrypt);
                }

                ids.next();

                // The same module-wide queue is used here, so results that concurrent details of a
                // detail set produce are matched by name in the same way.
                BlockingQueue<TaskResult> completeQueue = ( (OZDataModuleImpl) this.getDataModule() ).getCompleteQueue();
                List<WorkerTask> tasks = new ArrayList<WorkerTask>();

                for ( int i = 0; i < ozDataSets.length; i++ ) {
                    if ( ozDataSets[i].isConCurrency() ) {
                        WorkerTask task = new WorkerTask( listener, ozDataSets[i], completeQueue );
                        FutureTask<TaskResult> future = new FutureTask<TaskResult>( task );
                        tasks.add( task );
                        new Thread(future).start();
                    }
                }

                while (tasks.size() > 0) {
                    try {
                        // take() blocks until some worker posts a result, so this loop waits for
                        // every task started for the current row.
                        TaskResult result = completeQueue.take();

                        if (!StringUtil.isBlank(result.msg)) {
                            throw new SQLException( result.msg );
                        }

                        boolean save = false;
                        for (int r = 0; r < tasks.size(); r++) {
                            if (tasks.get(r).dataSet.getName().equalsIgnoreCase(result.dataSet.getName())) {
                                tasks.remove(r);
                                ((OZRSDataSet) result.dataSet).bind(listener, result.rst);
                                save = true;
                                break;
                            }
                        }
                        // Unmatched results are returned to the shared queue for the waiter whose
                        // tasks list contains them.
                        if (!save) completeQueue.put(result);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Sequential detail sets go through the one-argument bind, which opens and
                // releases its own cursor.
                for ( int i = 0; i < childset; i++ ) {
                    if ( !ozDataSets[i].isConCurrency() ) ozDataSets[i].bind(listener);
                }
            }

            // Reached only when every row and detail set succeeded, and only then is the set added
            // to the group.
            ids.endup();
            endBind(ids);

            grp.AddDataSet(ids);
            cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + row + formatElapsed(startTime)
                    + "> data-binding complete.");
        }

        catch (SQLException e) {
            String fdCauseMessage = "Fail to read data.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), fdCauseMessage, e);
        }

        catch (IOException e) {
            String fdCauseMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getName(), fdCauseMessage, e);
        } finally {
            // Fires event 3007 and then releases the cursor, even though the caller opened it.
            try {
                ((OZDataModuleImpl) this.getDataModule()).fireScriptEvent(3007, this);
            } finally {
                if (ozrst != null) releaseResultSet(ozrst);
            }

            // Frees any pooled connection held by this data set once the bind is over.
            if (ozconn != null) {
                connpool.freeConnection(ozconn);
                connpool = null;
                ozconn = null;
            }
        }
    }

    /**
     * OZResultSet 객체를 통해 데이타를 바인딩한다.
     * 
     * @param listener 데이터 모듈.
     */
    @Override
    public void BindBatchApplication(IDataModule listener) throws OZBindException {

        // Batch-application bind: a single pass that writes rows into the IDataSet with no
        // detail-set handling. Unlike the other binds it skips the invalid-set check, the pivot
        // source reset and the meta set assignment, and it does not store values on the data
        // fields, so field values are not updated as rows are read.
        startBind();

        OZResultSet ozrst = null;
        try {
            // 스크립트 이벤트가 결과셋을 제공하면 그것을 사용함.
            if (((OZDataModuleImpl) this.getDataModule()).fireScriptEvent(3003, this)) {

                // On failure only the message is logged, without the stack trace, and when script
                // errors are ignored the subclass's result set is used instead.
                try {
                    OZJSResultSet jsrst = (OZJSResultSet) this.getDataModule().getScriptModule().getEventResult();
                    ozrst = new OZResultSet( jsrst.getResultSet() );
                } catch ( Throwable ex ) {
                    cat.error( "<" + this.getName() + "> Java Script Data Set JSResultSet error :" + ex.getMessage() );
                    if ( !this.getDataModule().isIgnoreJavaScriptError() ) {
                        throw ExceptionFactory.createBindException( OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, getName(), ex.getMessage() );
                    }
                }
            }

            if (ozrst == null) {
                ozrst = new OZResultSet(getResultSet(listener));
            }

            long startTime = System.currentTimeMillis();

            if (dynamicFieldInfo) {
                makeDataFieldsFromResultSet(ozrst);
            }

            IDataSetGrp grp = GetIDataSetGrp(listener);
            IDataSet ids = this.GetIDataSet();

            // Attaches the request and the output stream but leaves the IDataSet's meta set
            // unassigned, unlike the buffered bind.
            this.setRequest((OZDataModuleImpl) this.getDataModule(), ids);
            ids.SetOutputStream(listener.GetOutputStream(grp.GetHidden(), this.name));
            ids.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());

            int counter = 0;
            int row = 0;

            int DataFieldsize = dataFields.length;
            boolean bWeb = "XML".equals(this.getDataModule().getServiceType());

            // The same limit rule applies: a maxRow of 0 means unlimited, and next() is called
            // before the row count is compared.
            while ((ozrst.next()) && ((maxRow == 0) || (row < maxRow))) {
                row++;

                ids.SetStartPosition();

                for ( counter = 0; counter < DataFieldsize; counter++ ) {
                    // The returned value is discarded because this mode has no detail sets that
                    // would read master field values.
                    ids.fillData(ozrst, dataFields[counter].getFieldName(), dataFields[counter].getFieldType(), dataFields[counter].isDecrypt);
                }

                if (bWeb) {
                    int calcFieldsize = calcFields.length;
                    for (counter = 0; counter < calcFieldsize; counter++)
                        ids.fillData(calcFields[counter].getWebServiceValue(), calcFields[counter].getFieldName(), calcFields[counter].getFieldType(),
                                calcFields[counter].isDecrypt);
                }

                ids.next();
            }

            // Once the loop ends the set is closed, its measurement ended and the set added to the
            // group, just as in the buffered bind.
            ids.endup();
            endBind(ids);

            grp.AddDataSet(ids);
            cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + row + formatElapsed(startTime)
                    + "> data-binding complete.");
        }

        catch (SQLException e) {
            String fdCauseMessage = "Fail to read data.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), fdCauseMessage, e);
        }

        catch (IOException e) {
            String fdCauseMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getName(), fdCauseMessage, e);
        } finally {
            // The same cleanup order applies: event 3007 first, then the cursor release and the
            // pooled connection return.
            try {
                ((OZDataModuleImpl) this.getDataModule()).fireScriptEvent(3007, this);
            } finally {
                if (ozrst != null) releaseResultSet(ozrst);
            }

            if (ozconn != null) {
                connpool.freeConnection(ozconn);
                connpool = null;
                ozconn = null;
            }
        }
    }

    /**
     * Binds exactly one row, the cursor's current row, with no next() call, and returns it as an
     * HCDataSet. The IDataSet and the HCDataSet are cached across calls and reused until
     * getOZResultSet(shadow) clears them, so a caller can walk a shadow cursor row by row and
     * receive the same converted object refilled each time. This method has no finally block, so
     * it neither fires event 3007 nor releases the cursor.
     */
    public HCDataSet bindORGRealTimeForShadow(OZResultSet rst) throws OZBindException {
        OZDataModule dm = this.getDataModule();

        // qid인 경우, 에러로 판단된 쿼리이면, 쿼리를 건너뜀.
        if (dm.IsInvalidSet(name)) return null;

        startBind();
        try {
            if (dynamicFieldInfo) {
                makeDataFieldsFromResultSet(rst);
            }

            // The group is looked up through the data module's bind module because this path has
            // no listener.
            IDataSetGrp grp = GetIDataSetGrp(dm.getBindModule());

            // outputstream에 담기 위한 idataset 생성
            if ( idsForShadowRealTime == null ) {
                // Created on the first call after a reset and reused afterwards, with its meta set
                // and output stream assigned again on every call.
                idsForShadowRealTime = this.GetIDataSet();
            }
            idsForShadowRealTime.SetMetaSet(grp.GetMetaSet());
            idsForShadowRealTime.SetOutputStream(dm.getBindModule().GetOutputStream(grp.GetHidden(), this.name));
            idsForShadowRealTime.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());

            int DataFieldsize = dataFields.length;

            int counter = 0;
            Object value = null;

            // The single record starts at a fresh position, then each data field is filled from
            // the cursor and its value stored on the field.
            idsForShadowRealTime.SetStartPosition();
            for (counter = 0; counter < DataFieldsize; counter++) {

                value = idsForShadowRealTime.fillData(rst, dataFields[counter].getFieldName(), dataFields[counter].getFieldType(),
                        dataFields[counter].isDecrypt);
                dataFields[counter].setValue(value);
            }

            // shadow from real_time인 경우 데이터셋의 길이를 records에 NULL을 입력함.
            idsForShadowRealTime.SetRecordInfo( null );

            // next commits the one record and endup closes the set, so every call produces a
            // one-row IDataSet.
            idsForShadowRealTime.next();
            idsForShadowRealTime.endup();
            endBind(idsForShadowRealTime);

            // The first call converts the IDataSet into a new HCDataSet named after the group's
            // data set. Later calls close the previous HCDataSet and refill it through the static
            // Transe overload, which takes the existing HCDataSet as input.
            if ( hcdsForShadowRealTime == null ) {
                ConvertI2HC converter = new ConvertI2HC();
                if ( converter == null ) {
                    throw new java.io.IOException( "out of memory" );
                }
                hcdsForShadowRealTime = converter.Transe(idsForShadowRealTime, dm.getBindModule(), grp.GetDataSetName());
            }
            else {
                ( (HCAbstractDataSet) hcdsForShadowRealTime ).Close();
                hcdsForShadowRealTime = ConvertI2HC.Transe( (HCAbstractDataSet) hcdsForShadowRealTime, idsForShadowRealTime, dm.getBindModule() );
            }

            return hcdsForShadowRealTime;

        }

        catch (SQLException e) {
            // Cursor read errors are wrapped with the read error code, as in the loop binds.
            String fdCauseMessage = "Fail to read data.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), fdCauseMessage, e);
        }

        catch (IOException e) {

            // Write errors in the IDataSet's buffer are wrapped with the write error code.
            String fdCauseMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getName(), fdCauseMessage, e);
        }

    }

    /**
     * OZResultSet 객체를 통해 데이타를 바인딩한다.
     * 
     * @param listener 데이터 모듈.
     * @param out 출력 스트림
     */
    @Override
    public void BindRealTimeReport(IDataModule listener, OZDataOutputStream out) throws OZBindException {
        // Real-time report bind: each row is serialized into an in-memory record and written to
        // out as a framed record, with the same bytes mirrored into the listener's real-time
        // cache. The bind type is set before the invalid-set check, so even a skipped set leaves
        // bind type 16 in place.
        setBindType( 16 );

        OZDataModule dm = this.getDataModule();

        // qid인 경우, 에러로 판단된 쿼리이면, 쿼리를 건너뜀.
        if (dm.IsInvalidSet(name)) return;

        startBind();

        OZResultSet ozrst = null;

        try {
            // 시작 시 flush 설정이면 스트림을 flush함.
            if (this.getFlushOnStart()) {
                // A flush before any record is written pushes out whatever earlier sets left in
                // out.
                out.flush();
                cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + getName() + "> Flushed on start of data set binding.");
            }

            // This overload of the group lookup also takes the output stream, and the set ID
            // stamped on every record comes from the group it returns.
            IDataSetGrp grp = GetIDataSetGrp( listener, out );

            // 피벗팅 셋이면 소스 상태를 0으로 설정함.
            if (this instanceof OZPivotingSet) ((OZPivotingSet) this).source.setState(0);

            // 스크립트 이벤트가 결과셋을 제공하면 그것을 사용함.
            if (((OZDataModuleImpl) this.getDataModule()).fireScriptEvent(3003, this)) {

                try {
                    OZJSResultSet jsrst = (OZJSResultSet) this.getDataModule().getScriptModule().getEventResult();
                    ozrst = new OZResultSet(jsrst.getResultSet());
                } catch (Throwable ex) {
                    cat.error("<" + this.getName() + "> Java Script Data Set JSResultSet error :" + ex.getMessage());
                    if (!this.getDataModule().isIgnoreJavaScriptError()) {
                        throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, getName(), ex.getMessage());
                    }
                }
            }

            if (ozrst == null) {
                ozrst = new OZResultSet(getResultSet(listener));
            }

            long startTime = System.currentTimeMillis();

            if (dynamicFieldInfo) {
                makeDataFieldsFromResultSet(ozrst);
            }

            IDataSet ids;
            ids = this.GetIDataSet();

            // Every record this set writes carries this ID, which is how its rows are told apart
            // from detail-set rows interleaved on the same stream.
            ids.SetSetID( grp.GetSetIDIndex() );

            ids.SetMetaSet(grp.GetMetaSet());
            boolean isShadowSetSource = isShadowSetSource();
            // A shadow-source set writes its IDataSet into a stream keyed by the set name and also
            // keeps a copy of every record there. Any other set points the IDataSet at the shared
            // real-time output stream and never commits rows into it.
            if ( isShadowSetSource ) {
                ids.SetOutputStream( listener.GetShadowSourceStream( this.getName() ) );
            }
            else
                ids.SetOutputStream( listener.GetRTOutputStream() );

            setRequest((OZDataModuleImpl) this.getDataModule(), ids);
            ids.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());
            
            OZDataSet[] ozDataSets = getDetailSets();

            int counter = 0;
            int row = 0;

            int DataFieldsize = dataFields.length;
            int childset = ozDataSets.length;

            Object value = null;

            // One memory buffer is reused for all rows and reset at the start of each row, so
            // record holds only the current row's bytes.
            POStream memOut = new POStream();
            OZDataOutputStream _out;

            byte[] record;
            int recordSize = 0;
            boolean bWeb = "XML".equals(this.getDataModule().getServiceType());

            while ((ozrst.next()) && ((maxRow == 0) || (row < maxRow))) {
                row++;

                value = null;

                // Only the shadow-source case commits rows into the IDataSet, so only then is a
                // record start position needed.
                if ( isShadowSetSource ) {
                    ids.SetStartPosition();
                }

                memOut.reset();
                _out = new OZDataOutputStream( memOut );

                for ( counter = 0; counter < DataFieldsize; counter++ ) {
                    // fillDataRealTime serializes each field into the per-row buffer and also
                    // returns the value, which is stored on the field for detail sets bound in
                    // this row.
                    value = ids.fillDataRealTime( _out, ozrst, dataFields[counter].getFieldName(), dataFields[counter].getFieldType(),
                            dataFields[counter].isDecrypt);

                    dataFields[counter].setValue(value);
                }

                if (bWeb) {
                    int calcFieldsize = calcFields.length;
                    for ( counter = 0; counter < calcFieldsize; counter++ ) {
                        ids.fillDataRealTime( _out, calcFields[counter].getWebServiceValue(), calcFields[counter].getFieldName(), calcFields[counter].getFieldType(),
                                calcFields[counter].isDecrypt );
                    }
                }

                // The size is read before the streams are closed, and only the first recordSize
                // bytes of the buffer are written below.
                recordSize = memOut.size();
                record = memOut.GetBuffer();
                memOut.close();
                _out.close();

                if ( isShadowSetSource ) {
                    // The serialized record is copied into the shadow-source IDataSet as it is, so
                    // the shadow copy holds the same bytes that are sent to the client.
                    ids.fillDataForShadowORG( record, 0, recordSize);
                    ids.next();
                }

                // A hidden set still reads and, when it is a shadow source, stores its rows, but
                // writes no records to out or to the cache.
                if ( hidden == false )
                {
                    // Each record is framed as byte 18, the set ID, the record length and then the
                    // record bytes.
                    out.writeByte(18);

                    out.writeInt( ids.GetSetID() );
                    out.writeInt(recordSize);

                    // A zero-length record is sent as the header only, with no payload.
                    if (recordSize > 0)
                        out.write(record, 0, recordSize);

                    // The cache receives the same frame in the same order, so it can replay
                    // exactly what was sent on out.
                    listener.WriteRTCacheByte((byte) 18);
                    listener.WriteRTCacheInt( ids.GetSetID() );
                    listener.WriteRTCacheInt(recordSize);

                    if (recordSize > 0) listener.WriteRTCache(record, 0, recordSize);
                }

                // Concurrent detail sets are handled through the shared queue exactly as in the
                // buffered bind, and their worker cursors go through the buffered two-argument
                // bind, not a real-time bind.
                BlockingQueue<TaskResult> completeQueue = ( (OZDataModuleImpl) this.getDataModule() ).getCompleteQueue();
                List<WorkerTask> tasks = new ArrayList<WorkerTask>();

                for ( int i = 0; i < ozDataSets.length; i++ ) {
                    if ( ozDataSets[i].isConCurrency() ) {
                        WorkerTask task = new WorkerTask( listener, ozDataSets[i], completeQueue );
                        FutureTask<TaskResult> future = new FutureTask<TaskResult>( task );
                        tasks.add( task );
                        new Thread(future).start();
                    }
                }

                while (tasks.size() > 0) {
                    try {
                        TaskResult result = completeQueue.take();

                        if (!StringUtil.isBlank(result.msg)) {
                            throw new SQLException( result.msg );
                        }

                        boolean save = false;
                        for (int r = 0; r < tasks.size(); r++) {
                            if (tasks.get(r).dataSet.getName().equalsIgnoreCase(result.dataSet.getName())) {
                                tasks.remove(r);
                                ((OZRSDataSet) result.dataSet).bind(listener, result.rst);
                                save = true;
                                break;
                            }
                        }
                        if (!save) completeQueue.put(result);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                for ( int i = 0; i < childset; i++ ) {
                    // Non-concurrent detail sets are bound in real-time mode on the same stream,
                    // so their records follow each master record on out.
                    if ( !ozDataSets[i].isConCurrency() ) ozDataSets[i].BindRealTimeReport( listener, out );
                }
            }

            // After all rows, a non-hidden set writes byte 19 followed by its set ID, to both out
            // and the cache.
            if ( hidden == false )
            {
                out.writeByte( 19 );
                out.writeInt( ids.GetSetID() );
                
                listener.WriteRTCacheByte( (byte) 19 );
                listener.WriteRTCacheInt( ids.GetSetID() );
            }

            ids.endup();
            endBind(ids);

            // The end-of-set flush happens after endBind, so everything this set wrote is pushed
            // before the next set starts.
            if (this.getFlushOnEnd()) {
                out.flush();
                cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + getName() + "> Flushed on end of data set binding.");
            }

            cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + row + formatElapsed(startTime)
                    + "> data-binding complete.");

            // The row count is left on the group so it can be read after this bind, including for
            // a hidden or shadow-source set.
            grp.rowCountForRealtimeShadow = row;

        }

        catch (SQLException e) {
            // Errors from the cursor, from field serialization or from a concurrent worker's
            // message are reported with the read error code.
            String fdCauseMessage = "Fail to read data.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), fdCauseMessage, e);
        }

        catch (IOException e) {
            // Failures writing records to out or into the buffers are reported with the write
            // error code.
            String fdCauseMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getName(), fdCauseMessage, e);
        }

        finally {
            // Event 3007 runs before the cursor is released, and the release still happens if the
            // event throws.
            try {
                ((OZDataModuleImpl) this.getDataModule()).fireScriptEvent(3007, this);
            } finally {
                if (ozrst != null) releaseResultSet(ozrst);
            }

            // A pooled connection that the subclass stored while opening the cursor is returned
            // here.
            if (ozconn != null) {
                connpool.freeConnection(ozconn);
                connpool = null;
                ozconn = null;
            }
        }
    }

    /**
     * Same real-time framing as the two-argument version, but bound from a cursor supplied by the
     * caller, with no 3003 event. The supplied cursor is released in the finally block, so
     * ownership passes to this method.
     */
    public void BindRealTimeReport(IDataModule listener, OZDataOutputStream out, OZResultSet ozrst) throws OZBindException {
        setBindType( 16 );

        OZDataModule dm = this.getDataModule();

        // qid인 경우, 에러로 판단된 쿼리이면, 쿼리를 건너뜀.
        if (dm.IsInvalidSet(name)) return;

        startBind();

        try {

            // 시작 시 flush 설정이면 스트림을 flush함.
            if (this.getFlushOnStart()) {
                // Flushes output already buffered from earlier sets before this set writes
                // anything.
                out.flush();
                cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + getName() + "> Flushed on start of data set binding.");
            }

            // The group is resolved before the cursor is read, and its set ID index gives every
            // record from this call its set ID.
            IDataSetGrp grp = GetIDataSetGrp( listener, out );

            // 피벗팅 셋이면 소스 상태를 0으로 설정함.
            if (this instanceof OZPivotingSet) ( (OZPivotingSet) this ).source.setState(0);

            long startTime = System.currentTimeMillis();

            if (dynamicFieldInfo) {
                makeDataFieldsFromResultSet(ozrst);
            }

            IDataSet ids = this.GetIDataSet();
            ids.SetSetID( grp.GetSetIDIndex() );
            ids.SetMetaSet(grp.GetMetaSet());
            boolean isShadowSetSource = isShadowSetSource();
            // The choice of output stream follows the same rule as in the report bind without a
            // supplied cursor.
            if ( isShadowSetSource ) {
                ids.SetOutputStream( listener.GetShadowSourceStream( this.getName() ) );
            }
            else
                ids.SetOutputStream( listener.GetRTOutputStream() );

            setRequest((OZDataModuleImpl) this.getDataModule(), ids);
            ids.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());
            
            OZDataSet[] ozDataSets = getDetailSets();

            int counter = 0;
            int row = 0;

            int DataFieldsize = dataFields.length;
            int childset = ozDataSets.length;

            Object value = null;

            // The buffer is reused per row, and record refers to its contents only until the next
            // reset.
            POStream memOut = new POStream();
            OZDataOutputStream _out;

            byte[] record;
            int recordSize = 0;
            boolean bWeb = "XML".equals(this.getDataModule().getServiceType());

            // Reading starts from the supplied cursor's current position, with the same maxRow
            // rule as the other binds.
            while ((ozrst.next()) && ((maxRow == 0) || (row < maxRow))) {
                row++;

                if ( isShadowSetSource ) {
                    ids.SetStartPosition();
                }

                memOut.reset();
                _out = new OZDataOutputStream( memOut );

                for ( counter = 0; counter < DataFieldsize; counter++ ) {
                    value = ids.fillDataRealTime( _out, ozrst, dataFields[counter].getFieldName(), dataFields[counter].getFieldType(),
                            dataFields[counter].isDecrypt);

                    dataFields[counter].setValue(value);

                }

                if (bWeb) {
                    int calcFieldsize = calcFields.length;
                    for ( counter = 0; counter < calcFieldsize; counter++ ) {
                        ids.fillDataRealTime( _out, calcFields[counter].getWebServiceValue(), calcFields[counter].getFieldName(), calcFields[counter].getFieldType(),
                                calcFields[counter].isDecrypt );
                    }
                }

                // Only the first recordSize bytes count, because record is the buffer's backing
                // array.
                recordSize = memOut.size();
                record = memOut.GetBuffer();
                memOut.close();
                _out.close();

                // Shadow-source sets keep a copy of each serialized row in their own IDataSet.
                if ( isShadowSetSource ) {
                    ids.fillDataForShadowORG( record, 0, recordSize);
                    ids.next();
                }

                // Writes the byte 18 frame to out and mirrors it into the listener's cache unless
                // the set is hidden.
                if ( hidden == false )
                {
                    out.writeByte(18);

                    out.writeInt( ids.GetSetID() );
                    out.writeInt(recordSize);

                    if (recordSize > 0)
                        out.write(record, 0, recordSize);

                    listener.WriteRTCacheByte((byte) 18);
                    listener.WriteRTCacheInt( ids.GetSetID() );
                    listener.WriteRTCacheInt(recordSize);

                    if (recordSize > 0) listener.WriteRTCache(record, 0, recordSize);
                }

                // Concurrent detail results are matched by name on the module-wide queue, and a
                // worker's failure message aborts this bind.
                BlockingQueue<TaskResult> completeQueue = ( (OZDataModuleImpl) this.getDataModule() ).getCompleteQueue();
                List<WorkerTask> tasks = new ArrayList<WorkerTask>();

                for ( int i = 0; i < ozDataSets.length; i++ ) {
                    if ( ozDataSets[i].isConCurrency() ) {
                        WorkerTask task = new WorkerTask( listener, ozDataSets[i], completeQueue );
                        FutureTask<TaskResult> future = new FutureTask<TaskResult>( task );
                        tasks.add( task );
                        new Thread(future).start();
                    }
                }

                while (tasks.size() > 0) {
                    try {
                        TaskResult result = completeQueue.take();

                        if (!StringUtil.isBlank(result.msg)) {
                            throw new SQLException( result.msg );
                        }

                        boolean save = false;
                        for (int r = 0; r < tasks.size(); r++) {
                            if (tasks.get(r).dataSet.getName().equalsIgnoreCase(result.dataSet.getName())) {
                                tasks.remove(r);
                                ((OZRSDataSet) result.dataSet).bind(listener, result.rst);
                                save = true;
                                break;
                            }
                        }
                        if (!save) completeQueue.put(result);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Sequential detail sets write their own framed records onto the same stream after
                // each master row.
                for ( int i = 0; i < childset; i++ ) {
                    if ( !ozDataSets[i].isConCurrency() ) ozDataSets[i].BindRealTimeReport( listener, out );
                }
            }

            // The byte 19 and set ID trailer is written once, after the last row.
            if ( hidden == false )
            {
                out.writeByte( 19 );
                out.writeInt( ids.GetSetID() );
                
                listener.WriteRTCacheByte( (byte) 19 );
                listener.WriteRTCacheInt( ids.GetSetID() );
            }

            // endup and endBind come after the trailer, and the optional end flush comes after
            // both.
            ids.endup();
            endBind(ids);

            if (this.getFlushOnEnd()) {
                out.flush();
                cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + getName() + "> Flushed on end of data set binding.");
            }

            cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + row + formatElapsed(startTime)
                    + "> data-binding complete.");

            // The group's row count counts only rows of this set, not rows of its detail sets.
            grp.rowCountForRealtimeShadow = row;

        }

        catch (SQLException e) {
            String fdCauseMessage = "Fail to read data.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), fdCauseMessage, e);
        }

        catch (IOException e) {
            String fdCauseMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);

            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getName(), fdCauseMessage, e);
        }

        finally {
            // Script event 3007 fires, and the supplied cursor is released even if that event
            // throws.
            try {
                ((OZDataModuleImpl) this.getDataModule()).fireScriptEvent(3007, this);
            } finally {
                if (ozrst != null) releaseResultSet(ozrst);
            }

            // Returns the pooled connection, if any, and clears both references.
            if (ozconn != null) {
                connpool.freeConnection(ozconn);
                connpool = null;
                ozconn = null;
            }
        }
    }

    @Override
    public void BindRealTimeApplication(IDataModule listener, OZDataOutputStream out) throws OZBindException
    {
        // Real-time application bind: the same framed records as the report bind, with no
        // detail-set binding and no start or end flush. Instead, out is flushed once after a set
        // number of rows, so the first rows can reach the client early.
        setBindType( 16 );

        OZDataModule dm = this.getDataModule();

        // qid인 경우, 에러로 판단된 쿼리이면, 쿼리를 건너뜀.
        if (dm.IsInvalidSet(name)) return;

        startBind();

        OZResultSet ozrst = null;
        try {
            // 스크립트 이벤트가 결과셋을 제공하면 그것을 사용함.
            if (((OZDataModuleImpl) this.getDataModule()).fireScriptEvent(3003, this)) {

                try {
                    // On a failed script result only the message is logged, and the subclass
                    // result set is used when script errors are ignored.
                    OZJSResultSet jsrst = (OZJSResultSet) this.getDataModule().getScriptModule().getEventResult();
                    ozrst = new OZResultSet(jsrst.getResultSet());
                } catch (Throwable ex) {
                    cat.error("<" + this.getName() + "> Java Script Data Set JSResultSet error :" + ex.getMessage());
                    if (!this.getDataModule().isIgnoreJavaScriptError()) {
                        throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, getName(), ex.getMessage());
                    }
                }
            }

            if (ozrst == null) {
                ozrst = new OZResultSet(getResultSet(listener));
            }

            long startTime = System.currentTimeMillis();

            if (dynamicFieldInfo) {
                makeDataFieldsFromResultSet(ozrst);
            }

            // Here the group is looked up after the cursor is opened and fields are derived, which
            // is the reverse of the report bind's order.
            IDataSetGrp grp = GetIDataSetGrp( listener, out );
            IDataSet ids = this.GetIDataSet();
            ids.SetSetID( grp.GetSetIDIndex() );
            ids.SetMetaSet(grp.GetMetaSet());
            boolean isShadowSetSource = isShadowSetSource();
            if ( isShadowSetSource ) {
                ids.SetOutputStream( listener.GetShadowSourceStream( this.getName() ) );
            }
            else
                ids.SetOutputStream( listener.GetRTOutputStream() );

            setRequest((OZDataModuleImpl) this.getDataModule(), ids);
            ids.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());
            
            OZDataSet[] ozDataSets = getDetailSets();
            
            int counter = 0;
            int row = 0;

            int DataFieldsize = dataFields.length;
            int childset = ozDataSets.length;

            // The set's own first-flush row count wins. A value of 0 falls back to the global
            // default from DataBindInfo, and if that is also 0, row never equals it after being
            // incremented, so no early flush happens.
            int first_flush_rows = this.getConcurrentFirstRow();
            if(first_flush_rows==0)
                first_flush_rows = DataBindInfo.getConcurrentFirstRow();

            Object value = null;

            POStream memOut = new POStream();
            OZDataOutputStream _out;

            byte[] record;
            int recordSize = 0;
            boolean bWeb = "XML".equals( this.getDataModule().getServiceType() );

            // row is incremented only at the end of each iteration, so the maxRow test compares
            // the number of rows already written.
            while ((ozrst.next()) && ((maxRow == 0) || (row < maxRow))) {
                value = null;

                if ( isShadowSetSource ) {
                    ids.SetStartPosition();
                }

                memOut.reset();
                _out = new OZDataOutputStream( memOut );

                for ( counter = 0; counter < DataFieldsize; counter++ ) {
                    value = ids.fillDataRealTime( _out, ozrst, dataFields[counter].getFieldName(), dataFields[counter].getFieldType(), 
                            dataFields[counter].isDecrypt);
                    dataFields[counter].setValue(value);
                }

                if (bWeb) {
                    int calcFieldsize = calcFields.length;
                    for ( counter = 0; counter < calcFieldsize; counter++ ) {
                        ids.fillDataRealTime( _out, calcFields[counter].getWebServiceValue(), calcFields[counter].getFieldName(), calcFields[counter].getFieldType(),
                                calcFields[counter].isDecrypt );
                    }
                }

                // As in the report bind, only the first recordSize bytes of the reused buffer form
                // the record.
                recordSize = memOut.size();
                record = memOut.GetBuffer();
                memOut.close();
                _out.close();

                if ( isShadowSetSource ) {
                    ids.fillDataForShadowORG( record, 0, recordSize);
                    ids.next();
                }

                // Hidden sets write nothing to out or the cache, but still count rows toward the
                // first flush.
                if ( hidden == false )
                {
                    out.writeByte(18);

                    out.writeInt( ids.GetSetID() );
                    out.writeInt(recordSize);

                    if (recordSize > 0)
                        out.write(record, 0, recordSize);

                    listener.WriteRTCacheByte((byte) 18);
                    listener.WriteRTCacheInt( ids.GetSetID() );
                    listener.WriteRTCacheInt(recordSize);

                    if (recordSize > 0) listener.WriteRTCache(record, 0, recordSize);
                }

                // With first_flush_rows 50, out is flushed once, right after the 50th row's record
                // is written, and never again inside the loop.
                if ( ++row == first_flush_rows) {
                    out.flush();
                    cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + first_flush_rows + "> first flush");
                }

            }

            // The trailer frame, byte 19 and the set ID, is written only for non-hidden sets, as
            // in the report bind.
            if ( hidden == false )
            {
                out.writeByte( 19 );
                out.writeInt( ids.GetSetID() );

                listener.WriteRTCacheByte( (byte) 19 );
                listener.WriteRTCacheInt( ids.GetSetID() );
            }

            ids.endup();
            endBind(ids);

            cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + row + formatElapsed(startTime)
                    + "> data-binding complete.");
        }

        catch (SQLException e) {

            String fdCauseMessage = "Fail to read data.";

            // Read failures, including failures from the script cursor's rows, are logged and
            // wrapped with the read error code.
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), fdCauseMessage, e);
        }

        catch (IOException e) {
            String fdCauseMessage = "Occured I/O error for writing data to a buffer.";
            // Failures writing records to out or to the in-memory buffer are logged and wrapped
            // with the write error code.
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getDataModule().getODIFilename(), getName(), fdCauseMessage), e);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getName(), fdCauseMessage, e);
        }

        finally {
            // Event 3007 fires and the cursor is released, in that order, whether or not the bind
            // succeeded.
            try {
                ((OZDataModuleImpl) this.getDataModule()).fireScriptEvent(3007, this);
            } finally {
                if (ozrst != null) releaseResultSet(ozrst);
            }

            // Returns any pooled connection this set holds and clears the references.
            if (ozconn != null) {
                connpool.freeConnection(ozconn);
                connpool = null;
                ozconn = null;
            }
        }
    }


    /**
     * Builds the suffix of the completion log line. The text starts with "rows, " and no leading
     * space, so a count of 12 and 40 ms read as "12rows, 40msec".
     */
    private String formatElapsed(long startTime) {
        return new StringBuilder( "rows, " ).append( ( System.currentTimeMillis() - startTime ) ).append( "msec" ).toString();
    }
}
