package oz.export.pdf;

public class OutlineStyle {
	public boolean readOnly;
	public boolean required;
	public boolean noView;
	public boolean printable;
	public boolean locked;
	/** Outline title styles (/F 2 and 1). */
	public boolean bold;
	public boolean italic;

	final OutlineItem owner;

	/**
	 * 생성자.
	 * 
	 * @param item the owner item.
	 */
	public OutlineStyle(OutlineItem item) {
		// All flags start false, and owner is fixed for the lifetime of the style.
		this.owner = item;

		this.readOnly = false;
		this.required = false;
		this.noView = false;
		this.printable = false;
		this.locked = false;
	}
}
