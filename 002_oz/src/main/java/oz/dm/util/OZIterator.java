package oz.dm.util;

/**
 * The java.util.Iterator 의 모든 기능을 제공
 */
public interface OZIterator {
		boolean hasNext();

		Object next();

  void remove();

}
