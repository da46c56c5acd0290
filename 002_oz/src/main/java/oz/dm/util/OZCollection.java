/*
 * Declares a collection contract named after java.util.Collection's core operations, but iterators
 * are OZIterator and bulk arguments are OZCollection rather than the java.util types.
 */
package oz.dm.util;

/**
 * The java.util.Collection 를 완벽 구현하기 위해 만들어진 interface
 */
public interface OZCollection {
		public abstract int size();

		public abstract boolean isEmpty();

		public abstract boolean contains(Object o);

		public abstract OZIterator iterator();

		public abstract Object[] toArray();

		public abstract Object[] toArray(Object[] a);

		public abstract boolean add(Object o);

		public abstract boolean remove(Object o);

		public abstract boolean addAll(OZCollection c);

		public abstract boolean removeAll(OZCollection c);

		public abstract boolean retainAll(OZCollection c);

		public abstract void clear();

		public abstract boolean equals(Object o);

		public abstract int hashCode();
	
}
