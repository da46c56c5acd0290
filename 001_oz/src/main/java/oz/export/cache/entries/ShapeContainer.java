package oz.export.cache.entries;

import app.core.ObjectList;
import oz.export.packet.BasePacket;
import oz.export.packet.ColorPacket;
import oz.export.packet.PageDefPacket;
import oz.export.stream2.RecordWriter;
import oz.export.stream.BaseStream;

/**
 * Groups packets into front, middle and back lists, picked by the current stage, and writes them
 * after the region shape and a fixed block.
 */
public class ShapeContainer extends RecordWriter {
	
	private ColorPacket scene;
	private PageDefPacket shape;
	
	private ObjectList frontItems;
	private ObjectList middleItems;
	private ObjectList backItems;
	
	private byte flags;
	private int stage;
	
	public ShapeContainer(ColorPacket scene) {
		frontItems = new ObjectList(BasePacket.class);
		middleItems = new ObjectList(BasePacket.class);
		backItems = new ObjectList(BasePacket.class);
		
		this.scene = scene;
		shape = new PageDefPacket(this.scene);
		
		flags = 0;
		stage = 0;
	}
	
	public PageDefPacket getShape() {return shape;}
	public ColorPacket getScene() {return scene;}
	
	/**
	 * Packets added while the stage is anything other than 0, 1 or 2 are dropped.
	 */
	public void addItem(BasePacket basePacket){
		if (stage == 0) {
			frontItems.append(basePacket);
		} else if (stage == 1) {
			middleItems.append(basePacket);
		} else if (stage == 2) {
			backItems.append(basePacket);
		}
	}

	/**
	 * Write order is the shape, the fixed block, front, middle and back items, then a fixed
	 * trailer.
	 */
	@Override
	public void write(BaseStream stream) {
		shape.write(stream);

		{
			byte[] bytes = {
				0x4a,0x08,(byte)0xc0,0x01, 0x00,0x00,0x00,0x00,  0x00,0x00,0x00,0x00,  0x29,0x00,0x01,0x00,  (byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,  
				0x52,0x03,0x37,0x02,  0x1b,0x01,0x01,0x01,  0x00,0x00,0x00,0x00,
				
				0x4a,0x08,(byte)0xc0,0x01, 0x00,0x00,0x00,0x00,  0x00,0x00,0x00,0x00,  0x29,0x00,0x01,0x00,  (byte)0xf8,0x2f,(byte)0xe0,0x00,  
				0x52,0x03,0x37,0x02,  0x00,0x00,0x01,0x01,  0x00,0x00,0x00,0x00,

				0x4b,0x08,(byte)0xe0,0x00,  0x01,0x00,0x00,0x00,  (byte)0x89,0x05,(byte)0x89,0x05,  (byte)0x89,0x05,(byte)0x89,0x05,  0x00,0x00,
				0x4b,0x08,(byte)0xe0,0x00,  0x01,0x00,0x00,0x00,  (byte)0x89,0x05,(byte)0x89,0x05,  (byte)0x89,0x05,(byte)0x89,0x05,  0x00,0x00,
				0x4b,0x08,(byte)0xe0,0x00,  0x01,0x00,0x00,0x00,  (byte)0x89,0x05,(byte)0x89,0x05,  (byte)0x89,0x05,(byte)0x89,0x05,  0x00,0x00
			};
			stream.write(bytes, 0, bytes.length);
		}

		// front
		for (int i=0; i<frontItems.size(); i++){
			((BasePacket)frontItems.get(i)).write(stream);
		}
		// middle
		for (int i=0; i<middleItems.size(); i++){
			((BasePacket)middleItems.get(i)).write(stream);
		}
		// back
		for (int i=0; i<backItems.size(); i++){
			((BasePacket)backItems.get(i)).write(stream);
		}
		{
			byte[] bytes = {
				0x47,0x04,0x00,0x01,0x64,0x6c,0x6f,0x63,0x04,
				16,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
				0x00,0x00
			};
			stream.write(bytes, 0, bytes.length);
		}
	}
	

	/**
	 * Flags only gain bits and are never cleared: stage 0 sets 0x1, 1 sets 0x2 and 2 sets 0x4, so
	 * stages 0 then 2 leave 0x5.
	 */
	public void setStage(int stage) {
		int bit = 0;
		if (stage == 0) {
			bit = 0x1;
		} else if (stage == 1) {
			bit = 0x2;
		} else if (stage == 2) {
			bit = 0x4;
		}
		flags |= bit;
		this.stage = stage;
	}
	
	/**
	 * The lists and the shape are shared with the target, not copied, so later adds through either
	 * container show in both. The flags are also pushed to the target's scene.
	 */
	public void copyTo(ShapeContainer cont) {
		cont.shape = shape;
		cont.frontItems = frontItems;
		cont.middleItems = middleItems;
		cont.backItems = backItems;
		cont.flags = flags;
		cont.getScene().setFlags(flags);
	}
}
