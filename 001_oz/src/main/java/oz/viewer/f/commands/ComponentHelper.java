package oz.viewer.f.commands;

import oz.viewer.controller.ReportController;
import oz.viewer.model.component.counter.RetryCounter;

/**
 * Helper that works on a counter shared with its {@link ComponentHub}.
 */
public class ComponentHelper extends ComponentBase {
  public final RetryCounter counter;

  protected ComponentHelper(ReportController owner, RetryCounter sharedCounter) {
    super(owner);
    counter = sharedCounter;
  }
}
