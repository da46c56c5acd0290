/*
 * Draws and hit-tests a 16-pixel square page icon at a stored position: a rounded outline crossed
 * by three lines, plus a check mark when state is nonzero. State 1 grays both the outline and the
 * check, and any other nonzero state draws a black outline with a blue check. The hit tests
 * compare mouse points or a selection rectangle against that same box.
 */
package oz.viewer.control;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import app.core.Bounds;
import app.core.IntPoint;
import oz.viewer.form.ViewerUtil;

public class PageIcon 
{
	/**
	 * Must be set before any hit test or paint, because all of them read it.
	 */
	public IntPoint position;
	public int state = 0;
	public int rangeStart = -1;
	public int rangeEnd = -1;
	public int style = 0;
	public boolean selected = false;
	
	public void setPosition(IntPoint position) {
		this.position = position;
	}
	
	public IntPoint getPosition() {
		return position;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public int getState() {
		return state;
	}
	
	public void setRange(int from, int to) 
	{
		rangeStart = from;
		rangeEnd = to;
	}
	
	public int getRangeStart() {
		return rangeStart;
	}
	
	public int getRangeEnd() {
		return rangeEnd;
	}
	
	public void setStyle(int style) {
		this.style = style;
	}
	
	/**
	 * Edges are inclusive, so the hit area spans 17 pixels each way: at position (10,10), both
	 * (10,10) and (26,26) are inside.
	 */
	public boolean contains(IntPoint pt) 
	{
		if (position.x <= pt.x && position.y <= pt.y && position.x + 16 >= pt.x && position.y + 16 >= pt.y)
			return true;
		return false;
	}
	
	/**
	 * Checks only the vertical band from y to y+16 inclusive, and ignores x.
	 */
	public boolean sameRow(IntPoint pt) 
	{
		if (position.y <= pt.y && position.y+16 >= pt.y)
			return true;
		return false;
	}
	
	public void paint(Graphics g) 
	{
		Graphics2D g2d = (Graphics2D) g;
		Color color = Color.BLACK;
		Color check = Color.BLUE;
		
		switch(state) 
		{
			case 1: 
				color = Color.GRAY;
				check = Color.GRAY;
				break;
			default: color = Color.BLACK; break;
		}
		
		g2d.setStroke(ViewerUtil.thinStroke);
		g2d.setColor(color);
		g2d.drawRoundRect(position.x, position.y, 16, 16, 2, 2);
		g2d.drawLine(position.x, position.y + 4, position.x + 16, position.y + 4);
		g2d.drawLine(position.x, position.y + 8, position.x + 16, position.y + 8);
		g2d.drawLine(position.x, position.y + 12, position.x + 16, position.y + 12);
		if (state != 0) 
		{
			g2d.setColor(check);
			g2d.setStroke(ViewerUtil.thickStroke);
			g2d.drawLine(position.x+8, position.y + 4, position.x + 12, position.y + 8);
			g2d.drawLine(position.x + 12, position.y + 8, position.x + 18, position.y -1);
		}
	}
	
	/**
	 * Corner tests run first: any icon corner inside mark, or mark's top-left corner inside the
	 * icon's box.
	 */
	public boolean intersects(Bounds mark) 
	{
		IntPoint point = new IntPoint(position.x, position.y);
		if (mark.contains(point))
			return true;
		
		point.x = position.x + 16;
		if (mark.contains(point))
			return true;
		
		point.x = position.x;
		point.y = position.y + 16;
		if (mark.contains(point))
			return true;
		
		point.x = position.x + 16;
		point.y = position.y + 16;
		if (mark.contains(point))
			return true;
		
		Bounds mytempmark = new Bounds(position.x, position.y, position.x + 16, position.y + 16);
		
		point.x = mark.left;
		point.y = mark.top;
		if (mytempmark.contains(point))
			return true;
		
		// The remaining cases catch crossing boxes where no tested corner lies inside the other.
		// With the icon at (0,0) and mark from (-5,4) to (30,8), every corner test fails, yet the
		// second branch matches because 0 lies in -5..30 and the icon spans 4..8.
		if (position.x <= mark.left && position.x + 16 <= mark.right && position.x + 16 >= mark.left && position.y <= mark.top && position.y + 16 >= mark.bottom)
			return true;
		
		else if (position.x >= mark.left && position.x <= mark.right && position.y <= mark.top && position.y + 16 >= mark.bottom)
			return true;
		
		else if (position.x <= mark.left && position.x + 16 >= mark.right && position.y <= mark.top && position.y + 16 <= mark.bottom && position.y + 16 >= mark.top)
			return true;
		
		else if (position.x <= mark.left && position.x + 16 >= mark.right && position.y >=  mark.top && position.y <= mark.bottom)
			return true;
		
		return false;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean b) {
		selected = b;
	}
}
