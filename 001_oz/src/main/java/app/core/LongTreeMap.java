package app.core;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Sorted map (red-black tree of HashNode) ordered by the keys' natural order (Long, Float, ...).
 * Nodes can be walked with first()/next(); deleting a node with two children moves its
 * successor's key and value into it.
 */
public class LongTreeMap {

	private transient HashNode root;
	private transient int size;
	/** Changes of structure, checked by iterators. */
	transient int modCount;

	public LongTreeMap() {
	}

	static boolean objectsEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int compare(Object a, Object b) {
		return ((Comparable) a).compareTo(b);
	}

	public int size() {
		return size;
	}

	public int getSize() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	// ---- lookup

	final HashNode getNode(Object key) {
		if (key == null) {
			throw new NullPointerException();
		}
		HashNode p = root;
		while (p != null) {
			int cmp = compare(key, p.key);
			if (cmp < 0) {
				p = p.left;
			} else if (cmp > 0) {
				p = p.right;
			} else {
				return p;
			}
		}
		return null;
	}

	/** The node with the least key greater than or equal to key, or null. */
	public HashNode findNode(Object key) {
		HashNode p = root;
		HashNode best = null;
		while (p != null) {
			int cmp = compare(key, p.key);
			if (cmp < 0) {
				best = p;
				p = p.left;
			} else if (cmp > 0) {
				p = p.right;
			} else {
				return p;
			}
		}
		return best;
	}

	public Object get(Object key) {
		HashNode p = getNode(key);
		return p == null ? null : p.value;
	}

	public boolean containsKey(Object key) {
		return getNode(key) != null;
	}

	/** The node with the least key, or null. */
	public HashNode firstNode() {
		HashNode p = root;
		if (p != null) {
			while (p.left != null) {
				p = p.left;
			}
		}
		return p;
	}

	public HashNode first() {
		return firstNode();
	}

	/** The node with the next greater key, or null. */
	public HashNode successor(HashNode t) {
		if (t == null) {
			return null;
		} else if (t.right != null) {
			HashNode p = t.right;
			while (p.left != null) {
				p = p.left;
			}
			return p;
		} else {
			HashNode p = t.parent;
			HashNode ch = t;
			while (p != null && ch == p.right) {
				ch = p;
				p = p.parent;
			}
			return p;
		}
	}

	public HashNode next(HashNode t) {
		return successor(t);
	}

	public HashNode nextNode(HashNode t) {
		return successor(t);
	}

	// ---- changes

	/**
	 * Stores value under key and returns the value it replaces (null if the key is new).
	 */
	public Object put(Object key, Object value) {
		if (key == null) {
			throw new NullPointerException();
		}
		HashNode t = root;
		if (t == null) {
			compare(key, key); // type check
			root = new HashNode(key, value, null);
			root.red = false;
			size = 1;
			modCount++;
			return null;
		}
		int cmp;
		HashNode parent;
		do {
			parent = t;
			cmp = compare(key, t.key);
			if (cmp < 0) {
				t = t.left;
			} else if (cmp > 0) {
				t = t.right;
			} else {
				return t.setValue(value);
			}
		} while (t != null);
		HashNode e = new HashNode(key, value, parent);
		if (cmp < 0) {
			parent.left = e;
		} else {
			parent.right = e;
		}
		fixAfterInsertion(e);
		size++;
		modCount++;
		return null;
	}

	/** Removes key and returns its value (null if absent). */
	public Object remove(Object key) {
		HashNode p = getNode(key);
		if (p == null) {
			return null;
		}
		Object oldValue = p.value;
		deleteNode(p);
		return oldValue;
	}

	public void clear() {
		modCount++;
		size = 0;
		root = null;
	}

	/** Live set of the keys in ascending order. */
	public Set keySet() {
		return new AbstractSet() {
			public Iterator iterator() {
				return new LinkedNodeIterator(LongTreeMap.this) {
					public Object next() {
						return advance().key;
					}
				};
			}

			public int size() {
				return size;
			}

			public boolean contains(Object o) {
				return containsKey(o);
			}
		};
	}

	void deleteNode(HashNode p) {
		modCount++;
		size--;

		// If strictly internal, copy successor's element to p and then make p point to successor.
		if (p.left != null && p.right != null) {
			HashNode s = successor(p);
			p.key = s.key;
			p.value = s.value;
			p = s;
		}

		HashNode replacement = (p.left != null ? p.left : p.right);

		if (replacement != null) {
			replacement.parent = p.parent;
			if (p.parent == null) {
				root = replacement;
			} else if (p == p.parent.left) {
				p.parent.left = replacement;
			} else {
				p.parent.right = replacement;
			}
			p.left = p.right = p.parent = null;
			if (!p.red) {
				fixAfterDeletion(replacement);
			}
		} else if (p.parent == null) {
			root = null;
		} else {
			if (!p.red) {
				fixAfterDeletion(p);
			}
			if (p.parent != null) {
				if (p == p.parent.left) {
					p.parent.left = null;
				} else if (p == p.parent.right) {
					p.parent.right = null;
				}
				p.parent = null;
			}
		}
	}

