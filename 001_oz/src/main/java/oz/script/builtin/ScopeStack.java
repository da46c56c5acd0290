package oz.script.builtin;

import app.core.IntList;
import app.core.ObjectList;

/**
 * An dual stack like data structure.
 */
public class ScopeStack {
	/** stacked objects */
	private ObjectList stack = new ObjectList(ScriptElement.class);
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
	public ScriptElement top() {
		return (ScriptElement)stack.peek(0);
	}
	public void push(ScriptElement elem) {
		stack.push(elem);
		size++;
	}

	public ScriptElement pop() {
		// Popping below the frame base leaves that frame implicitly and restores the enclosing
		// base.
		if((--size)<base) {
			base = savedIndexes.pop();
		}
		return (ScriptElement)stack.pop();
	}

	public int depth() {
		return size - base;
	}

	/**
	 * Pops every object of the current frame and restores the previous base.
	 */
	public void endFrame(ScriptElement elem) {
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
	public void beginFrame(ScriptElement elem) {
		savedIndexes.push(base);
		base = size;
		elem.begin();
	}

	/**
	 * Collects children into elem, either a given count or, if true, the whole frame.
	 */
	public void runValues(ScriptElement elem, Object values) {
		if (values instanceof Integer) {
			runCount(elem, ((Integer) values).intValue());
		} else if (values instanceof Boolean) {
			runConditional(elem, ((Boolean) values).booleanValue());
		}
	}

	private void runCount(ScriptElement elem, int count) {
		// The frame is closed first, so the count pops may reach into the enclosing frame.
		base = savedIndexes.pop();
		while (count-- > 0) {
			ScriptElement child = pop();
			child.addChild(elem);
			// Children are popped in reverse and inserted at decreasing positions, so they keep
			// their push order.
			elem.insertChild(child, count);
		}
		elem.end();
		push(elem);
		finished = true;
	}

	private void runConditional(ScriptElement elem, boolean condition) {
		if (condition) {
			int count = depth();
			base = savedIndexes.pop();
			while (count-- > 0) {
				ScriptElement child = pop();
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
