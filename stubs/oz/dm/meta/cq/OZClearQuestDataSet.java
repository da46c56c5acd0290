package oz.dm.meta.cq;

import java.sql.ResultSet;

import oz.dm.OZBindException;
import oz.dm.meta.OZRSDataSet;
import oz.framework.policy.ExceptionFactory;

/** Stand-in: a set of a ClearQuest store (see OZClearQuestStore); reading it refuses. */
public class OZClearQuestDataSet extends OZRSDataSet {

    public ResultSet getResultSet() throws OZBindException {
        throw ExceptionFactory.createBindException(10101006, getName(), "ClearQuest is not available on this server.");
    }

    public void releaseResultSet(ResultSet rst) {
    }

    public int getODI_ClassID() {
        return 214;
    }
}
