/*
 * Builds a tree of nodes, each linked to a parent and holding a children list, and turns a node's
 * ancestor chain into copied PivotField components for layout. The upward walks in the grow,
 * sumChain, layout and place methods stop at the first finished ancestor, which acts as the root.
 * They need such an ancestor, because they call getParent results without a null check. Copies are
 * positioned along the view's top by the leftward pair and along its left by the rightward pair.
 * Both pairs can fold a chain of same-name, single-child ancestors into one larger copy. setView
 * links the view back to its node.
 */
package app.client.shape;

import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import game.client.util.ExtentTracker;

/**
 * Node of a shape tree whose geometry lives in the attached PivotField view. The
 * left/right/top/bottom accessors forward to that view, so they require setView with a non-null
 * view first; they, and the walks below on the copies of views, name the view's height, width,
 * top and left in that order.
 */
public class ShapeNode {

    private static final CellShape NONE = null;
    private String name;
    private int index;
    private boolean collapsed;
    private String text;
    private PivotField view;
    private ShapeNode parent;
    private ObjectList children;
    private int priority;
    private boolean finished;
    private boolean pinned;
    private int rank;
    private double weight;
    /**
     * Set together by setRange; both stay -1 until then.
     */
    private int start, end;
    private boolean selected;
    private boolean ignored;
    private int level;
    /**
     * Counts only children added by addChild. Trailing children share the same list but are
     * counted in trailingCount.
     */
    private int childCount;
    private int trailingCount;

    public ShapeNode() {
        this("", -1, 0);
    }

    /**
     * The level argument is stored as rank, which setView passes to the view's depth; the level
     * field itself starts at 1.
     */
    public ShapeNode(String name, int index, int level) {
        this.name = "";
        this.text = "";
        this.children = new ObjectList(ShapeNode.class);
        this.selected = false;
        this.collapsed = false;
        this.ignored = false;
        this.level = 1;
        this.priority = 0;
        this.childCount = 0;
        this.trailingCount = 0;
        this.finished = false;

        this.name = name;
        this.index = index;
        this.pinned = false;
        this.parent = null;
        this.rank = level;

        this.weight = 0;
        this.start = -1;
        this.end = -1;
    }

