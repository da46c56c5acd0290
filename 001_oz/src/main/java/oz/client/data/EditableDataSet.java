package oz.client.data;

/** A data set whose single row takes values by column index (the system and info data sets). */
public interface EditableDataSet {
	void setValue(String value, int index);
}
