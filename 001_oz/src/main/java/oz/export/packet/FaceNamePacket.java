package oz.export.packet;

import app.core.OZ;
import oz.export.stream2.RecordTags;

/**
 * Packet of type 19 holding an alignment byte and a text with its length in front.
 */
public class FaceNamePacket extends BasePacket {
	private byte alignment;
	private String text;

	@Override
	protected void writeBody() {
		buffer.writeByte(alignment);
		// The length is the count of UTF-16 chars cut to 16 bits, not a byte count.
		buffer.writeShortLE((short)text.length());
		RecordTags.writeString(buffer, text);
	}

	public FaceNamePacket(BasePacket parent) {
		super(parent);
		setType(19);

		alignment = 1;
		
		setText("\ud568\ucd08\ub86c\ubc14\ud0d5");
	}

	public void setText(String text){
		// an empty text keeps the current one
		if (OZ.compareIgnoreCase(text, "") == 0) return;
		
		this.text = text;
	}
}
