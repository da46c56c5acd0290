package oz.client.editor;

import java.awt.Container;

/** The owner of a TextEditDialog: places the popup over its component and ends the edit on Ctrl+Enter, F2, Escape or loss of focus. */
public interface ParentWindow {
	Container getParentComponent();

	void commitEdit();

	void cancelEdit();

	/** Ends the edit when the popup loses focus. */
	void closeEditor();
}