	// ---- balancing

	private static boolean isRed(HashNode p) {
		return p != null && p.red;
	}

	private static HashNode parentOf(HashNode p) {
		return p == null ? null : p.parent;
	}

	private static void setRed(HashNode p, boolean red) {
		if (p != null) {
			p.red = red;
		}
	}

	private static HashNode leftOf(HashNode p) {
		return p == null ? null : p.left;
	}

	private static HashNode rightOf(HashNode p) {
		return p == null ? null : p.right;
	}

	private void rotateLeft(HashNode p) {
		if (p != null) {
			HashNode r = p.right;
			p.right = r.left;
			if (r.left != null) {
				r.left.parent = p;
			}
			r.parent = p.parent;
			if (p.parent == null) {
				root = r;
			} else if (p.parent.left == p) {
				p.parent.left = r;
			} else {
				p.parent.right = r;
			}
			r.left = p;
			p.parent = r;
		}
	}

	private void rotateRight(HashNode p) {
		if (p != null) {
			HashNode l = p.left;
			p.left = l.right;
			if (l.right != null) {
				l.right.parent = p;
			}
			l.parent = p.parent;
			if (p.parent == null) {
				root = l;
			} else if (p.parent.right == p) {
				p.parent.right = l;
			} else {
				p.parent.left = l;
			}
			l.right = p;
			p.parent = l;
		}
	}

	private void fixAfterInsertion(HashNode x) {
		x.red = true;
		while (x != null && x != root && x.parent.red) {
			if (parentOf(x) == leftOf(parentOf(parentOf(x)))) {
				HashNode y = rightOf(parentOf(parentOf(x)));
				if (isRed(y)) {
					setRed(parentOf(x), false);
					setRed(y, false);
					setRed(parentOf(parentOf(x)), true);
					x = parentOf(parentOf(x));
				} else {
					if (x == rightOf(parentOf(x))) {
						x = parentOf(x);
						rotateLeft(x);
					}
					setRed(parentOf(x), false);
					setRed(parentOf(parentOf(x)), true);
					rotateRight(parentOf(parentOf(x)));
				}
			} else {
				HashNode y = leftOf(parentOf(parentOf(x)));
				if (isRed(y)) {
					setRed(parentOf(x), false);
					setRed(y, false);
					setRed(parentOf(parentOf(x)), true);
					x = parentOf(parentOf(x));
				} else {
					if (x == leftOf(parentOf(x))) {
						x = parentOf(x);
						rotateRight(x);
					}
					setRed(parentOf(x), false);
					setRed(parentOf(parentOf(x)), true);
					rotateLeft(parentOf(parentOf(x)));
				}
			}
		}
		root.red = false;
	}

	private void fixAfterDeletion(HashNode x) {
		while (x != root && !isRed(x)) {
			if (x == leftOf(parentOf(x))) {
				HashNode sib = rightOf(parentOf(x));
				if (isRed(sib)) {
					setRed(sib, false);
					setRed(parentOf(x), true);
					rotateLeft(parentOf(x));
					sib = rightOf(parentOf(x));
				}
				if (!isRed(leftOf(sib)) && !isRed(rightOf(sib))) {
					setRed(sib, true);
					x = parentOf(x);
				} else {
					if (!isRed(rightOf(sib))) {
						setRed(leftOf(sib), false);
						setRed(sib, true);
						rotateRight(sib);
						sib = rightOf(parentOf(x));
					}
					setRed(sib, isRed(parentOf(x)));
					setRed(parentOf(x), false);
					setRed(rightOf(sib), false);
					rotateLeft(parentOf(x));
					x = root;
				}
			} else {
				HashNode sib = leftOf(parentOf(x));
				if (isRed(sib)) {
					setRed(sib, false);
					setRed(parentOf(x), true);
					rotateRight(parentOf(x));
					sib = leftOf(parentOf(x));
				}
				if (!isRed(rightOf(sib)) && !isRed(leftOf(sib))) {
					setRed(sib, true);
					x = parentOf(x);
				} else {
					if (!isRed(leftOf(sib))) {
						setRed(rightOf(sib), false);
						setRed(sib, true);
						rotateLeft(sib);
						sib = leftOf(parentOf(x));
					}
					setRed(sib, isRed(parentOf(x)));
					setRed(parentOf(x), false);
					setRed(leftOf(sib), false);
					rotateRight(parentOf(x));
					x = root;
				}
			}
		}
		setRed(x, false);
	}
}
