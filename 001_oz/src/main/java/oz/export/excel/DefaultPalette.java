package oz.export.excel;

/**
 * The BIFF8 default colour palette: 64 entries, where 0 to 7 repeat the first eight fixed colours
 * and 8 to 63 are the palette that cell, font and border colour indexes refer to. Entries are kept
 * with blue in the high byte and red in the low byte (0x00BBGGRR), the byte order of the PALETTE
 * record. colors is the palette of the workbook being written; a new workbook copies defaults into
 * it.
 */
public class DefaultPalette {

	private static final int[] RGB = {
		0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
		0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
		0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
		0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
		0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
		0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
		0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
		0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333,
	};

	public static final int[] defaults = new int[RGB.length];

	public static final int[] colors = new int[RGB.length];

	static {
		for (int i = 0; i < RGB.length; i++) {
			int rgb = RGB[i];
			defaults[i] = ((rgb & 0xFF) << 16) | (rgb & 0xFF00) | ((rgb >>> 16) & 0xFF);
		}
		System.arraycopy(defaults, 0, colors, 0, colors.length);
	}
}
