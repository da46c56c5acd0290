package game.client.util;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;
import app.client.shape.chart.StringList;

/**
 * Steps through levelNodes in groups. At level 1 a group is sized by the leaf counts of its tree
 * nodes.
 */
public class RunIterator
  extends StackedSeries
{

	public RunIterator(ObjectList zPointCache,ObjectList styleValues,NamedTreeNode oldTree,
	                      ObjectList colorValues,
	                      ObjectList styleSizes,
	                      ObjectList pointProperties,
	                      StringList focusSegments,
	                      StringList labelSegments
	                      , boolean inferColor)
	{
	  super(zPointCache, styleValues, oldTree, colorValues, styleSizes,
          pointProperties, focusSegments, labelSegments, inferColor);
  }

	public RunIterator(CJDataInputStream in,int format) throws IOException {
		super(in,format);
	}

	@Override
	public void writeTo(CJDataOutputStream out,int flavor) throws IOException {
		super.writeTo(out,flavor);
	}

  @Override
  public int getValueCount(int wantedChildCount) {
    // Returns -1 when nothing is left. The first call starts at 0 and returns the number
    // available, capped at the wanted count. Later calls advance the cursor and return the step.
    if(levelNodes.size()<1)
      return -1;
    int localChildCount = wantedChildCount;
    // Above level 1 the iteration moves one entry at a time, whatever count was asked for.
    if(currentLevel>1)
      localChildCount=1;
    if(cursor<0) {
      cursor = 0;
      // Example: with 3 entries and 5 wanted, the first call returns 3.
      if(levelNodes.size()<=cursor+localChildCount)
        return levelNodes.size()-cursor;
    } else if(levelNodes.size()<=cursor+localChildCount)
      return -1;
    else
      cursor+=localChildCount;
    return localChildCount;
  }

  @Override
  public int scaleIndex(int index) {
	  // At level 1 the index counts tree leaves under the entries from the cursor onward, not the
	  // entries themselves.
	  if(currentLevel!=1)
		  return super.scaleIndex(index);
    // With no valid cursor position, 1 is returned as a neutral scale.
    if(levelNodes==null || cursor<0 ||levelNodes.size()<=cursor)
      return 1;
    var iCount=0;
    // Stops early at the end of levelNodes, so an index past the end counts only the entries that
    // exist.
    for(int i=0;i<index && levelNodes.size()>cursor+i;i++)
			iCount+=((NamedTreeNode) levelNodes.get(cursor+i)).countLeaves();
		return iCount;
  }

  @Override
  public boolean isSupported() { return currentLevel!=0;}

  @Override
  public boolean isLabelStep(int level,int w){
	  // A level outside levelNodes counts as a label step. Otherwise only the first child of its
	  // parent starts a label.
	  if(level<1 || levelNodes.size() <level+1)
		  return true;
	  if(((NamedTreeNode) levelNodes.get(level)).getParent().getChild(0)==levelNodes.get(level))
		  return true;
	  return false;
  }
  @Override
  public int getKind() {return 11;}

}
