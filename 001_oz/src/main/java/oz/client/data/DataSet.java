package oz.client.data;

/** A data set of the report as the pages see it: the record model of {@link DataSetBase}. */
public interface DataSet extends RecordSource {
}
