package oz.export.cache.entries;

/**
 * Plain holder for a box, an alpha, a weight, a flag and fill and stroke colors given as text.
 */
public class PaintStyle extends BaseElement {
	private int width = 0;
	private int height = 0;
	private int x = 0;
	private int y = 0;

	private int alpha = 1;
	private int weight = 1;

	private boolean visible8 = false;

	private String fillColor = "#000000";
	
	private String strokeColor = "#FFFFFF";


	public void setWidth(int width){this.width = width;}
	public int getWidth(){return this.width;}
		
	public void setHeight(int height){this.height = height;}
	public int getHeight(){return this.height;}
		
	public void setX(int x){this.x = x;}
	public int getX(){return this.x;}
		
	public void setY(int y){this.y = y;}
	public int getY(){return this.y;}
		

	public void setAlpha(int alpha){this.alpha = alpha;}
	public int getAlpha(){return this.alpha;}
		
	public void setWeight(int weight){this.weight = weight;}
	public int getWeight(){return this.weight;}
		
	/**
	 * These accessors read and write the visible8 field whatever their names say.
	 */
	public void setVisible6(boolean visible8){this.visible8 = visible8;}
	public boolean isVisible6(){return this.visible8;}



	public void setFillColor(String fillColor){this.fillColor = fillColor;}
	public String getFillColor(){return this.fillColor;}

	public void setStrokeColor(String strokeColor){this.strokeColor = strokeColor;}
	public String getStrokeColor(){return this.strokeColor;}
}
