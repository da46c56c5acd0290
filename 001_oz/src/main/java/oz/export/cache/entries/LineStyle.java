package oz.export.cache.entries;

/**
 * Plain holder for a box plus stroke width, dash, cap style, opacity, color, level, radius and
 * side count.
 */
public class LineStyle extends BaseElement {
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;

	private int strokeWidth = 1;
	private boolean dashed = false;
	/**
	 * Defaults: cap style 1, opacity 4, level 1, radius 10 and one side.
	 */
	private int capStyle = 1;
	private int opacity2 = 4;
	private String color = "#000000";

	private int level = 1;
	private int radius = 10;

	private int sides = 1;


	public void setX(int x){this.x = x;};
	public int getX(){return this.x;};

	public void setY(int y){this.y = y;};
	public int getY(){return this.y;};

	public void setWidth(int width){this.width = width;};
	public int getWidth(){return this.width;};

	public void setHeight(int height){this.height = height;};
	public int getHeight(){return this.height;};

	public void setStrokeWidth(int strokeWidth){this.strokeWidth = strokeWidth;};
	public int getStrokeWidth(){return this.strokeWidth;};

	public void setDashed(boolean dashed){this.dashed = dashed;};
	public boolean isDashed(){return this.dashed;};

	public void setCapStyle(int capStyle){this.capStyle = capStyle;};
	public int getCapStyle(){return this.capStyle;};

	/**
	 * Reads and writes the opacity2 field.
	 */
	public void setOpacity(int opacity){this.opacity2 = opacity;};
	public int getOpacity(){return this.opacity2;};

	public void setColor(String color){this.color = color;};
	public String getColor(){return this.color;};
	
	public void setLevel(int level){this.level = level;};
	public int getLevel(){return this.level;};
	
	public void setRadius(int radius) {this.radius = radius;};
	public int getRadius() {return this.radius;};

	public void setSides(int sides) {this.sides = sides;};
	public int getSides() {return this.sides;};
}
