package oz.datamodule.model;

/**
 * Makes an empty data module of a type: 1 holds its row data, 2 and 3 take it from the stream
 * into a memory or file store, 19 keeps it in a file of its own.
 */
public class BindingModuleFactory {

	public static DataModule create(int type) {
		if (type == 19) {
			return new Reader(type);
		}
		return new DataModule(type);
	}
}
