/*
 * A band with type code 78 that fixes several BaseBand behaviors. It reports a repeat count of 1,
 * no page-end stop and no auto-size, and it keeps forceNewPage true. Its direct geometry setters
 * do nothing, so geometry reaches the base setters only through setProperty, which also reads
 * PAGEIDX. The cell methods look only at direct children with type code 42, cast them to
 * ShapeLayout and hand the field lookups and updates to them.
 */
package app.client.shape;

import app.core.OZ;

public class PageBand extends BaseBand {

    /**
     * Stays -1 until a PAGEIDX property arrives. There is no setter, so setProperty is the only
     * way it changes.
     */
    private int pageIndex;
    /**
     * Stays -1 until setGroupIndex runs. Copies keep the source band's value.
     */
    private int groupIndex;

    public PageBand(ShapeContext shapeContext) {
        super(shapeContext);
        setTypeCode(78);
        this.groupIndex = -1;
        this.pageIndex = -1;
        this.forceNewPage = true;
    }

    public PageBand(PageBand pageBand, ShapeContext shapeContext) {
        super(pageBand, shapeContext);
        this.groupIndex = pageBand.groupIndex;
        this.pageIndex = pageBand.pageIndex;
    }

    @Override
    public ShapeComponent copy(ShapeContext shapeContext) {
        return new PageBand(this, shapeContext);
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public int getGroupIndex() {
        return this.groupIndex;
    }

    public void setGroupIndex(int i) {
        this.groupIndex = i;
    }

    @Override
    public int getRepeatNum() {
        return 1;
    }

    @Override
    public boolean isPageEndStop() {
        return false;
    }

    @Override
    public boolean isAutoSize() {
        return false;
    }

    /**
     * Geometry setters do nothing here; only setProperty reaches the base setters, so loaded
     * layout values still apply.
     */
    @Override
    public void setLeft(double d) {
    }

    @Override
    public void setTop(double d) {
    }

    @Override
    public void setWidth(double d) {
    }

    @Override
    public void setHeight(double d) {
    }

    /**
     * Empty, so a FORCENEWPAGE value passed through BaseBand.setProperty cannot clear the true
     * value set in the constructor.
     */
    @Override
    public void setForceNewPage(boolean z) {
    }

    @Override
    public boolean setProperty(String attributeName, String attributeValue) {
        if (attributeName.equals("LEFT")) {
            super.setLeft(OZ.parseDoubleLenient(attributeValue));
        } else if (attributeName.equals("TOP")) {
            super.setTop(OZ.parseDoubleLenient(attributeValue));
        } else if (attributeName.equals("WIDTH")) {
            super.setWidth(OZ.parseDoubleLenient(attributeValue));
        } else if (attributeName.equals("HEIGHT")) {
            super.setHeight(OZ.parseDoubleLenient(attributeValue));
        } else if (super.setProperty(attributeName, attributeValue)) {
            return true;
        } else {
            if (!attributeName.equals("PAGEIDX")) {
                return false;
            }
            this.pageIndex = OZ.parseIntLenient(attributeValue);
        }
        return true;
    }

    public DataSourceHandle findCell(String str, String str2, String str3) {
        // Returns the first non-null handle in child order, or null if no layout child has the
        // field.
        int count = this.children.count();
        for (int i = 0; i < count; i++) {
            ShapeComponent shapeComponent = (ShapeComponent) this.children.get(i);
            if (shapeComponent.getTypeCode() == 42) {
                DataSourceHandle handle = ((ShapeLayout) shapeComponent).findField(str, str2, str3);
                if (handle != null) {
                    return handle;
                }
            }
        }
        return null;
    }

    /**
     * Updates every matching layout child, passing "" as the last argument, and returns nothing.
     */
    public void paintCells(String str, String str2, int i, int i2, int i3, int i4) {
        int count = this.children.count();
        for (int i5 = 0; i5 < count; i5++) {
            ShapeComponent shapeComponent = (ShapeComponent) this.children.get(i5);
            if (shapeComponent.getTypeCode() == 42) {
                ((ShapeLayout) shapeComponent).updateFields(str, str2, i, i2, i3, i4, "");
            }
        }
    }

    /**
     * Stops at the first layout child that reports the field, passing "" as its third argument.
     */
    public boolean containsCell(String str, String str2) {
        int count = this.children.count();
        for (int i = 0; i < count; i++) {
            ShapeComponent shapeComponent = (ShapeComponent) this.children.get(i);
            if (shapeComponent.getTypeCode() == 42 && ((ShapeLayout) shapeComponent).containsField(str, str2, "")) {
                return true;
            }
        }
        return false;
    }
}
