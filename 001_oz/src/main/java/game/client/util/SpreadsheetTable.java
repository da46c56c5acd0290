/*
 * Keeps a grid of string cells, one list per row, and computes a sum, maximum, minimum or average
 * over a rectangular range of it. layoutBegin adds rows and layoutEnd adds columns, padding new
 * cells with a sentinel string. The inherited offsetY and offsetX count the rows and columns added
 * so far. Each build method skips sentinels and gives up with an empty string on an empty or
 * unparsable cell. It also reports through width_Out the smallest truncated value the renderer
 * measures.
 */
package game.client.util;

import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;

class SpreadsheetTable extends LabelRendererBase {

  /**
   * Sentinel for padding cells; every aggregate skips it, and it measures as NaN.
   */
  private static final String ZY_VIRTUAL_NULL = "^%OZ_VIRTUAL_NULL$#";

  /**
   * Row lists of cell strings, read as cells[row][column].
   */
  protected ObjectList cells;

  @SuppressWarnings("unchecked")
  public SpreadsheetTable(int height) {

    offsetY = 0;
    offsetX = 0;
    cells = new ObjectList(ObjectList.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void layoutBegin(int y, int height) {

    // New rows are padded with offsetX sentinels so they line up with the columns already added.
    ObjectList row = new ObjectList(String.class);
    if(offsetX>0) {
      row.fill(0,ZY_VIRTUAL_NULL,offsetX);
    }
    // Inserts the list for the first row. The loop then inserts a separate list for each further
    // row.
    cells.insert(y,row);
    
    for(int i=1;i<height;i++) {
      row = new ObjectList(String.class);
      if(offsetX>0) {
        row.fill(0,ZY_VIRTUAL_NULL,offsetX);
      }
      // Each row is inserted at y, pushing earlier ones down, so all height rows occupy y to
      // y+height-1.
      cells.insert(y,row);
    }

    offsetY+=height;
  }

  @Override
  public void layoutEnd(int x, int width) {
    
    // Pads each row added so far; rows added later get their padding from layoutBegin instead.
    for(int i = 0 ; i < offsetY ; i++ ) {
      ((ObjectList)cells.getAt(i)).fill(x,ZY_VIRTUAL_NULL,width);
    }

    offsetX+=width;
  }

  // Sum of the cells
  @Override
  public String buildHorizontalLabel(int y, int height, int x, int width, LabelRendererBase renderer, IntRef width_Out) {

    // An empty range, an empty cell or an unparsable cell yields an empty string rather than a
    // partial sum.
    if(height<1 || width<1) {
      return "";
    }

    // Stays at Integer.MAX_VALUE when there is no renderer or every measure is NaN.
    width_Out.value = Integer.MAX_VALUE;
    double rate=0;
    int count=0;
    int emptyCells=0;
    double average=0;

    for (int i = y; i < y + height; i++) {
      for (int j = x; j < x + width; j++) {
        count++;

        String text = (String)((ObjectList)cells.get(i)).get(j);
        if (text.length() == 0) {
          return "";
        } else if(text.equals(ZY_VIRTUAL_NULL)) {
          emptyCells++;
        } else {
          try {
            rate+=OZ.parseDouble(text);
          } catch (Exception e) {
            return "";
          }
        }

        // Keep the smallest value the renderer reports
        if(renderer != null) {
          double len = renderer.measureSegment(i,j);
          if(!Double.isNaN(len)) {
            width_Out.value=OZ.minInt(width_Out.value,(int)len); 
          }
        }
      }
    }

    // Example: cells 2, 3.5 and a sentinel sum to 5.5; a range of only sentinels makes count equal
    // emptyCells.
    if(count==emptyCells) {
      // All cells are empty
      return "";
    }

    return OZ.doubleToString(rate);
  }

  // Maximum of the cells
  @Override
  public String buildVerticalLabel(int y, int height, int x, int width, LabelRendererBase renderer, IntRef width_Out) {

    if(height<1 || width<1) {
      return "";
    }

    width_Out.value = Integer.MAX_VALUE;
    // Starts at the lowest double, so a range with no numbers is caught by the unchanged value
    // below.
    double maxValue=-Double.MAX_VALUE;
    double average=0;

    for (int i = y; i < y + height; i++) {
      for (int j = x; j < x + width; j++) {
        String text = (String)((ObjectList)cells.get(i)).get(j);
        if (text.length() == 0) {
          return "";
        } else if(!text.equals(ZY_VIRTUAL_NULL)) {
          double number;
          try {
            number = OZ.parseDouble(text);
          } catch (Exception e) {
            return "";
          }
          maxValue=OZ.maxDouble(maxValue,number);
        }

        // Keep the smallest value the renderer reports
        if(renderer != null) {
          double len = renderer.measureSegment(i,j);
          if(!Double.isNaN(len)) {
            width_Out.value=OZ.minInt(width_Out.value,(int)len); 
          }
        }
      }
    }

    if(maxValue==-Double.MAX_VALUE) {
      return "";
    }

    return OZ.doubleToString(maxValue);
  }

  // Minimum of the cells
  @Override
  public String buildTickLabel(int y, int height, int x, int width, LabelRendererBase renderer, IntRef width_Out) {

    if(height<1 || width<1) {
      return "";
    }
    
    width_Out.value=Integer.MAX_VALUE;
    // Starts at the highest double so any parsed number replaces it; an unchanged value means only
    // sentinels were seen.
    double minValue=Double.MAX_VALUE;
    double average=0;

    for (int i = y; i < y + height; i++) {
      for (int j = x; j < x + width; j++) {
        String text = (String)((ObjectList)cells.get(i)).get(j);
        if (text.length() == 0) {
          return "";
        } else if(!text.equals(ZY_VIRTUAL_NULL)) {
          double number;
          try {
            number = OZ.parseDouble(text);
          } catch (Exception e) {
            return "";
          }
          minValue=OZ.minDouble(minValue,number);
        }

        // Keep the smallest value the renderer reports
        if(renderer != null) {
          double len = renderer.measureSegment(i,j);
          if(!Double.isNaN(len)) {
            width_Out.value=OZ.minInt(width_Out.value,(int)len); 
          }
        }
      }
    }

    if(minValue==Double.MAX_VALUE) {
      return "";
    }

    return OZ.doubleToString(minValue);
  }

  // Average of the non-empty cells
  @Override
  public String buildGridLabel(int y, int height, int x, int width, LabelRendererBase renderer, IntRef width_Out) {

    if(height<1 || width<1) {
      return "";
    }
    
    width_Out.value=Integer.MAX_VALUE;
    // Example: 2, 4 and a sentinel give 6 over a count of 2, an average of 3, because sentinels
    // are not counted.
    double average=0;
    int count=0;

    for (int i = y; i < y + height; i++) {
      for (int j = x; j < x + width; j++) {
        String text = (String)((ObjectList)cells.get(i)).get(j);
        if (text.length() == 0) {
          return "";
        } else if(!text.equals(ZY_VIRTUAL_NULL)) {
          count++;
          double number;
          try {
            number = OZ.parseDouble(text);
            average = average + number;
          } catch (Exception e) {
            return "";
          }
        }

        // Keep the smallest value the renderer reports
        if(renderer != null) {
          double len = renderer.measureSegment(i,j);
          if(!Double.isNaN(len)) {
            width_Out.value=OZ.minInt(width_Out.value,(int)len); 
          }
        }
      }
    }

    if(count==0) {
      return "";
    } else {
      average = average / count;
    }

    return OZ.doubleToString(average);
  }

  @Override
  public void setLabelText(int y,int x,String text) {
    ObjectList list = (ObjectList)cells.get(y);
    list.set(x,text);
  }

  @Override
  public String getLabelText(int y,int x) {
    ObjectList list = (ObjectList)cells.get(y);
    return (String)list.get(x);
  }

  @Override
  public double measureSegment(int y,int x) {
    // Padding cells give NaN, which the build methods skip when narrowing width_Out.
    String text=(String)((ObjectList)cells.get(y)).get(x);
    if(ZY_VIRTUAL_NULL.equals(text)) {
      return Double.NaN;
    }
    return OZ.parseDoubleLenient(text);
  }

  @Override
  public boolean isLabelVisible(int y,int x) {
    // Returns true only for sentinel padding cells, not for cells whose text was set.
    return ZY_VIRTUAL_NULL.equals(((ObjectList)cells.get(y)).get(x));
  }
}
