package oz.export.sheet;

/**
 * An item of a column list; it joins the list when it is made.
 */
public class FormulaNotes extends Record {

	public FormulaNotes(ObjectList list) {
		super(list);
	}
}
