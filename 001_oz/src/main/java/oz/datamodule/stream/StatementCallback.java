/*
 * Logs its SQL text, then passes it with the cell and mode to SharedFileCache.save and returns
 * that result; setSql should be called first.
 */
package oz.datamodule.stream;

import app.core.OZ;
import oz.cache.shared.SharedFileCache;
import oz.cell.Protocol;

public class StatementCallback extends Callback {

    private String sql;

    public void setSql(String sql) {
        this.sql = sql;
    }

    public boolean invoke(Protocol cell, int mode) {
        OZ.SEND_DEBUG("EXECUTE!!!!!!!!!!!!!!!!!!!!!!!!!!!" + sql);
        return SharedFileCache.save(sql, cell, null, mode);
    }
}
