/*
 * Adds a Label after the inherited list-header fields. The flags word starts at 0x20, with the
 * open bit 16 cleared.
 */
package oz.export.packet;

import oz.export.cache.entries.Label;

public class GatePacket extends ListHeaderPacket {

    private Label detail;

    @Override
    protected void writeBody() {
        super.writeBody();

        detail.write(buffer);
    }

    public GatePacket(BasePacket parent) {
        super(parent);

        // flags is inherited from ListHeaderPacket
        flags = 0x20;

        detail = new Label();

        setOpen(false);
    }

    public void setOpen(boolean open) {
        this.flags &= ~0x010000;
        // open=true sets 0x10000, turning the default 0x20 into 0x10020.
        this.flags |= ((open ? 0x000001 : 0x000000) & 0x000001) << 16;
    }

    public Label getDetail() {
        return detail;
    }
}
