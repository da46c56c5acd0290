package oz.util;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The names of the fonts installed on this machine, style variants included (for example
 * "Arial Bold", "Dialog.plain"). The list is read once and shared by all callers.
 */
public class FontNames {
	private static List names = null;

	private FontNames() {
	}

	public static synchronized List getNames() {
		if (names == null) {
			ArrayList list = new ArrayList();
			Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
			for (int i = 0; i < fonts.length; i++) {
				list.add(fonts[i].getFontName());
			}
			names = Collections.synchronizedList(list);
		}
		return names;
	}
}
