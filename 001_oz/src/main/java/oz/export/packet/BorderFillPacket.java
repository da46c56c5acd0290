package oz.export.packet;

import app.core.OZ;
import oz.export.cache.entries.FillStyle;

/**
 * Packet of type 20 describing four channels, each with an offset, a rate and a level, plus timing
 * and a fill style.
 */
public class BorderFillPacket extends BasePacket {
	private short index;
	private byte[] offsets = new byte[4];
	private byte[] rates = new byte[4];
	private int[] levels = new int[4];

	private byte enabled;
	private byte active;
	private int duration;

	FillStyle fillStyle;

	@Override
	protected void writeBody() {
		buffer.writeInt16LE(index);
		for (int i=0; i<4; i++){
			buffer.writeByte(offsets[i]);
			buffer.writeByte(rates[i]);
			buffer.writeInt32LE(levels[i]);
		}
		buffer.writeByte(enabled);
		buffer.writeByte(active);
		buffer.writeInt32LE(duration);

		// fillStyle is set in the constructor and only replaced by code in this package, so it is
		// never null here unless that code nulls it.
		fillStyle.write(buffer);
	}

	public BorderFillPacket(BasePacket parent) {
		super(parent);
		setType(20);

		index = 0;
		enabled = 1;
		active = 1;
		duration = 0;

		setOffset(1, 0);
		setOffset(2, 0);
		setOffset(3, 0);
		setOffset(4, 0);
		
		setRate(1, 1);
		setRate(2, 1);
		setRate(3, 1);
		setRate(4, 1);
		
		setLevel(1, OZ.rgb(0x00,0x00,0x00));
		setLevel(2, OZ.rgb(0x00,0x00,0x00));
		setLevel(3, OZ.rgb(0x00,0x00,0x00));
		setLevel(4, OZ.rgb(0x00,0x00,0x00));

		fillStyle = new FillStyle();
	}

	/**
	 * Channels are numbered 1 to 4 and map to slots 0 to 3; channel 0 sets all four, and any other
	 * number is ignored. The value is cut to its low byte, so 300 is stored as 44.
	 */
	public void setOffset(int channel, int value){
		switch (channel){
			case 0:
				offsets[0] = (byte)value;
				offsets[1] = (byte)value;
				offsets[2] = (byte)value;
				offsets[3] = (byte)value;
				break;
			case 1:
				offsets[0] = (byte)value;
				break;
			case 2:
				offsets[1] = (byte)value;
				break;
			case 3:
				offsets[2] = (byte)value;
				break;
			case 4:
				offsets[3] = (byte)value;
				break;
		}
	}

	public void setRate(int channel, int value){
		switch (channel){
			case 0:
				rates[0] = (byte)value;
				rates[1] = (byte)value;
				rates[2] = (byte)value;
				rates[3] = (byte)value;
				break;
			case 1:
				rates[0] = (byte)value;
				break;
			case 2:
				rates[1] = (byte)value;
				break;
			case 3:
				rates[2] = (byte)value;
				break;
			case 4:
				rates[3] = (byte)value;
				break;
		}
	}

	public void setLevel(int channel, int value){
		switch (channel){
			case 0:
				levels[0] = value;
				levels[1] = value;
				levels[2] = value;
				levels[3] = value;
				break;
			case 1:
				levels[0] = value;
				break;
			case 2:
				levels[1] = value;
				break;
			case 3:
				levels[2] = value;
				break;
			case 4:
				levels[3] = value;
				break;
		}
	}

	/**
	 * The index is cut to 16 bits when stored, so 70000 becomes 4464.
	 */
	public void setTiming(int index, int duration){
		this.index = (short)index;
		this.duration = duration;
	}
	
	
	public FillStyle getFillStyle() {return fillStyle;}
}
