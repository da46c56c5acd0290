package oz.client.canvas;

/** Something that draws itself onto a canvas (a report page). */
public interface Paintable {
	void paint(BaseCanvas canvas);
}
