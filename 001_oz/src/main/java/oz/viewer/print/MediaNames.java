package oz.viewer.print;

import javax.print.attribute.standard.MediaSizeName;

/** The viewer's name of a printing paper: the PaperSizes name where it has one, else the JDK's. */
public class MediaNames {

	public static String toText(MediaSizeName media) {
		int index = PaperSizes.toPaperIndex(media.getValue());
		return index > 0 && index < 100 ? PaperSizes.getPaperName(index) : media.toString();
	}
}
