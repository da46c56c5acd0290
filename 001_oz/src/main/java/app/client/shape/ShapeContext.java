package app.client.shape;

import app.core.ObjectList;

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
}
