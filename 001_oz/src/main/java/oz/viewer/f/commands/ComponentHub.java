package oz.viewer.f.commands;

import oz.viewer.controller.ReportController;

/**
 * Owns a {@link CounterHolder} and a {@link ComponentHelper} that shares its counter.
 */
public class ComponentHub extends ComponentBase {
  public final CounterHolder state = new CounterHolder();
  public final ComponentHelper helper;

  public ComponentHub(ReportController owner) {
    super(owner);
    // The helper receives the same counter object, so a lock or advance through either one is seen
    // by both.
    helper = new ComponentHelper(owner, state.counter);
  }
}
