package oz.client.action.listener;

/** Told when a page formula has changed the values of shapes. */
public interface FormulaListener {
	void onChange(FormulaChangeEvent event);
}
