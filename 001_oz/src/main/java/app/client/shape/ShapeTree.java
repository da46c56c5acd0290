package app.client.shape;

import app.core.ObjectList;

public class ShapeTree
{
private ShapeNode root, current;

/**
 * The root sits at level -1 and is marked finished, and the tree starts with it as the current
 * node, so adds before any setCurrent go under the root.
 */
public ShapeTree()
{ root = new ShapeNode("%^root^%", -1, 1);
  root.markFinished();

  current = root;
}

/** Gets root node. */
public ShapeNode getRoot() { return root; }

/** Gets current tree node. */
public ShapeNode getCurrent() { return current; }

public void setCurrent(ShapeNode nd) { current = nd; }

public void addChild(ShapeNode nd) { current.addChild(nd); return; }

/**
 * Unlike addChild, appends the node as a trailing child of the current node.
 */
public void insertChild(ShapeNode nd) { current.addTrailing(nd); return; }

/** Gets number of children of current tree node. */
public int getCount() { return current.getChildCount(); }

/** Gets all nodes under currently selected node. */
public ObjectList getChildren() { return current.getChildren(); }
}
