package oz.export.cache.entries;

import oz.export.stream2.RecordWriter;
import oz.export.stream.BaseStream;

/**
 * Record of a 16-bit offset, a shape byte and a 16-bit value, five bytes in all.
 */
public class GradientStop extends RecordWriter {
	short offset;
	byte shape;
	short value;

	public GradientStop(){
		offset = 0;
		shape = 0;
		value = 0;
	}

	@Override
	public void write(BaseStream stream){
		stream.writeInt16LE(offset);
		stream.writeByte(shape);
		stream.writeInt16LE(value);
	}

	public void setValue(short value){this.value = value;}
}
