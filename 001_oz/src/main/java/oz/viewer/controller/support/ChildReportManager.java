package oz.viewer.controller.support;

import oz.viewer.controller.ReportController;
import oz.viewer.f.commands.ComponentBase;
import oz.viewer.f.commands.CounterHolder;

/**
 * Keeps the progress of the child reports a controller opens (the "child1." ... "childN."
 * parameter groups): the counter is started with the number of children and advanced as each one
 * is opened.
 */
public class ChildReportManager extends ComponentBase {
  public final CounterHolder state = new CounterHolder();

  public ChildReportManager(ReportController owner) {
    super(owner);
  }
}
