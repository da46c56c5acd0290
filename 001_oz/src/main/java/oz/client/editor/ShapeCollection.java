/*
 * Keeps an ordered list of ControlBase shapes for a ReportPage, together with a selection list and
 * an optional EditController. Lookups and removals compare shapes by identity and act on the first
 * match. removeShape and removeGeometry go through removeShapeAt, so an override of removeShapeAt
 * also sees those removals. dispose clears the selection, disposes every shape and detaches the
 * controller.
 */
package oz.client.editor;

import app.core.IntList;
import app.core.ObjectList;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;

public class ShapeCollection {
	public ShapeCollection(ReportPage report) {
		this(report, false);
	}

	public ShapeCollection(ReportPage report, boolean flag) {
		selection = new ObjectList(ShapeComponent.class);
		this.container = report;
		this.flagSet = flag;
		this.shapes = new ObjectList(ControlBase.class);
		state = null;
	}

	public void dispose() {
		selection.clear();
		clearShapes();
		if (controller != null) {
			controller.detach();
			controller = null;
		}
	}

	public void onUpdate() {
	}

	/**
	 * Disposes each shape and then drops the list itself, after which getShapeCount reports -1.
	 * clearAll instead installs a new empty list without disposing anything.
	 */
	public void clearShapes() {
		if (shapes != null) {
			int size = shapes.size();
			for (int i = 0; i < size; i++)
				((ControlBase) shapes.get(i)).dispose();
			shapes = null;
		}
	}

	public void addShape(ControlBase sh) {
		shapes.add(sh);
	}

	public ObjectList copyShapes() {
		ObjectList list = new ObjectList(ControlBase.class);
		int n = shapes.size();
		list.ensureCapacity(n);
		for (int i = 0; i < n; i++)
			list.set(i, (ControlBase) shapes.get(i));
		return list;
	}

	public ControlBase getShape(int i) {
		return (ControlBase) shapes.get(i);
	}

	public ShapeComponent getShapeGeometry(int i) {
		return ((ControlBase) shapes.get(i)).getGeometry();
	}

	public void removeShapeAt(int i) {
		shapes.remove(i);
	}

	public void clearAll() {
		shapes = new ObjectList(ControlBase.class);
	}

	public boolean containsShape(ControlBase sh) {
		int n = shapes.size();
		for (int i = 0; i < n; i++) {
			if ((ControlBase) shapes.get(i) == sh) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returning -1 separates a list dropped by clearShapes from an empty one.
	 */
	public int getShapeCount() {
		if (shapes != null)
			return shapes.size();
		else
			return -1;
	}

	public boolean canInsert(int pos, ControlBase sh, boolean canExtend, int fill) {
		return false;
	}

	public boolean canPlace(int pos, ControlBase sh) {
		return false;
	}

	public boolean tryRemoveGeometry(ShapeComponent sc) {
		int n = shapes.size();

		for (int i = 0; i < n; i++) {
			if (((ControlBase) shapes.get(i)).getGeometry() == sc) {
				sc = null;
				shapes.remove(i);
				return false;
			}
		}
		return false;
	}

	public void removeShape(ControlBase sh) {
		int n = shapes.size();
		for (int i = 0; i < n; i++) {
			if ((ControlBase) shapes.get(i) == sh) {
				removeShapeAt(i);
				return;
			}
		}
		return;
	}

	/**
	 * Removes the first shape whose geometry is the given ShapeComponent, compared by identity.
	 */
	public void removeGeometry(ShapeComponent sc) {
		int n = shapes.size();
		for (int i = 0; i < n; i++) {
			if (((ControlBase) shapes.get(i)).getGeometry() == sc) {
				removeShapeAt(i);
				return;
			}
		}
		return;
	}

	public ReportPage getOwner() {
		return container;
	}

	protected ObjectList shapes;
	private boolean flagSet;
	protected ReportPage container;
	private IntList state;
	public EditController controller;
	public ObjectList selection;
}
