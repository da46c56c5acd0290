/*
 * Record type 87 whose body is whatever its ItemList writes; callers fill the list through
 * getProbe before write.
 */
package oz.export.packet;

import oz.export.cache.entries.ItemList;

public class CtrlDataPacket extends BasePacket {

    private ItemList probe;

    @Override
    protected void writeBody() {
        probe.write(buffer);
    }

    public CtrlDataPacket(BasePacket parent) {
        super(parent);

        setType(87);

        probe = new ItemList();
    }

    public ItemList getProbe() {
        return probe;
    }
}
