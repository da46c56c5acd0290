/*
 * Mutable drawing state for one shape in a ShapeList: radius, fill, line width, stretch, shade,
 * ratio, colour, frame, visibility and a second anchor corner with depth. The constructor sets
 * every default. The getters and setters read and write those fields with no checks. copyFrom
 * copies the inherited state and then the inherited index, so its source must also be a
 * ShapeState.
 */
package oz.export.sheet;

public class ShapeState extends ShapeFormat
{
   private String label;
   private int orderIndex;
   private int sequence;
   private boolean enabled;
   private int radius;
   private boolean filled;

   private int lineWidth;   
   private int stretch;
   private int shade;
   private double ratio;
   private int color;
   private int frame;
   private boolean visible;

   private int anchorX;
   private int anchorY;
   private int left2;
   private int top2;
   private int right2;
   private int bottom2;
   private int depth;
   
   /**
    * Defaults: radius 20, ratio 0.75, filled, enabled and visible, line width, stretch, shade and
    * frame 0, and colour 0xFFFFFF. The anchor starts at x -1, y 0, with the second corner at left
    * 0, top 1, right 1, bottom 1 and depth 1.
    */
   public ShapeState(ShapeList lstOwner)
   {
      super(lstOwner);
	   // The label is built from the id reported by the base class, e.g. id 3 gives "Shape 3".
	   this.label = "Shape " + String.valueOf(getId());
       this.orderIndex = 0;
       this.sequence = 0;
	   // Index -1 holds until copyFrom or other code assigns one.
	   this.index = -1;
	   
	   this. enabled = true;
	   this.radius = 20;
	   this.filled = true;
	   this.lineWidth = 0;
	   this.stretch = 0;
	   this.shade = 0;
	   this.ratio = 0.75;
	   this.visible = true;
	   this.color = 0xFFFFFF;
	   this.frame = 0;
	  
   
       this.anchorX = -1;
	   this.anchorY = 0;
	   this.left2 = 0;
	   this.top2 = 1;
	   this.right2 = 1;
	   this.bottom2 = 1;
	   this.depth = 1;
   }

   @Override
   public void copyFrom(Record rec)
   {
      super.copyFrom(rec);
      // The index is copied after super.copyFrom, so the source's value is kept; a rec that is not
      // a ShapeState throws ClassCastException.
      index = ((ShapeState)rec).index;
   }

   public int getRadius()
   {
	   return radius;
   }
   public void setRadius(int r)
   {
	   radius = r;
   }
   public int getLineWidth() 
   {
	   return lineWidth;
   }
   public void setLineWidth(int w)
   {
	   lineWidth = w;
   }
   public int getStretch()
   {
	   return stretch;
   }
   public void setStretch(int s)
   {
	   stretch = s;
   }
   public int getShade()
   {
	   return shade;
   }
   public void setShade(int s)
   {
	   shade = s;
   }
   public double getRatio()
   {
	   return ratio;
   }
   public void setRatio(double r)
   {
	   ratio = r;
   }
   public  boolean isFilled()
   {
	   return filled;
   }
   public void setFilled(boolean f)
   {
	   filled = f;
   }
   public int getColor()
   {
	   return color;
   }
   public void setColor(int c)
   {
	   color = c;
   }
   public int getFrame()
   {
	   return frame;
   }
   public boolean isVisible()
   {
	   return visible;
   }
  
   public void setVisible(boolean v)
   {
	   visible = v;
   }
   public int getAnchorX()
   {
	   return anchorX;
   }
   
   public void setAnchorX(int x)
   {
	   anchorX = x;
   }
   
   public int getAnchorY()
   {
	   return anchorY;
   }
   
   public void setAnchorY(int y)
   {
	   anchorY = y;
   }
   
   public int getLeft2()
   {
	   return left2;
   }
   
   public void setLeft2(int x)
   {
	   left2 = x;
   }
   
   public int getTop2()
   {
	   return top2;
   }
   
   public void setTop2(int y)
   {
	   top2 = y;
   }
   
   public int getRight2()
   {
	   return right2;
   }
   
   /**
    * Writes right2 even though the name is shorter; setBottom likewise writes bottom2.
    */
   public void setRight(int x)
   {
	   right2 = x;
   }
   
   public int getBottom2()
   {
	   return bottom2;
   }
   
   public void setBottom(int y)
   {
	   bottom2 = y;
   }
   
    
   public int getDepth()
   {
	   return depth;
   }
   
   public void setDepth(int z)
   {
	   depth = z;
   }
   
}
