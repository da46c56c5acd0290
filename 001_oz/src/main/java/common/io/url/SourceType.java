/*
 * Kinds assigned by ResourceLocator.fromString; cloneValues returns a copy of the constants.
 */
package common.io.url;

public enum SourceType {
  OZP, FILE, HTTP, BASE64, EMPTY, INVALID, HTTP_INVALID;

  public static SourceType[] cloneValues() {
    return (SourceType[]) values().clone();
  }
}
