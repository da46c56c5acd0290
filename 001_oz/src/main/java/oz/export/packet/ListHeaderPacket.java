package oz.export.packet;

import app.core.ObjectList;
import oz.export.cache.entries.CacheWriter;

/**
 * Packet of type 72 owning a list of layers; its body holds the layer count and flags.
 */
public class ListHeaderPacket extends BasePacket {
	
	protected int flags;
	protected ObjectList layers = new ObjectList(CacheWriter.class);

	@Override
	protected void writeBody() {
		buffer.writeInt32LEAlt(layers.size());
		buffer.writeInt32LE(flags);
	}

	public ListHeaderPacket(BasePacket parent) {
		super(parent);
		setType(72);

		flags = 0x20;
	}

	public CacheWriter addLayer() {
		// New layers take this packet's parent as their parent, not this packet.
		CacheWriter layer = new CacheWriter(getParent());
		layers.add(layer);
		int index = layers.size() - 1;
		// The level equals the list position, and only the first layer is locked.
		layer.setLevel(index);
		layer.getContext().setLocked((index == 0) ? true : false);
		layer.getContext().setHidden(true);
		// only the newest layer stays hidden
		if (index > 0) {
			((CacheWriter)layers.get(index-1)).getContext().setHidden(false);
		}
		return layer;
	}
	
	public ObjectList getLayers() {return layers;}
	public short getCount() {return (short)layers.size();}
	
	public void setCapStyle(int capStyle){
		// Cap style uses bits 0 and 1; other bits of the argument are dropped.
		flags &= ~0x03;
		flags |= (0x03 & capStyle);
	}
	
	public void setJoinStyle(int joinStyle){
		// Join style uses bits 5 and 6, taken from the argument's low two bits; 2 sets 0x40.
		flags &= ~0x60;
		flags |= (0x03 & joinStyle) << 5;
	}
}
