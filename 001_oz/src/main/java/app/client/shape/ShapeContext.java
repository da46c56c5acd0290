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

	public ObjectList getChildren()
	{
		return children;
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

	public void finishInit()
	{
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) instanceof ShapeContext)
				((ShapeContext) children.get(i)).finishInit();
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
}
