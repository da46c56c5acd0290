package oz.viewer.f.commands;

import oz.viewer.controller.ReportController;

/**
 * Base for parts that keep a reference to their owning controller.
 */
public class ComponentBase {
  private final ReportController owner;

  protected ComponentBase(ReportController owner) {
    this.owner = owner;
  }

  protected ReportController getOwner() {
    return owner;
  }
}
