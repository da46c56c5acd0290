package oz.client.editor;

import app.core.ObjectList;
import oz.client.canvas.SegmentVisitor;
import oz.client.canvas.TextSegment;
import oz.viewer.util.JsonObjectBuilder;

/**
 * Collects the text runs a canvas lays out while it is set as the canvas's segment visitor, and
 * gives them as a JSON array of {text, x, y, width, height, angle} in points.
 */
public class SelectionModel implements SegmentVisitor {
	private final ObjectList runs = new ObjectList(TextSegment.class);

	public void visit(TextSegment s) {
		runs.add(s);
	}

	public String toJson() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < runs.size(); i++) {
			TextSegment s = (TextSegment) runs.get(i);
			JsonObjectBuilder run = new JsonObjectBuilder();
			run.put("text", JsonObjectBuilder.escapeJson(s.getText()));
			run.put("x", Double.valueOf(s.getX()));
			run.put("y", Double.valueOf(s.getY()));
			run.put("width", Double.valueOf(s.getWidthTo(s.getText().length() - 1)));
			run.put("height", Double.valueOf(s.getHeight()));
			run.put("angle", Double.valueOf(s.getAngle()));
			if (i > 0)
				sb.append(',');
			sb.append(run.toJson());
		}
		return sb.append(']').toString();
	}
}
