package oz.export.packet;

/**
 * A layer packet followed by four 16-bit kernel values, a strength and 13 zero bytes.
 */
public class FilterPacket extends ListHeaderPacket {
	private short[] kernel = new short[4];
	private int strength;

	@Override
	protected void writeBody() {
		super.writeBody();
		
		for (int i=0; i<4; i++) {
			buffer.writeShortLE(kernel[i]);
		}
		buffer.writeInt32LE(strength);
		
		byte[] bytes = {0,0,0,0,0,0,0,0,0,0,0,0,0};
		buffer.write(bytes, 0, bytes.length);
	}

	public FilterPacket(BasePacket parent) {
		super(parent);
		flags = 0x20;
		
		setKernel(0,(short)0x11b);
		setStrength(0);
	}
	
	/**
	 * Channel 0 sets all four kernel slots, 1 to 4 set one slot each, and any other number is
	 * ignored.
	 */
	public void setKernel(int channel, short value){
		switch (channel){
			case 0:
				kernel[0] = value;
				kernel[1] = value;
				kernel[2] = value;
				kernel[3] = value;
				break;
			case 1:
				kernel[0] = value;
				break;
			case 2:
				kernel[1] = value;
				break;
			case 3:
				kernel[2] = value;
				break;
			case 4:
				kernel[3] = value;
				break;
		}
	}
	
	public void setStrength(int strength) {
		this.strength = strength;
	}
}
