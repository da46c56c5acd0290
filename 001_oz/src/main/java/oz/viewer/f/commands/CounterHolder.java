package oz.viewer.f.commands;

import oz.viewer.model.component.counter.RetryCounter;

/**
 * Creates its own counter instance, which ComponentHub shares.
 */
public class CounterHolder {
  public final RetryCounter counter = new RetryCounter();

  public CounterHolder() {
    super();
  }
}
