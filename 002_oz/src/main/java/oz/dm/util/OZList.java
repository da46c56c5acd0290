/*
 * Adds index-based list operations to OZCollection: positional get, set, add and remove, searches
 * from either end, list iterators from a start index, and sub-lists between two indices. It
 * redeclares the inherited methods and adds containsAll and an index-taking addAll, which
 * OZCollection does not declare.
 */
package oz.dm.util;

public interface OZList extends OZCollection {
		public abstract int size();
		public abstract boolean isEmpty();
		public abstract boolean contains(Object value);
		public abstract Object[] toArray();
		public abstract Object[] toArray(Object[] value);
		public abstract boolean add(Object value);
		public abstract boolean remove(Object value);
		public abstract boolean containsAll(OZCollection value);
		public abstract boolean addAll(OZCollection value);
		public abstract boolean addAll(int index, OZCollection value);
		public abstract boolean retainAll(OZCollection value);
		public abstract void clear();
		public abstract boolean equals(Object value);
		public abstract int hashCode();
		public abstract Object get(int value);
		public abstract Object set(int index, Object value);
		public abstract void add(int index, Object value);
		/**
		 * Overloads remove(Object). By Java overload rules, a call with an int argument binds here
		 * and removes by position, not by value.
		 */
		public abstract Object remove(int value);
		public abstract int indexOf(Object value);
		public abstract int lastIndexOf(Object value);
		public abstract OZListIterator listIterator();
		public abstract OZListIterator listIterator(int index);
		public abstract OZList subList(int head, int end);
}
