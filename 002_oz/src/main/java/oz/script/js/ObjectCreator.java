package oz.script.js;

import ozs.org.mozilla.javascript.Scriptable;

/**
 * The object scripts reach as "OZCreator": it is made on the scope the scripts run in and let go
 * of with Release.
 */
public class ObjectCreator {

    private Scriptable scope;

    public ObjectCreator(Scriptable scope) {
        this.scope = scope;
    }

    /** Wraps a java.sql.ResultSet made by a script as the result of a data set event. */
    public OZJSResultSet createJSResultSet(java.sql.ResultSet rs) {
        return new OZJSResultSet(rs);
    }

    public void Release() {
        scope = null;
    }
}
