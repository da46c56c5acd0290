package oz.dm.util;

/**
 * Unchecked exception for iteration over a collection that was structurally changed after the
 * iterator was created.
 */
public class OZConcurrentModificationException extends RuntimeException {

		/**
		 * Constructs a OZConcurrentModificationException with no detail  message.
		 */
		public OZConcurrentModificationException() {
		}

		/**
		 * Constructs a OZConcurrentModificationException with the
		 * specified detail message.
		 *
		 * @param s the detail message.
		 */
		public OZConcurrentModificationException(final String s) {
				super(s);
		}
}
