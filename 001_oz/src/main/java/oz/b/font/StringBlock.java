/*
 * Stage for a string that advances indexes[0] by its length and writes each char's low 8 bits from
 * index onward.
 */
package oz.b.font;

public final class StringBlock extends Stage {
	
	public String text;
	
	public StringBlock(String text) {
		this.text = text;
	}
	
	@Override
	public void setIndexes(int[] indexes) {
		super.setIndexes(indexes);
		indexes[0] += text.length();
	}
	
	@Override
	public void setData(byte[] data) {
		for (int i = 0; i < text.length(); i++) {
			data[index + i] = (byte) (text.charAt(i) & 0xff);
		}
	}
	
}
