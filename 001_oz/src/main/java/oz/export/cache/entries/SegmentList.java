package oz.export.cache.entries;

import app.core.ObjectList;

/**
 * Ordered list of labels; the count is stored apart and is not kept equal to the list size.
 */
public class SegmentList extends BaseElement {

	private ObjectList segments = new ObjectList(Segment.class);
	private int count = 0;


	public Segment addSegment() {
		Segment segment = new Segment();
		segments.append(segment);
		return segment;
	}

	public ObjectList getSegments() {return segments;}

	public void setCount(int count) {this.count = count;}
	public int getCount() {return this.count;}
}
