/*
 * Orders two shapes, given with their list positions, by handing them to
 * ShapeContext.compareShapes.
 */
package app.client.shape;

import app.core.IndexedComparator;

final class ShapeComparator implements IndexedComparator {
    public int compare(ShapeComponent shape, int index, ShapeComponent other, int otherIndex){
        return ShapeContext.compareShapes(shape, index, other, otherIndex);
    }

    /**
     * Casts both objects, so an object that is not a ShapeComponent throws ClassCastException.
     */
    public int compare(Object obj, int index, Object other, int otherIndex){
        return compare((ShapeComponent) obj, index,
                (ShapeComponent) other, otherIndex);
    }
}
