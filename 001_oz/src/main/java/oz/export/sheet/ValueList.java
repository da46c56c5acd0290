package oz.export.sheet;

/**
 * An item of a chart sheet's item list; it joins the list when it is made.
 */
public class ValueList extends Record {

	public ValueList(ItemList list) {
		super(list);
	}
}
