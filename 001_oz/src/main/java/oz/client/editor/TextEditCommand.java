package oz.client.editor;

import java.awt.Container;

import app.core.Bounds;
import app.core.StringRef;
import oz.client.cache.EntryManager;
import oz.client.cache.TextEntry;
import app.client.shape.CellShape;
import oz.viewer.controller.ReportController;
import oz.viewer.util.JsonObjectBuilder;

/**
 * Protocol and implementation of text editing preview and editing sessions.
 * 
 */
public abstract class TextEditCommand {

	/**
	 * Constructs a new instance.
	 */
	public TextEditCommand() {
		shape = null;
		container = null;
		pendingUpdate = false;
		locked = false;
		hasCaption = false;
		name = "";
	}

	/**
	 * Verifies that the parameters are suitable for updating the shape's
	 * content when editing has been completed.
	 * 
	 * @param showMsg controls whether an explanation is displayed if the
	 *   parameters do not validate.
	 * @return true if the parameters are valid and updating may be carried
	 *   out, false otherwise.
	 */
	protected abstract boolean accept(boolean showMsg);

	/**
	 * Applies the current parameter values to the shape being edited. This
	 * changes the properties used to render a preview.
	 */
	public abstract void apply();

	/**
	 * Restores initial parameter values to the shape being edited.
	 */
	public abstract void revert();

	/**
	 * Does nothing until attach has set a report controller.
	 */
	public void commitChange() {
		if (viewer == null)
			return;

		JsonObjectBuilder obj = new JsonObjectBuilder();
		JsonObjectBuilder jsonValueNew = new JsonObjectBuilder();
		JsonObjectBuilder jsonValueOld = new JsonObjectBuilder();
		// get a value from the dialog
		StringRef bstrValue = new StringRef(null);

		readValue(bstrValue);
		// Line endings become bare "\n": first CRLF pairs, then any lone CR is dropped.
		bstrValue.value = ((String) bstrValue.value).replaceAll("\r\n", "\n");
		bstrValue.value = ((String) bstrValue.value).replaceAll("\r", "");
		// set the caption
		String old = shape.getText();
		shape.setCaptionText(((String) bstrValue.value));
		// Every shape type except 80 is switched to wrapped text on commit.
		if (shape.getTypeCode() != 80)
			shape.setWrapped(true);
		shape.document.getViewer().setDirty(true);
		EntryManager em = shape.document.getViewer().getPrintSettings();
		// An undo entry is recorded only when the caption actually changed.
		if (em != null && !shape.getText().equals(old)) {
			em.add(new TextEntry(shape, old));
		}

		// The notification carries old and new captions and a change flag of 1 when they differ, 0
		// otherwise.
		if (hasCaption) {
			jsonValueOld.put("caption", old);
			jsonValueNew.put("caption", shape.getText());
			obj.addComponentInfo(shape, shape.getText().equals(old) ? 0 : 1, shape.document
					.getPageCountRaw());
			obj.put("newvalue", jsonValueNew);
			obj.put("oldvalue", jsonValueOld);
			shape.document.getViewer().viewer.sendCommand("EditComp",
					obj.toJson());

		}
	}

	/**
	 * Returns the curent preview parameters via the parameter object.
	 * 
	 * @param holder a holder object that is set to the current preview
	 *   parameter values as a result of calling this method.
	 */
	public abstract void readValue(StringRef holder);

	/**
	 * Sets the list of preview parameters to the passed value.
	 * 
	 * @param params the list of preview parameters to be set.
	 */
	public abstract void setValue(String params);

	/**
	 * Verifies the parameters without displaying an explanation.
	 * 
	 * @return the result of {@link #accept(boolean)}.
	 */
	protected boolean validate() {
		return accept(false);
	}

	/**
	 * Cancels editing. If there are changes, the initial values are restored
	 * and pending updates are applied.
	 */
	public void cancelChange() {
		// Revert comes before applyPending so the preview is re-rendered with the restored values.
		if (isDirty()) {
			revert();
			dirty = false;
			applyPending();
		}
	}

	/**
	 * Finishes editing. If there are changes, they are committed and pending
	 * updates are applied.
	 */
	public void confirmChange() {
		if (isDirty()) {
			commitChange();
			dirty = false;
			applyPending();
		}
	}

	/**
	 * Determines whether unconfirmed changes exist.
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Update rendering after changes have been applied.
	 */
	public void applyPending() {
		if (hasPendingUpdate()) {
			apply();
			pendingUpdate = false;
		}
	}

	/**
	 * Determines whether unapplied changes exist.
	 */
	public boolean hasPendingUpdate() {
		return pendingUpdate;
	}

	/**
	 * Obtains the shape being edited.
	 * 
	 * @return the shape being edited.
	 */
	public CellShape getShape() {
		return shape;
	}

	/**
	 * Sets the shape to be edited.
	 */
	public void setShape(CellShape shape) {
		this.shape = shape;
	}

	/**
	 * Obtains the parent container for dialogs used during editing. The method
	 * may return null if the container has not yet been set.
	 * 
	 * @return the parent container for dialogs.
	 */
	public Container getContainer() {
		return container;
	}

	/**
	 * Sets the report controller and the parent container for dialogs used
	 * during editing.
	 * 
	 * @param component the new parent container.
	 * @return the current parent container.
	 */
	public Container attach(ReportController v, Container component) {
		viewer = v;
		container = component;
		return container;
	}

	/**
	 * Currently, the method does nothing.
	 */
	public void restoreValue(StringRef holder) {
		StringRef current = valueHolder;
	}

	/**
	 * Stores the bounding box in the value holder.
	 * 
	 * @param r the bounding box.
	 */
	public void setBoundsRect(Bounds r) {
		valueHolder.value = r;
	}

	/** Called just before the edit pane is made visible. */
	public void onShow() {
	}

	/** Called just before the edit pane is hidden. */
	public void onHide() {
	}

	public abstract void setBounds(int left, int top, int width, int height);

	public double getScale() {
		return scale;
	}

	/**
	 * Setting the scale revalidates; a valid state marks the command both pending and dirty. Needs
	 * shape and its host document set beforehand.
	 */
	public void setScale(double scale) {
		this.scale = scale;
		pendingUpdate = validate();
		dirty = pendingUpdate;

		ReportController reportController = shape.document.getViewer().viewer;
		hasCaption = reportController.isCommentingAllowed();
		name = reportController.getCurrentPage().getSettings().getName();
	}

	/** The shape being edited. */
	protected CellShape shape;
	/** Name taken from the current page settings. */
	protected String name;
	/** true if there are unconfirmed changes, false otherwise. */
	protected boolean dirty;
	/** true if edit notifications are sent to the report controller. */
	protected boolean hasCaption;
	/** The report viewer. */
	protected ReportController viewer;

	/** Parent window. */
	protected Container container;
	/** true if an update is pending, false otherwise. */
	protected boolean pendingUpdate;
	protected boolean locked;
	/** Holds the bounding rectangle of the shape. */
	protected StringRef valueHolder = new StringRef(new Bounds());

	/** The scale factor to be used for measurements. */
	protected double scale = 1.;
}
