/*
 * Colour models with fixed codes 1 to 10; toString yields the code as decimal text, so ctRGB
 * prints "3".
 */
package oz.util.image;

public enum ColorType {
	ctBW(1), ctGRAYSCALE(2), ctRGB(3), ctCMYK(4),
	ctYCbCr(5), ctYCCK(6), ctYCC(7), ctOTHER(8),
	ctUNKNOWN(9), ctPALETTE(10);
	
	private final int colorCode;
	
	private ColorType(int colorCode) {
		this.colorCode = colorCode;
	}
	
	public String toString() {
		return String.valueOf(colorCode);
	}
}
