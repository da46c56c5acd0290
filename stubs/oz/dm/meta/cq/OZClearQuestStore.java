package oz.dm.meta.cq;

import oz.dm.OZBindException;
import oz.dm.meta.OZAbstractDataStore;
import oz.framework.policy.ExceptionFactory;

/**
 * Stand-in: a store of the ClearQuest change-management server, whose client library can't be
 * had here. It is read from the ODI like any store; using it refuses.
 */
public class OZClearQuestStore extends OZAbstractDataStore {

    public void init() throws OZBindException {
        throw ExceptionFactory.createBindException(10102001, getName(), "ClearQuest is not available on this server.");
    }

    public void free() {
    }

    public int getODI_ClassID() {
        return 113;
    }
}
