package oz.dm.meta;

import java.io.PrintStream;
import java.sql.Connection;

import oz.dm.OZBindException;
import oz.framework.policy.ExceptionFactory;
import oz.framework.errorcode.OZErrorCode;

/**
 * A data store of a data module (a DBMS, a parameter store, a MongoDB or OData source …).
 * The data sets under it read their rows through it; init opens the source, free releases it.
 */
public abstract class OZAbstractDataStore extends OZAbstractComponent {

    /** Opens the source of this store (a connection, a client …). */
    public abstract void init() throws OZBindException;

    /** Releases what init opened. */
    public abstract void free();

    /** The class ID the ODI uses for this kind of store. */
    public abstract int getODI_ClassID();

    /**
     * The JavaScript event ID this store fires; a store that fires none keeps 0.
     */
    public int getJavaScriptEventID() {
        return 0;
    }

    /**
     * Called before the store's delegate is made, so the store can hand it what it needs (such as its
     * connection). Stores without a delegate do nothing.
     */
    public void prepareDelegateInitialization() {
    }

    private oz.udd.Delegate delegate;

    /** The store's user-defined delegate, of the class its DELEGATE attribute names; null when it names none. */
    public oz.udd.Delegate getDelegate() {
        String className = getAttr() == null ? null : getAttr().getValue("DELEGATE");
        if (delegate == null && className != null && className.length() > 0)
            delegate = new oz.udd.Delegate(className);
        return delegate;
    }

    /**
     * The JDBC connection of a DAC (transaction) request. A store that holds no connection has none
     * to give.
     */
    public Connection getDACConnection() throws OZBindException {
        throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_RDB_NO_CONNECTION, getName(), "There is no connection");
    }

    /** The session id of the store's connection; null for a store without one. */
    public String getDBSessionID() {
        return null;
    }

    /** Commits the work of a DAC request on the store's connection. */
    public String commit() throws OZBindException {
        throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_RDB_NO_CONNECTION, getName(), "There is no connection");
    }

    /** Rolls back the work of a DAC request on the store's connection. */
    public void rollback() throws OZBindException {
        throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_RDB_NO_CONNECTION, getName(), "No connection established to rollback & close");
    }

    /** Writes this store as an ODI element. */
    public void _write(PrintStream out) {
        out.println("  <" + getClass().getName() + " [NAME:" + this.getName() + "]");
    }
}
