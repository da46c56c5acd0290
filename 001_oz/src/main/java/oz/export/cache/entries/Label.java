package oz.export.cache.entries;

import app.core.OZ;
import oz.export.stream2.RecordWriter;
import oz.export.stream.BaseStream;

/**
 * Record with a box, two colors, four channels, a weight and an optional text.
 */
public class Label extends RecordWriter {
	public short x = 0;
	public short y = 0;
	public short width = 1;
	public short height = 1;

	public int lineColor = 0;
	public int fillColor = 0;

	public short[] channels = new short[4];
	public short weight = 0;

	public String text;

	public Label() {
		x = 0;
		y = 0;
		width = 1;
		height = 1;
		lineColor = 0;
		fillColor = 0;
		channels[0] = 0;
		channels[1] = 0;
		channels[2] = 0;
		channels[3] = 0;
		weight = 0;
		text = "";
	}

	@Override
	public void write(BaseStream stream){
		stream.writeInt16LE(x);
		stream.writeInt16LE(y);
		stream.writeInt16LE(width);
		stream.writeInt16LE(height);
		stream.writeInt32LEAlt(lineColor);
		stream.writeInt32LEAlt(fillColor);
		for (int i=0; i<4; i++) {
			stream.writeInt16LE(channels[i]);
		}
		stream.writeInt16LE(weight);
		
		{
			byte[] bytes = {
				(byte)0xe2,0x53,0x00,0x00
			};
			stream.write(bytes, 0, bytes.length);
		}

		// a marker byte, then the text wrapped in an item list when present
		if (OZ.isNullOrEmptyText(text)) {
			stream.writeByte(0x00);
		} else {
			stream.writeByte(0xFF);
			{
				ItemList itemList = new ItemList();
				itemList.setFlags((short)0x021b);
				Caption item = itemList.addItem();
				item.setKind((short)16384);
				item.setText(text);
				itemList.write(stream);
			}
		}

		{
			byte[] bytes = {
				0,0,0,0,0,0,0,0
			};
			stream.write(bytes, 0, bytes.length);
		}	
	}

	public void setX(short x){this.x = x;}
	public void setY(short y){this.y = y;}
	public void setWidth(short width){this.width = width;}
	public void setHeight(short height){this.height = height;}

	public void setLineColor(int lineColor){this.lineColor = lineColor;}
	public void setFillColor(int fillColor){this.fillColor = fillColor;}

	/**
	 * Channel 0 sets all four slots, 1 to 4 set one slot each, and any other number is ignored.
	 */
	public void setChannel(int channel, short value){
		switch (channel){
			case 0:
				channels[0] = value;
				channels[1] = value;
				channels[2] = value;
				channels[3] = value;
				break;
			case 1:
				channels[0] = value;
				break;
			case 2:
				channels[1] = value;
				break;
			case 3:
				channels[2] = value;
				break;
			case 4:
				channels[3] = value;
				break;
		}
	};

	public void setWeight(short weight){this.weight = weight;}
	public void setText(String text){this.text = text;}
}
