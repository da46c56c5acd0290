package oz.dm.util;

/**
 * The java.util.ListIterator 의 기능을 제공
 */
public interface OZListIterator extends OZIterator {
		boolean hasNext();

		Object next();

		boolean hasPrevious();

		Object previous();

		int nextIndex();

		int previousIndex();

		void remove();

		void set(Object o);

		void add(Object o);
}
