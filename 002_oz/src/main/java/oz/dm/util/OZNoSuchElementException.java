package oz.dm.util;

/**
 * Unchecked exception for requesting an element that does not exist, such as calling next() after
 * the last element.
 */
public class OZNoSuchElementException extends RuntimeException {

  /**
   * Constructs a OZNoSuchElementException with no detail  message.
   */
  public OZNoSuchElementException() {
  }

  /**
   * Constructs a OZNoSuchElementException with the
   * specified detail message.
   *
   * @param s the detail message.
   */
  public OZNoSuchElementException(final String s) {
    super(s);
  }
}
