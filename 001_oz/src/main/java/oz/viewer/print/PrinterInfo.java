package oz.viewer.print;

import javax.print.attribute.standard.MediaTray;

import app.core.IntList;
import app.core.IntSize;
import app.core.OZ;
import app.core.ObjectList;
import app.core.Point2;

/**
 * What a printer offers: its papers (by MediaSizeName value, with the size in tenths of a
 * millimetre and a name) and its trays (value, label and the tray attribute). A printer that
 * lists no paper takes any size.
 */
public class PrinterInfo {
	private final IntList paperIds;
	private final ObjectList paperSizes;
	private final ObjectList paperNames;
	private final IntList trayIds = new IntList();
	private final ObjectList trayLabels = new ObjectList(String.class);
	private final ObjectList trays = new ObjectList(MediaTray.class);

	public PrinterInfo(int paperCount) {
		paperIds = new IntList();
		paperSizes = new ObjectList(Point2.class);
		paperNames = new ObjectList(String.class);
	}

	public void addPaper(int id, Point2 size, String name) {
		paperIds.add(id);
		paperSizes.add(size);
		paperNames.add(name);
	}

	public void addTray(int id, String label, MediaTray tray) {
		trayIds.add(id);
		trayLabels.add(label);
		trays.add(tray);
	}

	public boolean isCustomSize() {
		return paperIds.size() == 0;
	}

	private int paperIndex(int id) {
		for (int i = 0; i < paperIds.size(); i++) {
			if (paperIds.get(i) == id) {
				return i;
			}
		}
		return -1;
	}

	/** The size of a paper in points (1/72 inch); 0 x 0 when the printer does not list it. */
	public Point2 getPaperSize(int id) {
		int i = paperIndex(id);
		if (i < 0) {
			return new Point2(0, 0);
		}
		Point2 mm10 = (Point2) paperSizes.get(i);
		return new Point2(mm10.x * 72 / 254, mm10.y * 72 / 254);
	}

	/** The name of a paper, "" when the printer does not list it. */
	public String getPaperName(int id) {
		int i = paperIndex(id);
		return i < 0 ? "" : (String) paperNames.get(i);
	}

	/** The MediaSizeName value of the paper with this name (ignoring case), -1 when none. */
	public int getPaperId(String name) {
		for (int i = 0; i < paperNames.size(); i++) {
			if (OZ.compareIgnoreCase((String) paperNames.get(i), name) == 0) {
				return paperIds.get(i);
			}
		}
		return -1;
	}

	/** The size in points of the paper with this name, 0 x 0 when none. */
	public IntSize getPaperSize(String name) {
		return getPaperSizeById(getPaperId(name));
	}

	public IntSize getPaperSizeById(int id) {
		Point2 p = getPaperSize(id);
		return new IntSize(p.x, p.y);
	}

	/** The name of the paper of this size in points (either way round, within 2 points), or "". */
	public String findPaperName(IntSize size) {
		for (int i = 0; i < paperIds.size(); i++) {
			Point2 p = getPaperSize(paperIds.get(i));
			if (Math.abs(p.x - size.width) <= 2 && Math.abs(p.y - size.height) <= 2
					|| Math.abs(p.y - size.width) <= 2 && Math.abs(p.x - size.height) <= 2) {
				return (String) paperNames.get(i);
			}
		}
		return "";
	}

	public ObjectList getPaperNames() {
		return paperNames;
	}

	public int[] getPaperCodes() {
		int[] codes = new int[paperIds.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = paperIds.get(i);
		}
		return codes;
	}

	/** The index of the tray with this label (ignoring case and blanks), -1 when none. */
	public short findTrayIndex(String label) {
		if (OZ.isNullOrEmptyText(label)) {
			return -1;
		}
		for (int i = 0; i < trayLabels.size(); i++) {
			if (OZ.compareIgnoreCase(((String) trayLabels.get(i)).trim(), label.trim()) == 0) {
				return (short) i;
			}
		}
		return -1;
	}

	public MediaTray getTray(short index) {
		return (MediaTray) trays.get(index);
	}

	public String getTrayLabel(short index) {
		return index < 0 || index >= trayLabels.size() ? "" : (String) trayLabels.get(index);
	}
}
