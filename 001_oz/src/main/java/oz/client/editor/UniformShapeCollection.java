/*
 * Extends ShapeCollection without a report page to track whether its contents form a uniform type.
 * Each add or removal recomputes the flag, and clearAll resets it to false.
 */
package oz.client.editor;

import app.core.ObjectList;
import oz.client.Rect;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeTypes;

public class UniformShapeCollection extends ShapeCollection {
	public UniformShapeCollection() {
		super(null, true);
	}

	public boolean isUniformType() {
		return uniformType;
	}

	@Override
	public void addShape(ControlBase shape) {
		super.addShape(shape);
		updateUniformType();
	}

	@Override
	public void removeShapeAt(int i) {
		super.removeShapeAt(i);
		updateUniformType();
	}

	@Override
	public void clearAll() {
		super.clearAll();
		uniformType = false;
	}

	/**
	 * Sets the flag only when exactly one shape is held and its primary class code is 3; any other
	 * count sets it to false. removeShape and removeGeometry also reach this through the
	 * overridden removeShapeAt.
	 */
	private void updateUniformType() {
		if (getShapeCount() == 1) {
			if (ShapeTypes.classifyPrimary(getShape(0).getGeometry().getTypeCode()) == 3)
				uniformType = true;
		} else
			uniformType = false;
	}

	/**
	 * Converts each shape's x, y, width and height into edges. For example, x 10, y 20, width 30
	 * and height 40 become Rect(10, 20, 40, 60).
	 */
	public void exportRects(ObjectList list) {
		list.setCapacity(getShapeCount());
		for (int i = 0; i < getShapeCount(); i++) {
			list.set(i,
					new Rect(((ControlBase) shapes.get(i)).getX(),
							((ControlBase) shapes.get(i)).getY(),
							((ControlBase) shapes.get(i)).getX() + ((ControlBase) shapes
									.get(i)).getWidth(),
							((ControlBase) shapes.get(i)).getY() + ((ControlBase) shapes
									.get(i)).getHeight()));
		}
	}

	/**
	 * Returns the normalized type shared by all shapes, or 0 when the collection is empty or any
	 * type differs.
	 */
	public int getCommonType() {
		if (getShapeCount() <= 0)
			return 0;
		int common = ShapeTypes.normalizeType(getShape(0).getGeometry().getTypeCode());

		for (int i = 1; i < getShapeCount(); i++) {
			if (common != ShapeTypes.normalizeType(getShape(i).getGeometry().getTypeCode()))
				return 0;
		}
		return common;
	}

	@Override
	public void removeShape(ControlBase sh) {
		super.removeShape(sh);
		updateUniformType();
	}

	@Override
	public void removeGeometry(ShapeComponent sc) {
		super.removeGeometry(sc);
		updateUniformType();
	}

	private boolean uniformType;
}
