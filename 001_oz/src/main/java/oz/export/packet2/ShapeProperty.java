/*
 * One property entry; data is set only by addStringEntry, which also sets bit 0x8000.
 */
package oz.export.packet2;

public class ShapeProperty {

	public int offset = 0;
	public int length = 0;
	public byte[] data = null;

}
