/*
 * Stores Object values under double keys in a red-black binary search tree, and offers lookup,
 * ordered navigation and direct node access for iterators. put and deleteNode change the tree and
 * call incrementCounts or decrementCounts, which bump modCount and the entry tally kept in
 * blackHeight. fixAfterInsertion and fixAfterDeletion then restore balance through the rotate
 * helpers, which may replace root. A node's color is held in its red field, where true means
 * black, as isBlack shows, and null children count as black.
 */
package app.core;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.Set;

public class DoubleTreeMap implements Serializable, Cloneable
{

	/**
	 * Null exactly when the map is empty. firstNode, lastNode and ceilingNode return null in that
	 * case.
	 */
	transient DoubleKeyNode root = null;

	/**
	 * Rises by one for each node added and falls by one for each node deleted, so it equals the
	 * number of entries.
	 */
	private transient int blackHeight = 0;

	/**
	 * The number of structural modifications to the tree.
	 */
	transient int modCount = 0;

	void incrementCounts()
	{
		modCount++;
		blackHeight++;
	}

	void decrementCounts()
	{
		modCount++;
		blackHeight--;
	}

	public boolean containsKey(double keytosearchfor)
	{
		return getNode(keytosearchfor) != null;
	}

	public Object get(double key)
	{
		DoubleKeyNode p = getNode(key);
		return (p == null ? null : p.value);
	}

	public double lastKey()
	{
		return keyOf(lastNode());
	}

	/**
	 * Plain binary search from the root using compareKeys. It returns the node with an equal key
	 * or null, and never changes the tree.
	 */
	DoubleKeyNode getNode(double key1)
	{
		DoubleKeyNode m = root;
		final double keytosearchfor = key1;
		while (m != null)
		{
			int cmp = compareKeys(keytosearchfor, m.key);
			if (cmp == 0) return m;
			else if (cmp < 0) m = m.left;
			else m = m.right;
		}
		return null;
	}

	/**
	 * Finds the node with the smallest key not below key, or null if every key is smaller. With
	 * keys 1, 3, 5 (root 3), key 4 goes 3, then 5, finds no left child and returns 5. Key 6 falls
	 * off the right of 5 and climbs while it is a right child, passing the root, so it returns
	 * null.
	 */
	private DoubleKeyNode ceilingNode(double key)
	{
		DoubleKeyNode p = root;
		if (p == null) return null;
		while (true)
		{
			int cmp = compareKeys(key, p.key);
			if (cmp == 0)
			{
				return p;
			} else if (cmp < 0)
			{
				if (p.left != null) p = p.left;
				else return p;
			} else
			{
				if (p.right != null)
				{
					p = p.right;
				} else
				{
					DoubleKeyNode parent = p.parent;
					DoubleKeyNode ch = p;
					while (parent != null && ch == parent.right)
					{
						ch = parent;
						parent = parent.parent;
					}
					return parent;
				}
			}
		}
	}

	/**
	 * Turns an empty result into NoSuchElementException, so lastKey on an empty map throws rather
	 * than returning a default.
	 */
	private static double keyOf(DoubleKeyNode e)
	{
		if (e == null) throw new NoSuchElementException();
		else return e.key;
	}

	/**
	 * An equal key only swaps the value through setValue and returns the old one, with no count
	 * change and no rebalancing. A new key becomes a leaf under the last node visited, is counted,
	 * then rebalanced, and null is returned. The first entry becomes root without a fixup call.
	 */
	public Object put(double key, Object value)
	{
		DoubleKeyNode t = root;
		int cmp = 0;

		if (t == null)
		{

			incrementCounts();
			root = new DoubleKeyNode(key, value, null);
			return null;
		}

		do
		{
			cmp = compareKeys(key, t.key);
			if (cmp == 0)
			{
				return t.setValue(value);
			} else if (cmp < 0)
			{
				if (t.left != null) t = t.left;
				else
				{
					incrementCounts();
					t.left = new DoubleKeyNode(key, value, t);
					fixAfterInsertion(t.left);
					return null;
				}
			} else
			{ // cmp > 0
				if (t.right != null) t = t.right;
				else
				{
					incrementCounts();
					t.right = new DoubleKeyNode(key, value, t);
					fixAfterInsertion(t.right);
					return null;
				}
			}
		} while (t != null);

		return null;
	}

	public Object remove(double keytoremove)
	{
		DoubleKeyNode p = getNode(keytoremove);
		if (p == null) return null;

		Object oldValue = p.value;
		deleteNode(p);
		return oldValue;
	}

	private transient volatile Set entries = null;

	public KeyIterator keyIterator()
	{
		return new KeyIterator(this);
	}

	/**
	 * Uses only < and >, so -0.0 and 0.0 compare equal. NaN compares equal to any key, so a NaN
	 * lookup matches the first node it visits.
	 */
	private int compareKeys(double k1, double k2)
	{
		if ((k1) < (k2)) return -1;
		else if ((k1) > (k2)) return 1;
		else return 0;
	}

