package oz.dm.meta;

import java.io.PrintStream;

import oz.dm.OZBindException;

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

    /** Writes this store as an ODI element. */
    public void _write(PrintStream out) {
        out.println("  <" + getClass().getName() + " [NAME:" + this.getName() + "]");
    }
}
