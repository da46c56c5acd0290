/*
 * Stage for one char that advances indexes[0] by one and writes only its low 8 bits at index.
 */
package oz.b.font;

public final class CharBlock extends Stage {
	
	public char value;
	
	public CharBlock(char value) {
		this.value = value;
	}
	
	@Override
	public void setIndexes(int[] indexes) {
		super.setIndexes(indexes);
		indexes[0] += 1;
	}
	
	@Override
	public void setData(byte[] data) {
		data[index + 0] = (byte) ((value >>> 0) & 255);
	}
	
}
