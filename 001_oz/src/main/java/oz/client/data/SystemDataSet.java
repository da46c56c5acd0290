package oz.client.data;

/** The system data set (page number, total pages, report info) as a type; made by {@link SystemDataSetCursor}. */
public interface SystemDataSet extends DataSet, EditableDataSet {
}
