/*
 * Holds one pixel index marked transparent, reported with type code 1.
 */
package oz.export.image3;

public class TransparencyKey extends ImageKind
{
	private int index;

	public TransparencyKey(int index)
	{
		this.index = index;
	}

	@Override
	public int getTypeCode()
	{
		return 1;
	}

	public int getIndex()
	{
		return index;
	}
}
