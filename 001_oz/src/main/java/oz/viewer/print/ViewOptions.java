/*
 * Holds view settings for sides, zoom, landscape and paper. Each numeric setter silently ignores
 * values outside its allowed set.
 */
package oz.viewer.print;

public class ViewOptions {
	private int sides = 1;
	private int zoom = 2;
	private int landscape = 0;
	private PrintSettings paper = null;
	/**
	 * These are the allowed zoom values: setZoom(6) stores 6, while setZoom(5) leaves zoom
	 * unchanged. The default 2 is the first step.
	 */
	public static final int[] ZOOM_STEPS = new int[] {2, 3, 4, 6, 9};

	public ViewOptions() {
		super();
	}

	public void setSides(final int value) {
		// Only 1 or 2 are stored; any other value keeps the current sides.
		switch(value) {
			case 1 :
			case 2 :
				sides = value;
			break;
			default :
			break;
		}
	}

	public void setPaper(PrintSettings spool) {
		if ((this.paper) != null) {
			this.paper = null;
		}
		this.paper = spool;
	}

	public PrintSettings getPaper() {
		return paper;
	}

	public int getSides() {
		return sides;
	}

	public void setZoom(final int value) {
		for (int i = 0; i < ZOOM_STEPS.length; i++) {
			if (ZOOM_STEPS[i] == value) {
				zoom = value;
				return;
			}
		}
	}

	public int getZoom() {
		return zoom;
	}

	public void setLandscape(final int value) {
		switch (value) {
			case 0 :
			case 1 :
				landscape = value;
			break;
			default :
			break;
		}
	}

	public int getLandscape() {
		return landscape;
	}
}
