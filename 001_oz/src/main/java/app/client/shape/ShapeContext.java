package app.client.shape;

import app.core.Bounds;
import app.core.IntHashMap;
import app.core.ObjectList;
import app.core.StringMap;

/**
 * Base of the shapes that hold other shapes (document, layouts, bands, pages, tables, cross
 * tabs). It keeps the held components in order; each component points back at its container
 * through its parent.
 */
public abstract class ShapeContext extends ShapeComponent
{
	/** The held components, in insertion order. */
	protected ObjectList children;

	public ShapeContext(ShapeContext parent)
	{
		super(parent);
		children = new ObjectList(ShapeComponent.class);
	}

	/**
	 * The copy starts with no children; subclasses copy the components they need for the new
	 * container.
	 */
	public ShapeContext(ShapeContext source, ShapeContext parent)
	{
		super(source, parent);
		children = new ObjectList(ShapeComponent.class);
	}

	/** Spaces per tab stop: TABCOUNT of the document's layout settings, 4 without them. */
	public int getTabCount()
	{
		DefaultLabelStyle a = document.getLayoutSettings();
		return a == null ? 4 : a.getTabCount();
	}

	/** Adds every shape of the given type code found below this context, depth first, to into. */
	public void collect(int typeCode, ObjectList into)
	{
		for (int i = 0; i < children.size(); i++)
		{
			ShapeComponent c = (ShapeComponent) children.get(i);
			if (c.getTypeCode() == typeCode)
				into.add(c);
			if (c instanceof ShapeContext)
				((ShapeContext) c).collect(typeCode, into);
		}
	}

	/** This context as a data source handle (data bands and chunks), else null. */
	public DataSourceHandle getDataHandle()
	{
		return this instanceof DataSourceHandle ? (DataSourceHandle) this : null;
	}

	public ObjectList getChildren()
	{
		return children;
	}

	/** Links the subreport bands held below this context that are not linked yet to their layouts. */
	public void resolveSubreport()
	{
		for (int i = 0; i < children.size(); i++)
		{
			Object c = children.get(i);
			if (c instanceof SubReportShape ? ((SubReportShape) c).getSubreport() == null : c instanceof ShapeContext)
				((ShapeContext) c).resolveSubreport();
		}
	}

	/** Passes a master row range on to the summary layouts (type 42) held here; see ShapeLayout.updateFields. */
	public void bindRow(String dataName, String sourceName, int masterStart, int masterEnd, int start, int end, String formula)
	{
		for (int i = 0; i < children.size(); i++)
		{
			ShapeComponent c = (ShapeComponent) children.get(i);
			if (c.getTypeCode() == 42)
				((ShapeLayout) c).updateFields(dataName, sourceName, masterStart, masterEnd, start, end, formula);
		}
	}

	/** True when a shape held here (at any depth) is bound to the data set ODI dataName / set sourceName. */
	public boolean usesDataSet(String dataName, String sourceName)
	{
		for (int i = 0; i < children.size(); i++)
		{
			ShapeComponent c = (ShapeComponent) children.get(i);
			if (c instanceof ShapeContext ? ((ShapeContext) c).usesDataSet(dataName, sourceName)
					: c instanceof CellShape && dataName.equals(((CellShape) c).getDataField())
						&& sourceName.equals(((CellShape) c).getFieldLabel()))
				return true;
		}
		return false;
	}

	/** Moves this container and every shape held in it into the given document. */
	public void attachTo(ShapeDocument target)
	{
		setDocument(target);
		for (int i = 0; i < children.size(); i++)
		{
			ShapeComponent c = (ShapeComponent) children.get(i);
			if (c instanceof ShapeContext)
				((ShapeContext) c).attachTo(target);
			else
				c.setDocument(target);
		}
	}

	/** Reading order of held shapes (app.core.ShapeComparator), then position in the list. */
	public static int compareShapes(ShapeComponent shape, int index, ShapeComponent other, int otherIndex)
	{
		int order = new app.core.ShapeComparator().compareShapes(shape, other);
		return order != 0 ? order : Integer.compare(index, otherIndex);
	}

	/** Sorts the shapes of the list into reading order; equal ones keep their place. */
	public static void orderNodes(ObjectList list)
	{
		final ObjectList src = list;
		Integer[] idx = new Integer[list.size()];
		for (int i = 0; i < idx.length; i++) idx[i] = i;
		java.util.Arrays.sort(idx, (a, b) -> compareShapes((ShapeComponent) src.get(a), a, (ShapeComponent) src.get(b), b));
		Object[] sorted = new Object[idx.length];
		for (int i = 0; i < idx.length; i++) sorted[i] = src.get(idx[i]);
		for (int i = 0; i < idx.length; i++) list.set(i, sorted[i]);
	}

