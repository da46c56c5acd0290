package oz.export.packet;

/**
 * Packet of type 69 carrying a flags word followed by a fixed block of bytes that setters never
 * change.
 */
public class ParaLineSegPacket extends BasePacket {
	
	private int flags;
	
	@Override
	protected void writeBody() {
		buffer.writeInt32LEAlt(0);
		buffer.writeInt32LEAlt(flags);
		byte[] bytes = {
			(byte)0xe8,0x03,0x00,0x00,
			(byte)0xe8,0x03,0x00,0x00,
			0x52,0x03,0x00,0x00,
			0x58,0x02,0x00,0x00,
			0x00,0x00,0x00,0x00,
			0x24,(byte)0xb1,0x00,0x00,
			0x00,0x00,0x06,0x00,
		};
		buffer.write(bytes, 0, bytes.length);
	}

	public ParaLineSegPacket(BasePacket parent) {
		super(parent);
		setType(69);
		
		flags = 0;
	}
}
