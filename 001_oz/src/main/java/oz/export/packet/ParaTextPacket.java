package oz.export.packet;

import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;

/**
 * PARA_TEXT record, type 67. Its body is two buffered halves, left then right.
 */
public class ParaTextPacket extends BasePacket {

    private String text;

    private CachedMemoryStream leftBuffer;
    private CachedMemoryStream rightBuffer;

    @Override
    protected void writeBody() {
        // The left bytes always precede the right bytes in the body.
        buffer.copyFrom(leftBuffer, 0, leftBuffer.getSize());

        // The carriage return is written into rightBuffer itself when the body is produced.
        rightBuffer.writeShortLE((short) 0x000D); // terminating carriage return
        buffer.copyFrom(rightBuffer, 0, rightBuffer.getSize());
    }

    public ParaTextPacket(BasePacket parent) {
        super(parent);

        text = "";

        setType(67);

        leftBuffer = new CachedMemoryStream();
        rightBuffer = new CachedMemoryStream();
    }

    /**
     * Appends the value as UTF-16LE code units. For example, 'A' becomes the bytes 41 00.
     */
    public void appendText(String value) {
        text += value;

        byte[] unicode = new byte[value.length() * 0x02];
        int index = 0;

        for (int i = 0x00; i < value.length(); i++) {
            char character = value.charAt(i);

            unicode[index++] = (byte) ((character >>> 0x00) & 0xFF);
            unicode[index++] = (byte) ((character >>> 0x08) & 0xFF);
        }

        appendRight(unicode, 0x00, unicode.length);
    }

    public void appendLeft(byte[] buffer, int offset, int count) {
        leftBuffer.write(buffer, offset, count);

        ParaHeaderPacket fillPacket = (ParaHeaderPacket) getParent();
        // The parent must be a ParaHeaderPacket, or the cast throws. Its offset counts 16-bit units plus
        // one: 4 left bytes and 6 right bytes give 10/2+1 = 6.
        fillPacket.setOffset((leftBuffer.getSize() + (rightBuffer.getSize())) / 0x02 + 1);
    }

    public void appendRight(byte[] buffer, int offset, int count) {
        rightBuffer.write(buffer, offset, count);

        ParaHeaderPacket fillPacket = (ParaHeaderPacket) getParent();
        // The same offset rule applies here as in appendLeft, so both halves count toward it.
        fillPacket.setOffset((leftBuffer.getSize() + (rightBuffer.getSize())) / 0x02 + 1);
    }

    public int getLeftSize() {
        return leftBuffer.getSize();
    }

    @Override
    public void write(BaseStream stream) {
        // A packet with both halves empty writes nothing at all, not even a header.
        if (rightBuffer.getSize() > 0x00 || leftBuffer.getSize() > 0x00) {
            // do not write empty text packets
            super.write(stream);
        }
    }
}
