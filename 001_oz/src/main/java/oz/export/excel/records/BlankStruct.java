package oz.export.excel.records;

/**
 * BLANK record (0x0201): a formatted cell without a value.
 */
public class BlankStruct extends CellStruct {
}
