/*
 * Holds a script filter, whether one is set, and whether it is applied.
 */
package oz.client.data;

import oz.script.builtin.ScriptHost;

public final class FilterState {
  public ScriptHost filter = null;
  public boolean hasFilter = false;
  public boolean useFilter = true;
}
