package oz.viewer.model.parser.info;

import app.core.StringRef;
import oz.viewer.controller.ReportController;
import oz.viewer.model.parser.ParamParser;

/**
 * Command that first accepts a line and then renders its answer.
 */
public abstract class InfoParser extends ParamParser {
  protected InfoParser(ReportController owner) {
    super(owner);
  }

  public abstract boolean accept(String s);

  public abstract String render();

  /**
   * Only after a successful accept is render called, and its answer goes into ref.
   */
  public boolean tryAccept(String line, StringRef ref) {
    if (accept(line)) {
      ref.value = render();
      return true;
    } else {
      return false;
    }
  }
}
