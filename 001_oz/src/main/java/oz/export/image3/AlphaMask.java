/*
 * Per-pixel alpha layer, one byte per pixel, reported with type code 2; setSize resizes the buffer
 * and records the size.
 */
package oz.export.image3;

import app.core.OZByteArray;

public class AlphaMask extends ImageKind
{
	private OZByteArray data;
	int size;

	public AlphaMask()
	{
		this.data = new OZByteArray();
		this.size = 0;
	}

	@Override
	public int getTypeCode()
	{
		return 2;
	}

	public void setSize(int size)
	{
		data.setSize(size);
		this.size = size;
	}

	public OZByteArray getData()
	{
		return data;
	}

	public int getSize()
	{
		return size;
	}
}
