package oz.viewer.resource;

import app.core.ObjectList;

/** Three parallel string lists: the names, images and texts of the types of one class. */
public class StringTriple {
	private final ObjectList first, second, third;

	public StringTriple(ObjectList first, ObjectList second, ObjectList third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public ObjectList getFirst() { return first; }
	public ObjectList getSecond() { return second; }
	public ObjectList getThird() { return third; }
}
