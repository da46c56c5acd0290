package oz.export.packet;

import app.core.ObjectList;
import oz.export.stream2.RecordWriter;

/**
 * Packet of type 71; only the level goes into the body, and added items are held for other code to
 * write.
 */
public class CtrlHeaderPacket extends BasePacket {
	private int level;
	private ObjectList items = new ObjectList(RecordWriter.class);

	@Override
	protected void writeBody(){
		buffer.writeInt32LE(level);
	}

	public CtrlHeaderPacket(BasePacket parent){
		super(parent);
		setType(71);
	}

	public void setLevel(int level){
		this.level = level;
	}

	public int getLevel(){
		return this.level;
	}

	public void addItem(RecordWriter item){
		items.add(item);
	}

	public ObjectList getItems(){
		return items;
	}
}
