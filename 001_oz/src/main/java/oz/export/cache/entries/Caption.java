/*
 * Writes a caption record as two 16-bit little-endian values, kind and then a text flag. The text
 * length and the text itself follow only after setText has been called.
 */
package oz.export.cache.entries;

import oz.export.stream2.RecordTags;
import oz.export.stream2.RecordWriter;
import oz.export.stream.BaseStream;

public class Caption extends RecordWriter {
    private short kind = (short) 0x4000;
    private short hasText = 0;
    private String text = "";


    @Override
    public void write(BaseStream stream) {
        stream.writeInt16LE((int)this.kind);
        stream.writeInt16LE((int)this.hasText);
        // hasText stays 0 until setText runs, so a fresh caption writes just the two 16-bit
        // values.
        if(this.hasText == 1) {
            stream.writeInt16LE(this.text.length());
            RecordTags.writeString(stream, this.text);
        }

    }

    public void setKind(short value) {
        this.kind = value;
    }

    public void setText(String value) {
        this.hasText = 1;
        this.text = value;
    }
}