	/** True once this container has been placed on a page. */
	public boolean isRendered()
	{
		return page != null;
	}

	/** Appends the component and makes this its container. */
	public void addChild(ShapeComponent component)
	{
		component.setParent(this);
		children.add(component);
	}

	/** Registers a band or shape read for this container; subclasses sort it into their slots. */
	public void addBand(ShapeComponent component)
	{
		addChild(component);
	}

	public void removeChild(ShapeComponent component)
	{
		int i = children.indexOf(component);
		if (i >= 0)
			children.removeAt(i);
	}

	public int getComponentCount()
	{
		return children.size();
	}

	public ShapeComponent getComponent(int index)
	{
		return (ShapeComponent) children.get(index);
	}

	/** The first held component of that name, or null. */
	public ShapeComponent findChild(String name)
	{
		int n = children.size();
		for (int i = 0; i < n; i++)
		{
			ShapeComponent c = (ShapeComponent) children.get(i);
			if (c.getName().equals(name))
				return c;
		}
		return null;
	}

	/**
	 * The held component of that name, else the first of that name inside the held containers, or
	 * null.
	 */
	public ShapeComponent findNamed(String name)
	{
		ShapeComponent found = findChild(name);
		for (int i = 0; found == null && i < children.size(); i++)
			if (children.get(i) instanceof ShapeContext)
				found = ((ShapeContext) children.get(i)).findNamed(name);
		return found;
	}

	/*
	 * Lifecycle of a loaded document: prepare, registerFields, finishInit and afterInit run once
	 * after loading; layoutBands binds bands to their groups; finishAll, drawAll and tickAll run
	 * around each layout pass. A container passes every step on to the containers it holds;
	 * layouts and bands override the steps they take part in.
	 */

	public void prepare()
	{
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) instanceof ShapeContext)
				((ShapeContext) children.get(i)).prepare();
	}

	public void registerFields(ShapeDocument document, StringMap fieldMap)
	{
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) instanceof ShapeContext)
				((ShapeContext) children.get(i)).registerFields(document, fieldMap);
	}

	/** after the data sets are built: containers finish their children, shapes bind their data set */
	public void finishInit()
	{
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) instanceof ShapeContext)
				((ShapeContext) children.get(i)).finishInit();
			else
				((ShapeComponent) children.get(i)).bindDataSource();
	}

	public void afterInit()
	{
	}

	public void layoutBands(ShapeContext context, StringMap groupMap)
	{
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) instanceof ShapeContext)
				((ShapeContext) children.get(i)).layoutBands(context, groupMap);
	}

	public void finishAll()
	{
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) instanceof ShapeContext)
				((ShapeContext) children.get(i)).finishAll();
	}

	public void drawAll()
	{
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) instanceof ShapeContext)
				((ShapeContext) children.get(i)).drawAll();
	}

	public void tickAll()
	{
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) instanceof ShapeContext)
				((ShapeContext) children.get(i)).tickAll();
	}

	/** Drops the cached layout after captions changed; held containers drop theirs too. */
	public void clearLayout()
	{
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) instanceof ShapeContext)
				((ShapeContext) children.get(i)).clearLayout();
	}

	/** Records a position by key (component serial); only bands keep them. */
	public void setPosition(int key, int position)
	{
	}

	/** Records a span state by key (group tag); only bands keep them. */
	public void setSize(int key, Bounds size)
	{
	}

	/**
	 * Puts each held component whose serial has a recorded position back at that top, then drops
	 * the cached layout of held containers.
	 */
	protected void restorePositions(IntHashMap positions)
	{
		for (int i = 0; i < children.size(); i++)
		{
			ShapeComponent c = (ShapeComponent) children.get(i);
			if (positions != null && positions.containsKey(c.getSerial()))
				c.setTop(positions.get(c.getSerial()));
			if (c instanceof ShapeContext)
				((ShapeContext) c).clearLayout();
		}
	}

	/** Drops the held components; the container must not be laid out again. */
	public void releaseResources()
	{
		children.clear();
	}

	/** Cell defaults of the editor building this context's cells; without its own, the container's. */
	protected Editor editorOptions;

	public Editor getOptions()
	{
		return editorOptions != null || parent == null || parent == this ? editorOptions : parent.getOptions();
	}

	public void setOptions(Editor options)
	{
		this.editorOptions = options;
	}
}