	/**
	 * Tests for equality, being null-safe.
	 */
	static boolean objectsEqual(Object a, Object b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}

	final DoubleKeyNode firstNode()
	{
		DoubleKeyNode p = root;
		if (p == null) return null;
		else
		{
			while (p.left != null)
			{
				p = p.left;
			}
			return p;
		}
	}

	private DoubleKeyNode lastNode()
	{
		DoubleKeyNode p = root;

		if (p == null) return null;
		else
		{
			while (p.right != null)
			{
				p = p.right;
			}
			return p;
		}
	}

	/**
	 * The in-order next node is either the leftmost node of the right subtree, or the first
	 * ancestor reached by climbing up from a left child. It returns null after the largest key.
	 */
	DoubleKeyNode successor(DoubleKeyNode node)
	{
		if (node == null) return null;
		else if (node.right != null)
		{
			DoubleKeyNode p = node.right;
			while (p.left != null)
			{
				p = p.left;
			}
			return p;
		} else
		{
			DoubleKeyNode p = node.parent;
			DoubleKeyNode ch = node;
			while (p != null && ch == p.right)
			{
				ch = p;
				p = p.parent;
			}
			return p;
		}
	}

	/**
	 * Mirror of successor. It takes the rightmost node of the left subtree, or the first ancestor
	 * reached from a right child, and returns null before the smallest key.
	 */
	DoubleKeyNode predecessor(DoubleKeyNode t)
	{
		if (t == null) return null;
		else if (t.left != null)
		{
			DoubleKeyNode p = t.left;
			while (p.right != null)
			{
				p = p.right;
			}
			return p;
		} else
		{
			DoubleKeyNode p = t.parent;
			DoubleKeyNode ch = t;
			while (p != null && ch == p.left)
			{
				ch = p;
				p = p.parent;
			}
			return p;
		}
	}

	/**
	 * Balancing operations.
	 * 
	 * Rather than using dummy nil nodes, a set of accessors that deal properly with null
	 * is used to avoid null checks in the main algorithms.
	 */

	private static boolean isBlack(DoubleKeyNode p)
	{
		// Null leaves count as black, so the balancing code needs no null checks. The stored red
		// value is returned as is, with true read as black.
		return (p == null ? true : p.red);
	}

	private static DoubleKeyNode parentOf(DoubleKeyNode p)
	{
		return (p == null ? null : p.parent);
	}

	private static void setColor(DoubleKeyNode p, boolean c)
	{
		if (p != null) p.red = c;
	}

	private static DoubleKeyNode leftOf(DoubleKeyNode p)
	{
		return (p == null ? null : p.left);
	}

	private static DoubleKeyNode rightOf(DoubleKeyNode p)
	{
		return (p == null ? null : p.right);
	}

	/**
	 * Needs p.right to be non-null. It moves r into p's place, including the root, and makes p r's
	 * left child while keeping every parent link consistent.
	 */
	private void rotateLeft(DoubleKeyNode p)
	{
		DoubleKeyNode r = p.right;
		p.right = r.left;
		if (r.left != null) r.left.parent = p;
		r.parent = p.parent;

		if (p.parent == null) root = r;
		else if (p.parent.left == p) p.parent.left = r;
		else p.parent.right = r;

		r.left = p;
		p.parent = r;
	}

	private void rotateRight(DoubleKeyNode p)
	{
		DoubleKeyNode l = p.left;
		p.left = l.right;
		if (l.right != null) l.right.parent = p;
		l.parent = p.parent;

		if (p.parent == null) root = l;
		else if (p.parent.right == p) p.parent.right = l;
		else p.parent.left = l;

		l.right = p;
		p.parent = l;
	}

	/**
	 * The new node is colored red (red = false) and the loop runs while its parent is also red. A
	 * red uncle is fixed by recoloring and moving x up two levels. Otherwise one or two rotations
	 * end the loop. The root is always left black.
	 */
	void fixAfterInsertion(DoubleKeyNode x)
	{
		x.red = false;

		while (x != null && x != root && !x.parent.red)
		{
			if (parentOf(x) == leftOf(parentOf(parentOf(x))))
			{
				DoubleKeyNode y = rightOf(parentOf(parentOf(x)));
				if (!isBlack(y))
				{
					setColor(parentOf(x), true);
					setColor(y, true);
					setColor(parentOf(parentOf(x)), false);
					x = parentOf(parentOf(x));
				} else
				{
					if (x == rightOf(parentOf(x)))
					{
						x = parentOf(x);
						rotateLeft(x);
					}

					setColor(parentOf(x), true);
					setColor(parentOf(parentOf(x)), false);
					if (parentOf(parentOf(x)) != null) rotateRight(parentOf(parentOf(x)));

				}

			} else
			{
				DoubleKeyNode y = leftOf(parentOf(parentOf(x)));
				if (!isBlack(y))
				{
					setColor(parentOf(x), true);
					setColor(y, true);
					setColor(parentOf(parentOf(x)), false);
					x = parentOf(parentOf(x));

				} else
				{
					if (x == leftOf(parentOf(x)))
					{
						x = parentOf(x);
						rotateRight(x);
					}

					setColor(parentOf(x), true);
					setColor(parentOf(parentOf(x)), false);
					if (parentOf(parentOf(x)) != null) rotateLeft(parentOf(parentOf(x)));

				}

			}
		}
		root.red = true;

	}

