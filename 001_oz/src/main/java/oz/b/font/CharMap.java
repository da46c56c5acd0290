package oz.b.font;

/**
 * base mapping
 *
 */
public interface CharMap {

	/**
	 * resolve glyph
	 * @param ch char
	 * @return glyph
	 */
	public abstract int glyphFor( int ch );

	/**
	 * resolve byte index
	 * @param i index
	 * @return byte
	 */
	public abstract byte byteAt(int i);

	/**
	 * resolve index
	 * @param ch char
	 * @return index
	 */
	public abstract int indexOf(int ch);

	/**
	 * resolve char
	 * @param key key
	 * @return char
	 */
	public abstract int lookup( int key);

	/**
	 * count entries
	 * @return count
	 */
	public abstract int count();

	/**
	 * get size
	 * @return size
	 */
	public abstract int size();

	/**
	 * clear mappings
	 */
	public abstract void clear();

}
