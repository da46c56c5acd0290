package oz.viewer.model.parser.info;

/** Kind of INVALID_INFO_JSON command recognized by {@link InfoTypeParser}. */
public enum InfoType {
  TYPE_UNKNOWN, TYPE_CUR_PAGE, TYPE_AT, TYPE_CUR_DOC;

  public static InfoType[] copyValues() {
    return (InfoType[]) values().clone();
  }
}
