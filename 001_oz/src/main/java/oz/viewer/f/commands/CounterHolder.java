package oz.viewer.f.commands;

import oz.viewer.model.component.counter.RetryCounter;

/**
 * Creates its own counter instance, which ComponentHub shares.
 */
public class CounterHolder {
  public final RetryCounter counter = new RetryCounter();
  /** shared progress indicator, paging switch and run mode; each is off until set */
  public final Switch indicator = new Switch(), settings = new Switch(), mode = new Switch();

  public static class Switch {
    private boolean active;
    public void setActive(boolean flag) { active = flag; }
    public boolean isActive() { return active; }
    /** free to be turned on (not already active) */
    public boolean isReady() { return !active; }
    public boolean isPagingEnabled() { return active; }
  }

  public CounterHolder() {
    super();
  }
}