	/**
	 * Purge entry from tree.
	 */
	void deleteNode(DoubleKeyNode p)
	{
		// Counts are changed first, so modCount moves even though p is only found to be two-child
		// later.
		decrementCounts();

		// If strictly internal, first swap position with successor.
		if (p.left != null && p.right != null)
		{
			// The successor of a two-child node has no left child. Copying its key and value into
			// p and deleting it instead leaves at most one child to splice.
			DoubleKeyNode s = successor(p);
			p.key = s.key;
			p.value = s.value;
			p = s;
		} // p has 2 children

		// Start fixup at replacement point (which may be null).
		DoubleKeyNode replacement = (p.left != null ? p.left : p.right);

		if (replacement != null)
		{
			// Link replacement to parent
			replacement.parent = p.parent;
			if (p.parent == null) root = replacement;
			else if (p == p.parent.left) p.parent.left = replacement;
			else
				p.parent.right = replacement;

			// Null out links so they are OK to use by fixAfterDeletion.
			p.parent = null;
			p.right = null;
			p.left = null;

			// Fix replacement
			if (p.red) fixAfterDeletion(replacement);
		} else if (p.parent == null)
		{ // return if we are the only node.
			root = null;
		} else
		{ // No children. Use self as phantom replacement and unlink.
			// A black leaf is rebalanced before it is unlinked, so it can stand in as the
			// replacement with its parent link still in place.
			if (p.red) fixAfterDeletion(p);

			if (p.parent != null)
			{
				if (p == p.parent.left) p.parent.left = null;
				else if (p == p.parent.right) p.parent.right = null;
				p.parent = null;
			}
		}
	}

	/**
	 * x carries an extra black. The loop recolors or rotates around x's sibling until x is red or
	 * the root, and each branch has a mirror for the other side.
	 */
	private void fixAfterDeletion(DoubleKeyNode x)
	{
		while (x != root && isBlack(x))
		{
			if (x == leftOf(parentOf(x)))
			{
				DoubleKeyNode sib = rightOf(parentOf(x));

				if (!isBlack(sib))
				{
					setColor(sib, true);
					setColor(parentOf(x), false);
					rotateLeft(parentOf(x));
					sib = rightOf(parentOf(x));
				}

				if (isBlack(leftOf(sib)) && isBlack(rightOf(sib)))
				{
					setColor(sib, false);
					x = parentOf(x);
				} else
				{
					if (isBlack(rightOf(sib)))
					{
						setColor(leftOf(sib), true);
						setColor(sib, false);
						rotateRight(sib);
						sib = rightOf(parentOf(x));
					}
					setColor(sib, isBlack(parentOf(x)));
					setColor(parentOf(x), true);
					setColor(rightOf(sib), true);
					rotateLeft(parentOf(x));
					x = root;
				}
			} else
			{ // symmetric
				DoubleKeyNode sib = leftOf(parentOf(x));

				if (!isBlack(sib))
				{
					setColor(sib, true);
					setColor(parentOf(x), false);
					rotateRight(parentOf(x));
					sib = leftOf(parentOf(x));
				}

				if (isBlack(rightOf(sib)) && isBlack(leftOf(sib)))
				{
					setColor(sib, false);
					x = parentOf(x);
				} else
				{
					if (isBlack(leftOf(sib)))
					{
						setColor(rightOf(sib), true);
						setColor(sib, false);
						rotateLeft(sib);
						sib = leftOf(parentOf(x));
					}
					setColor(sib, isBlack(parentOf(x)));
					setColor(parentOf(x), true);
					setColor(leftOf(sib), true);
					rotateRight(parentOf(x));
					x = root;
				}
			}
		}

		// Ends by coloring x black, which absorbs the extra black when the loop stopped at a red
		// node.
		setColor(x, true);
	}

	/**
	 * Each public wrapper returns tree nodes directly, or null when there is no such node (empty
	 * map, no ceiling, or no next or previous entry).
	 */
	public DoubleKeyNode ceilingEntry(double key)
	{
		return ceilingNode(key);
	}

	public DoubleKeyNode successorEntry(DoubleKeyNode e)
	{
		return successor(e);
	}

	public DoubleKeyNode predecessorEntry(DoubleKeyNode e)
	{
		return predecessor(e);
	}

	public DoubleKeyNode firstEntry()
	{
		return firstNode();
	}

	public DoubleKeyNode lastEntry()
	{
		return lastNode();
	}

}
