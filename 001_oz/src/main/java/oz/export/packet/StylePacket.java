package oz.export.packet;

/**
 * A layer packet whose body is the layer header followed by miter limit, dash offset, cap and join
 * bytes, and 16 zero bytes.
 */
public class StylePacket extends ListHeaderPacket {
	private int miterLimit;
	private int dashOffset;
	private byte capStyle;
	private byte joinStyle;

	@Override
	protected void writeBody() {
		super.writeBody();
		
		buffer.writeInt32LE(miterLimit);
		buffer.writeInt32LE(dashOffset);
		buffer.writeByte(capStyle);
		buffer.writeByte(joinStyle);

		byte[] bytes = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		buffer.write(bytes, 0, bytes.length);
	}

	public StylePacket(BasePacket parent) {
		super(parent);
		// Clears the 0x20 default flags set by ListHeaderPacket.
		flags = 0;
		
		miterLimit = 0;
		dashOffset = 0;
		capStyle = 0;
		joinStyle = 0;
	}
}
