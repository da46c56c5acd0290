/*
 * Holds the owning controller and offers static helpers that split a comma-separated command line
 * into a flat list of alternating keys and values. parseEntry matches the first segment against a
 * command name and hands the remaining segments to addToken, and findValue then looks keys up in
 * that list.
 */
package oz.viewer.model.parser;

import java.util.Iterator;
import java.util.List;
import app.core.OZ;
import app.core.StringRef;
import oz.viewer.controller.ReportController;

/**
 * Base for stateful commands that parse comma-separated protocol lines.
 */
public class ParamParser {
  private final ReportController owner;

  protected ParamParser(ReportController owner) {
    this.owner = owner;
  }

  /** First segment is <code>keyword</code> or <code>keyword=value</code>; matches <code>name</code> case-insensitively. */
  protected static boolean parseEntry(String line, String name, List entries, List prefixes) {
    // The limit -1 keeps trailing empty segments. With prefixes "PAGE_AT=" and "TYPES=", the line
    // "CMD=1,TYPES=a,b,PAGE_AT=2" yields CMD, 1, TYPES, "a,b", PAGE_AT, 2.
    String[] parts = line.split(",", -1);
    if (parts.length == 0)
      return false;
    String key = parts[0];
    String value = "";
    int idx = key.indexOf('=');
    if (idx > -1) {
      value = key.substring(idx + 1);
      key = key.substring(0, idx);
    }
    if (OZ.compareIgnoreCase(key, name) != 0)
      return false;
    if (entries != null) {
      // The list is cleared only on a match, so a non-matching line leaves the earlier contents in
      // place.
      entries.clear();
      entries.add(key);
      entries.add(value);
      int i = parts.length;
      for (int j = 1; j < i; j++)
        addToken(parts[j], entries, prefixes);
    }
    return true;
  }

  protected static boolean startsWithAny(List prefixes, String token) {
    if (prefixes == null)
      return true;
    if (token.isEmpty())
      return false;
    Iterator iterator = prefixes.iterator();
    while (iterator.hasNext()) {
      String name = (String) iterator.next();
      int j = name.length();
      // A prefix longer than the token cannot match and is skipped.
      if (j > token.length())
        continue;
      if (OZ.compareIgnoreCase(name, token.substring(0, j)) == 0)
        return true;
    }
    return false;
  }

  protected static boolean findValue(List entries, String key, StringRef ref) {
    if (entries == null)
      return false;
    int i = entries.size();
    // Keys sit at even positions, and the first key is the command keyword itself.
    for (int j = 0; j < i; j += 2)
      if (OZ.compareIgnoreCase((String) entries.get(j), key) == 0) {
        ref.value = entries.get(j + 1);
        return true;
      }
    return false;
  }

  private static void addToken(String token, List entries, List prefixes) {
    if (startsWithAny(prefixes, token)) {
      if (token.isEmpty())
        return;
      int idx = token.indexOf('=');
      if (idx > -1) {
        entries.add(token.substring(0, idx));
        entries.add(token.substring(idx + 1));
      } else {
        entries.add(token);
        entries.add("");
      }
    } else if (!entries.isEmpty()) {
      int i = entries.size() - 1;
      entries.set(i, entries.get(i) + "," + token);
    }
  }

  protected ReportController getOwner() {
    return owner;
  }
}
