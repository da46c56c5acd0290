package oz.export.excel.record;

/**
 * An entry of a workbook record list (RecordResolver); the list never holds any, so no member is
 * read from it.
 */
public class RecordEntry {
}
