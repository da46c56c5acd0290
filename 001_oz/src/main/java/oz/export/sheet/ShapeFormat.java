package oz.export.sheet;

/**
 * Shape information
 */
public class ShapeFormat extends Record
{

	/**
	 * left of shape
	 */
	protected int left;

	/**
	 * top of shape
	 */
	protected int top;

	/**
	 * right of the shape
	 */
	protected int right;

	/**
	 * bottom of the shape
	 */
	protected int bottom;

	/**
	 * width of the shape
	 */
	protected int width;

	/**
	 * height of the shape
	 */
	protected int height;


	/**
	 * rotation of the shape
	 */
	protected int rotation;
	
	/**
	 * order of creation
	 */
	protected int zOrder;

	/**
	 * transparent of shape
	 */
	protected int alpha;
	
	/**
	 * can shape be moved?
	 */
	protected boolean locked;
	
	/**
	 * index of shape
	 */
	protected int index;

	/**
	 * @param list the owning list
	 */
	public ShapeFormat(ObjectList list)
	{
		super(list);
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
		width = 0;
		height = 0;

		rotation = 0;

		zOrder = 0;
		alpha = 0;

		locked = false;

		// An index of -1 marks a shape that has not been given an index yet.
		index = -1;
	}

	/**
	 * @return the top
	 */
	public int getTop()
	{
		return top;
	}

	/**
	 * @param top the top to set
	 */
	public void setTop(int top)
	{
		this.top = top;
	}

	/**
	 * @return the bottom
	 */
	public int getBottom()
	{
		return bottom;
	}

	/**
	 * @param bottom the bottom to set
	 */
	public void setBottom(int bottom)
	{
		this.bottom = bottom;
	}

	/**
	 * @return the height
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(int height)
	{
		this.height = height;
	}

	/**
	 * @return the zOrder
	 */
	public int getZOrder()
	{
		return zOrder;
	}

	/**
	 * @return the left
	 */
	public int getLeft()
	{
		return left;
	}

	/**
	 * @param left the left to set
	 */
	public void setLeft(int left)
	{
		this.left = left;
	}

	/**
	 * @return the right
	 */
	public int getRight()
	{
		return right;
	}

	/**
	 * @param right the right to set
	 */
	public void setRight(int right)
	{
		this.right = right;
	}

	/**
	 * @return the width
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}

	/**
	 * @return the rotation
	 */
	public int getRotation()
	{
		return rotation;
	}

	/**
	 * @return the index
	 */
	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index)
	{
		this.index = index;
	}

}
