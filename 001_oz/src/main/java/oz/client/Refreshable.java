package oz.client;

/**
 * Implemented by objects that can refresh their display.
 */
public interface Refreshable {
  /**
   * Redraws the current state of the implementing object.
   */
  void refresh();
 }
