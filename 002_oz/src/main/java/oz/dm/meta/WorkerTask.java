package oz.dm.meta;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import com.ralreto.jdbc.OZResultSet;

import oz.dm.intermediate.IDataModule;

/**
 * Runs the query of a concurrent detail set on its own thread. The result set (or the failure
 * message) goes into the complete queue as a TaskResult; the binding thread takes it from there
 * and binds the rows.
 */
public class WorkerTask implements Callable<TaskResult> {

    public final IDataModule idm;
    public final OZDataSet dataSet;
    private final BlockingQueue<TaskResult> completeQueue;

    public WorkerTask(IDataModule idm, OZDataSet dataSet, BlockingQueue completeQueue) {
        this.idm = idm;
        this.dataSet = dataSet;
        this.completeQueue = completeQueue;
    }

    public TaskResult call() throws Exception {
        TaskResult result;
        try {
            OZResultSet rst = null;
            if (dataSet instanceof OZRSDataSet)
                rst = ((OZRSDataSet) dataSet).getOZResultSet();
            else if (dataSet instanceof OZRSDataSet2)
                rst = ((OZRSDataSet2) dataSet).getOZResultSet(idm);
            result = new TaskResult(dataSet, rst, null);
        } catch (Throwable t) {
            String msg = t.getMessage();
            result = new TaskResult(dataSet, null, msg == null || msg.length() == 0 ? t.toString() : msg);
        }
        completeQueue.put(result);
        return result;
    }
}
