/*
 * Orders shapes top to bottom, then left to right, by their top and left coordinates, and sorts
 * null before any shape. A shape with type code 56 is placed by the position of its first child,
 * cast to CellShape. compare only casts its arguments, so an object that is not a ShapeComponent
 * throws ClassCastException.
 */
package app.core;

import java.util.Comparator;

import app.client.shape.CellShape;
import app.client.shape.ShapeRegion;
import app.client.shape.ShapeComponent;

public class ShapeComparator implements Comparator {

	public int compareShapes(ShapeComponent sc1, ShapeComponent sc2) {

		if (sc1 == sc2) {
			return 0;
		}

		if (sc1 == null) {
			return -1;
		}

		if (sc2 == null) {
			return 1;
		}

		double x1 = 0;
		double y1 = 0;
		double x2 = 0;
		double y2 = 0;

		int kind1 = sc1.getTypeCode();
		int kind2 = sc2.getTypeCode();

		// shapes of type 56 are positioned by their first child
		if (kind1 == 56) {
			ShapeRegion tcs = (ShapeRegion) sc1;
			CellShape csh = (CellShape) (tcs.getChildren()
					.get(0));
			x1 = csh.getLeft();
			y1 = csh.getTop();
		} else {
			x1 = sc1.getLeft();
			y1 = sc1.getTop();

		}

		if (kind2 == 56) {
			ShapeRegion tcs = (ShapeRegion) sc2;
			CellShape csh = (CellShape) (tcs.getChildren().get(0));
			x2 = csh.getLeft();
			y2 = csh.getTop();
		} else {
			x2 = sc2.getLeft();
			y2 = sc2.getTop();
		}

		// y decides first: a shape at (10,5) sorts before one at (3,8) even though its x is
		// larger.
		if (y1 > y2) {
			return 1;

		} else if (y1 < y2) {
			return -1;

		} else // y coord equals
		if (y1 == y2) {
			if (x1 > x2) {
				return 1;
			} else if (x1 < x2) {
				return -1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	@Override
	public int compare(Object o1, Object o2) {

		ShapeComponent sc1 = (ShapeComponent) o1;
		ShapeComponent sc2 = (ShapeComponent) o2;
		return compareShapes(sc1,sc2);
	}

}
