/*
 * Record type 77 whose body is whatever its Table writes; the public field and getProxy expose the
 * same object.
 */
package oz.export.packet;

import oz.export.cache.entries.Table;

public class TablePacket extends BasePacket {

    public Table proxy;

    @Override
    protected void writeBody() {
        proxy.write(buffer);
    }

    public TablePacket(BasePacket parent) {
        super(parent);

        setType(77);

        proxy = new Table();
    }

    public Table getProxy() {
        return proxy;
    }
}