    public PivotField getView() {
        return view;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public boolean isIgnored() {
        return this.ignored;
    }

    public void setLevel(int nLevel) {
        this.level = nLevel;
    }

    public int getLevel() {
        return this.level;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public String getName() {
        return this.name;
    }

    public int getIndex() {
        return this.index;
    }

    public int getChildCount() {
        return this.childCount;
    }

    public void setParent(ShapeNode parent) {
        this.parent = parent;
    }

    public ShapeNode getParent() {
        return this.parent;
    }

    /**
     * Regular children must be added before trailing ones, so that position childCount - 1 in the
     * shared list holds the last regular child for isLastChild.
     */
    public void addChild(ShapeNode child) {
        this.children.add(child);
        childCount++;
    }

    public void addTrailing(ShapeNode child) {
        this.children.add(child);
        trailingCount++;
    }

    public ObjectList getChildren() {
        return this.children;
    }

    public void markFinished() {
        this.finished = true;
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Trailing children do not count, so a node holding only trailing children still reports true.
     */
    public boolean hasNoChildren() {
        return childCount == 0;
    }

    public void setPriority(int nPriority) {
        this.priority = nPriority;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setLeft(double left) {
        this.view.setHeight(left);
    }

    public double getLeft() {
        return this.view.getHeight();
    }

    public void setRight(double right) {
        this.view.setWidth(right);
    }

    public double getRight() {
        return this.view.getWidth();
    }

    public void setTop(double top) {
        this.view.setTop(top);
    }

    public double getTop() {
        return this.view.getTop();
    }

    public void setBottom(double bottom) {
        this.view.setLeft(bottom);
    }

    public double getBottom() {
        return this.view.getLeft();
    }

    public void setPinned(boolean bPin) {
        this.pinned = bPin;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    /**
     * Adds width to the left extent of each ancestor up to the first finished one; for example,
     * width 5 with two unfinished ancestors grows both by 5. For each such ancestor it either
     * widens the existing bounds' bottom by extend or creates border params from clip and extend.
     */
    public void growParentWidth(double width, int clip, int extend) {

        ShapeNode parent = this.getParent();
        if (parent.isFinished()) {
            return;
        }

        parent.setLeft(parent.getLeft() + width);

        ShapeBounds bounds = parent.view.getBounds();
        if (bounds != null) {
            bounds.bottom += extend;

            // A negative angle is reset to 0 and top takes clip; a non-negative angle keeps the
            // current top.
            if (bounds.angle < 0) {
                bounds.angle = 0;
                bounds.top = clip;
            }
        } else {
            parent.view.setBorderParams(0, 0, clip, 0, extend);
        }

        parent.growParentWidth(width, clip, extend);
    }

    /**
     * Same upward walk as growParentWidth, but on the right extent, using bounds.right and
     * bounds.left.
     */
    public void growParentHeight(double height, int clip, int extend) {

        ShapeNode parent = this.getParent();
        if (parent.isFinished()) {
            return;
        }

        parent.setRight(parent.getRight() + height);

        ShapeBounds bounds = parent.view.getBounds();
        if (bounds != null) {
            bounds.right += extend;
            if (bounds.angle < 0) {
                bounds.angle = 0;
                bounds.left = clip;
            }
        } else {
            parent.view.setBorderParams(0, clip, 0, extend, 0);
        }

        parent.growParentHeight(height, clip, extend);
    }

    /**
     * For example, take a node and its parent both named A, where the parent has one child, is not
     * ignored and has right extent 30, and the grandparent is named B. The result is totalHeight +
     * 30, and dwUsedLevel rises by 1. Ignored parents are passed through without adding anything.
     */
    public static double sumChainLeft(ShapeNode node, double totalHeight, IntRef dwUsedLevel) {
        // walks up single-child parents with the same name, adding their right extent
        ShapeNode parent = node.getParent();
        if (!parent.isFinished() && parent.getChildCount() == 1 && (parent.getName()).equals(node.getName())) {
            if (!parent.isIgnored()) {
                totalHeight += parent.getRight();
                dwUsedLevel.value++;
            }
            return sumChainLeft(parent, totalHeight, dwUsedLevel);
        }
        return totalHeight;
    }

    /**
     * Same walk as sumChainLeft, but it sums each matching parent's left extent.
     */
    public static double sumChainRight(ShapeNode node, double totalWidth, IntRef dwUsedLevel) {
        // walks up single-child parents with the same name, adding their left extent
        ShapeNode parent = node.getParent();
        if (!parent.isFinished() && parent.getChildCount() == 1 && (parent.getName()).equals(node.getName())) {
            if (!parent.isIgnored()) {
                totalWidth += parent.getLeft();
                dwUsedLevel.value++;
            }
            return sumChainRight(parent, totalWidth, dwUsedLevel);
        }
        return totalWidth;
    }

    /**
     * Compares this node with the entry at position childCount - 1, so a node counts as last only
     * among regular children.
     */
    public boolean isLastChild() {
        ShapeNode parent = this.getParent();
        if (this == parent.getChildren().get(parent.getChildCount() - 1))
            return true;
        return false;
    }

    /**
     * Starts at -1 and counts the non-ignored nodes from this one up to, but not including, the
     * first finished node. For example, this node, an ignored parent, a plain grandparent and a
     * finished great-grandparent give 1.
     */
    public int getNestingLevel() {
        int level = -1;
        ShapeNode node = this;
        while (node != null && !node.isFinished()) {
            if (node.isIgnored()) {
                node = node.getParent();
                continue;
            }
            node = node.getParent();
            level++;
        }
        return level;
    }

    /**
     * Returns this node when it is not ignored, or null if the chain runs out first.
     */
    public ShapeNode findNonIgnoredAncestor() {
        ShapeNode node = this;
        while (node != null && node.isIgnored()) {
            node = node.getParent();
        }
        return node;
    }

    /**
     * True when this node is its parent's last child and that parent is selected or is itself
     * hidden in this way; a finished node never is.
     */
    private boolean isHiddenByAncestor() {
        boolean result = false;
        if (this.isFinished()) {
            return result;
        }

        if (this.isLastChild()) {
            ShapeNode parent = this.getParent();
            if (parent.isSelected() || parent.isHiddenByAncestor()) {
                result = true;
            }
        }
        return result;
    }


    public boolean layoutLeftward(ExtentTracker tracker, double startX, ObjectList siblings, boolean keepOrder, boolean merge) {
        return layoutLeftward(tracker, startX, siblings, keepOrder, merge, 0, 0);
    }

    public boolean layoutLeftward(ExtentTracker tracker, double startX, ObjectList siblings, boolean keepOrder, boolean merge, int gap) {
        return layoutLeftward(tracker, startX, siblings, keepOrder, merge, gap, 0);
    }

    /**
     * Appends copies of ancestor views to siblings, nearest ancestor first. It returns true to
     * tell the caller that an ancestor is selected (when keepOrder is false) or hidden, and false
     * once the finished root is reached.
     */
    public boolean layoutLeftward(ExtentTracker tracker, double startX, ObjectList siblings, boolean keepOrder, boolean merge, int gap, int horizontalOffset) {
    	boolean DoContinued = false;

    	ShapeNode parent = this.getParent();

    	if(parent.isFinished()) {
    		return false;
    	}

    	if(parent.isSelected() && !keepOrder){
    		return true;
    	}

    	if(parent.isHiddenByAncestor()) {
    		return true;
    	}

    	// A parent that has one child with this node's name, and is not ignored, adds no copy of
    	// its own. When the lower node of that chain is itself copied, sumChainLeft has already
    	// added this parent's extent to that copy.
    	if (parent.isIgnored() == false) {
    		if(merge && parent.getChildCount() == 1 && (parent.getName()).equals(this.getName())
        		&& !this.isIgnored()) {

        		if (parent.isLastChild() && !parent.getParent().isFinished()) {
    				DoContinued = parent.layoutLeftward(tracker, startX, siblings, keepOrder, merge, gap);
        		}
        		return DoContinued;
    		}else {
    			ShapeComponent temp = parent.getView().copy();

    			// Places the copy so that it ends at startX along the view's top; for example,
    			// startX 200 and height 40 give top 160.
    			temp.setTop(startX - temp.getHeight());

    			if(parent.getLevel() == 1) {
    				((PivotField) temp).setBandName(parent.getName());
    			}

    			// The border params take the ancestor's nesting level, its bounds' top shifted by
    			// horizontalOffset * gap, and its bounds' bottom.
    			ShapeBounds bounds = parent.getView().getBounds();
    			((CellShape) temp).setBorderParams(0, parent.getNestingLevel(), bounds.top + horizontalOffset * gap, 1, bounds.bottom);

    			if(merge) {
    				IntRef moved = new IntRef(0);
    				double bottom = sumChainLeft(parent, parent.getRight(), moved);
    				// For example, a parent right extent of 20 and a chain sum of 50 shift the
    				// copy's left back by 30 and widen it to 50. The border style's left and right
    				// then move by the number of parents summed.
    				if (bottom > parent.getRight()) {
    					temp.setLeft(temp.getLeft() - bottom + parent.getRight());
    					temp.setWidth(bottom);

    					((CellShape) temp).getBorderStyle().left -= moved.value;
    					((CellShape) temp).getBorderStyle().right += moved.value;
    				}

    				// skip the component when the previous one with the same name already covers it
    				String prevName = "";
    				double prevHeight = 0;
    				double prevWidth = 0;
    				int len = siblings.size();
    				if (len > 0) {
    					prevName = ((PivotField)siblings.get(len - 1)).getName();
    					prevHeight = ((PivotField)siblings.get(len - 1)).getWidth();
    					prevWidth = ((PivotField)siblings.get(len - 1)).getLeft();
    				}

    				// When the last sibling has the same name, the copy is added only if that
    				// sibling's width is at most the copy's width, or if its left lies past the
    				// copy's left.
    				if (prevName.equals(parent.getName())) {
    					if (prevHeight <= temp.getWidth() || prevWidth > temp.getLeft()) {
    						siblings.add(temp);
    					}
    				} else {
    					siblings.add(temp);
    				}
    			} else {
    				siblings.add(temp);
    			}
    		}
    	}

    	// The walk continues upward only while the parent is the last regular child of an
    	// unfinished node, so copies stop at the first ancestor that has later siblings.
    	if (parent.isLastChild() && !parent.getParent().isFinished()) {
    		DoContinued = parent.layoutLeftward(tracker, startX, siblings, keepOrder, merge, gap, horizontalOffset);
    	}

    	if(DoContinued) {
    		return true;
    	}
    	return DoContinued;
    }

    public void placeLeftward(ExtentTracker tracker, double startX, ObjectList siblings, boolean keepOrder, int gap) {
        placeLeftward(tracker, startX, siblings, keepOrder, gap, 0);
    }

    /**
     * Places copies the same way as layoutLeftward, with keepOrder driving the merge. Unlike
     * layoutLeftward, it ignores selected and hidden ancestors and the last-child rule, and walks
     * all the way to the finished root.
     */
    public void placeLeftward(ExtentTracker tracker, double startX, ObjectList siblings, boolean keepOrder, int gap, int horizontalOffset) {

        ShapeNode parent = this.getParent();
        if(parent.isFinished()) {
    		return;
    	}

        if (!parent.isIgnored()) {
            if (keepOrder && parent.getChildCount() == 1 && (parent.getName()).equals(this.getName())
    	      && !this.isIgnored()) {
 			    parent.placeLeftward(tracker, startX, siblings, keepOrder, gap);
 			    return;
            }

    		ShapeComponent temp = parent.getView().copy();

    		temp.setTop(startX - temp.getHeight());

    		if(parent.getLevel() == 1) {
    			((PivotField) temp).setBandName(parent.getName());
    		}
    		ShapeBounds bounds = parent.getView().getBounds();
    		((CellShape) temp).setBorderParams(0, parent.getNestingLevel(), bounds.top + horizontalOffset * gap, 1, bounds.bottom);

    		if(keepOrder) {
    		    IntRef moved = new IntRef(0);
    			double bottom = sumChainLeft(parent, parent.getRight(), moved);
    			if (bottom > parent.getRight()) {
    				temp.setLeft(temp.getLeft() - bottom + parent.getRight());
    				temp.setWidth(bottom);

    				((CellShape) temp).getBorderStyle().left -= moved.value;
					((CellShape) temp).getBorderStyle().right += moved.value;
    			}

    			String prevName = "";
    			double prevHeight = 0;
    			double prevWidth = 0;
    			int len = siblings.size();
    			if (len > 0) {
    				prevName = ((PivotField)siblings.get(len - 1)).getName();
    				prevHeight = ((PivotField)siblings.get(len - 1)).getWidth();
     				prevWidth = ((PivotField)siblings.get(len - 1)).getLeft();
    			}

    			if (prevName.equals(parent.getName())) {
    				if (prevHeight <= temp.getWidth() || prevWidth > temp.getLeft()) {
    					siblings.add(temp);
    				}
    			} else {
    				siblings.add(temp);
    			}

            } else {
    			siblings.add(temp);
            }
        }
        parent.placeLeftward(tracker, startX, siblings, keepOrder, gap, horizontalOffset);
    }



    public boolean layoutRightward(ExtentTracker tracker, double startY, ObjectList siblings, boolean keepOrder, boolean merge) {
    	return layoutRightward(tracker, startY, siblings, keepOrder, merge, 0, 0);
    }

    /**
     * Mirror of layoutLeftward: copies end at startY along the view's left. Same-name chains are
     * summed through sumChainRight into the copy's top and height, and the border params carry the
     * nesting level in the third slot instead of the second.
     */
    public boolean layoutRightward(ExtentTracker tracker, double startY, ObjectList siblings, boolean keepOrder, boolean merge, int gap, int horizontalOffset) {
        boolean DoContinued = false;

        ShapeNode parent = this.getParent();
   	    if(parent.isFinished()) {
    		return false;
    	}

   	    if(parent.isSelected() && !keepOrder){
    		return true;
    	}

    	if(parent.isHiddenByAncestor()) {
    		return true;
    	}

    	if(!parent.isIgnored()) {
    		if(merge && parent.getChildCount() == 1 && (parent.getName()).equals(this.getName())
        		&& !this.isIgnored()) {
    			if (parent.isLastChild() && !parent.getParent().isFinished()) {
    				DoContinued = parent.layoutRightward(tracker, startY, siblings, keepOrder, merge);
    			}
    			return DoContinued;
    		}else {

    			ShapeComponent temp = parent.getView().copy();
    			temp.setLeft(startY - temp.getWidth());

    			if(parent.getLevel() == 1) {
    				((PivotField) temp).setBandName(parent.getName());
    			}

    			ShapeBounds bounds = parent.getView().getBounds();
    			((CellShape) temp).setBorderParams(0, bounds.left + horizontalOffset * gap, parent.getNestingLevel(), bounds.right, 1);

    			if(merge) {
    				IntRef moved = new IntRef(0);
    				double bottom = sumChainRight(parent, parent.getLeft(), moved);
    				if (bottom > parent.getLeft()) {
    					temp.setTop(temp.getTop() - bottom + parent.getLeft());
    					temp.setHeight(bottom);

     					((CellShape) temp).getBorderStyle().top -= moved.value;
						((CellShape) temp).getBorderStyle().bottom += moved.value;
    				}

    				String prevName = "";
    				double prevHeight = 0;
    				double prevWidth = 0;
    				int len = siblings.size();
    				if (len > 0) {
    					prevName = ((PivotField)siblings.get(len - 1)).getName();
    					prevHeight = ((PivotField)siblings.get(len - 1)).getHeight();
    					prevWidth = ((PivotField)siblings.get(len - 1)).getTop();
    				}

    				if (prevName.equals(parent.getName())) {
    					// Here the last sibling's height must be strictly smaller than the copy's,
    					// unlike the at-most test in the leftward walk, or its top must lie past
    					// the copy's top.
    					if (prevHeight < temp.getHeight() || prevWidth > temp.getTop()) {
    						siblings.add(temp);
    					}
    				} else {
    					siblings.add(temp);
    				}
    			} else {
    				siblings.add(temp);
    			}
    		}
    	}

        if (parent.isLastChild() && !parent.getParent().isFinished()) {
    		DoContinued = parent.layoutRightward(tracker, startY, siblings, keepOrder, merge, gap, horizontalOffset);
    	}

    	if(DoContinued) {
    		return true;
    	}
    	return DoContinued;
    }

    public void placeRightward(ExtentTracker tracker, double startY, ObjectList siblings, boolean keepOrder) {
        placeRightward(tracker, startY, siblings, keepOrder, 0, 0);
    }

    /**
     * Mirror of placeLeftward along the view's left, always continuing to the finished root.
     */
    public void placeRightward(ExtentTracker tracker, double startY, ObjectList siblings, boolean keepOrder, int gap, int horizontalOffset) {
        ShapeNode parent = this.getParent();
    	if(parent.isFinished()) {
       		return;
    	}

        if (!parent.isIgnored()) {
    	    if (keepOrder && parent.getChildCount() == 1 && (parent.getName()).equals(this.getName())
      	      && !this.isIgnored()) {
   			    parent.placeRightward(tracker, startY, siblings, keepOrder);
   			    return;
            }

    		ShapeComponent temp = parent.getView().copy();
       		temp.setLeft(startY - temp.getWidth());
			if(parent.getLevel() == 1) {
    			((PivotField) temp).setBandName(parent.getName());
    		}
       		ShapeBounds bounds = parent.getView().getBounds();
       	    ((CellShape) temp).setBorderParams(0, bounds.left + horizontalOffset * gap, parent.getNestingLevel(), bounds.right, 1);

       	    if(keepOrder) {
			    IntRef moved = new IntRef(0);
			    double bottom = sumChainRight(parent, parent.getLeft(), moved);
			    if (bottom > parent.getLeft()) {
			    	temp.setTop(temp.getTop() - bottom + parent.getLeft());
			    	temp.setHeight(bottom);

					((CellShape) temp).getBorderStyle().top -= moved.value;
					((CellShape) temp).getBorderStyle().bottom += moved.value;
				}

    			String prevName = "";
    			double prevHeight = 0;
    			double prevWidth = 0;
    			int len = siblings.size();
    			if (len > 0) {
    				prevName = ((PivotField)siblings.get(len - 1)).getName();
    				prevHeight = ((PivotField)siblings.get(len - 1)).getHeight();
    				prevWidth = ((PivotField)siblings.get(len - 1)).getTop();
    			}

    			if (prevName.equals(parent.getName())) {
    				if (prevHeight < temp.getHeight() || prevWidth > temp.getTop()) {
    					siblings.add(temp);
    				}
    			} else {
    				siblings.add(temp);
    			}
       	    }else {
       	  		siblings.add(temp);
       	    }
    	}
        parent.placeRightward(tracker, startY, siblings, keepOrder, gap, horizontalOffset);
    }

    /**
     * Links the view back to this node through its template field and sets its depth from rank. A
     * null view is stored with no further steps, after which the extent accessors would throw a
     * NullPointerException.
     */
    public void setView(PivotField view) {
        this.view = view;
        if (this.view != null) {
           this.view.template = this;
           this.view.setDepth(this.rank);
           // Only level-1 nodes caption the view. The caption first takes the node name. Unless
           // the view name is empty or the node is named dummy, the view then runs refreshCaption,
           // and an italic view shows its own name with CRLF turned into LF.
           if (this.getLevel() == 1) {
           this.view.setCaptionText(this.getName());
              if (this.view.getName().length() > 0 && !this.getName().equals("dummy")) {
                 this.view.refreshCaption();

                 if (this.view.isItalic()) {
                    this.view.setCaptionText(OZ.replaceText(this.view.getName(), "\r\n", "\n"));
                 }
              }
           }
        }

    }

    public int getRank() {
        return this.rank;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isCollapsed() {
        return this.collapsed;
    }

    public void setWeight(double nWeight) {
        this.weight = nWeight;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setRange(int nStart, int nEnd) {
        this.start = nStart;
        this.end = nEnd;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }
}
