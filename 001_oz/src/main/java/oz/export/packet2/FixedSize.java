package oz.export.packet2;

/**
 * Fixed part of each shape property: an unsigned short offset and an int length, six bytes.
 */
public class FixedSize {
	
	public static int size() {
		return 2 + 4;
	}
}
