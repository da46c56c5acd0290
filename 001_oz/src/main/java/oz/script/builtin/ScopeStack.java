package oz.script.builtin;

import app.core.IntList;
import app.core.ObjectList;

/**
 * An dual stack like data structure.
 */
public class ScopeStack {
	/** stacked objects */
	private ObjectList stack = new ObjectList(Element2.class);
	/* indexes saved for recovery */
	private IntList savedIndexes = new IntList();
	/** number of stacked objects */
	private int size = 0;
	/** base offset from which objects are counted */
	private int base = 0;
	private boolean finished;

	/**
	 * Peeks without popping and ignores frame boundaries.
	 */
	public Element2 top() {
		return (Element2)stack.peek(0);
	}
	public void push(Element2 elem) {
		stack.push(elem);
		size++;
	}

	public Element2 pop() {
		// Popping below the frame base leaves that frame implicitly and restores the enclosing
		// base.
		if((--size)<base) {
			base = savedIndexes.pop();
		}
		return (Element2)stack.pop();
	}

	public int depth() {
		return size - base;
	}

	/**
	 * Pops every object of the current frame and restores the previous base.
	 */
	public void endFrame(Element2 elem) {
		// Drains the current frame and then restores the saved base; the argument is unused.
		while (size > base) {
			pop();
		}
		base = savedIndexes.pop();
	}

	/**
	 * Each beginFrame must be matched by exactly one endFrame or runValues, since each of these
	 * pops savedIndexes once.
	 */
	public void beginFrame(Element2 elem) {
		savedIndexes.push(base);
		base = size;
		elem.begin();
	}

	/**
	 * Collects children into elem, either a given count or, if true, the whole frame.
	 */
	public void runValues(Element2 elem, Object values) {
		if (values instanceof Integer) {
			runCount(elem, ((Integer) values).intValue());
		} else if (values instanceof Boolean) {
			runConditional(elem, ((Boolean) values).booleanValue());
		}
	}

	private void runCount(Element2 elem, int count) {
		// The frame is closed first, so the count pops may reach into the enclosing frame.
		base = savedIndexes.pop();
		while (count-- > 0) {
			Element2 child = pop();
			child.addChild(elem);
			// Children are popped in reverse and inserted at decreasing positions, so they keep
			// their push order.
			elem.insertChild(child, count);
		}
		elem.end();
		push(elem);
		finished = true;
	}

	private void runConditional(Element2 elem, boolean condition) {
		if (condition) {
			int count = depth();
			base = savedIndexes.pop();
			while (count-- > 0) {
				Element2 child = pop();
				child.addChild(elem);
				elem.insertChild(child, count);
			}
			elem.end();
			push(elem);
			finished = true;
		} else {
			// A false condition closes the frame but leaves its children on the stack.
			base = savedIndexes.pop();
			finished = false;
		}
	}
}
