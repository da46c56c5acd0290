package oz.dm.meta;

import com.ralreto.jdbc.OZResultSet;

/**
 * What a WorkerTask hands back through the data module's complete queue: the detail set, the
 * result set its query gave, and, when the query failed, the message (null or empty otherwise).
 */
public class TaskResult {

    public final OZDataSet dataSet;
    public final OZResultSet rst;
    public final String msg;

    public TaskResult(OZDataSet dataSet, OZResultSet rst, String msg) {
        this.dataSet = dataSet;
        this.rst = rst;
        this.msg = msg;
    }
}
