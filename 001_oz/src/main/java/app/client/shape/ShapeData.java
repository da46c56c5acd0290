/*
 * Holds one shape's style plus its label, count, position and opacity, defaulting to 0.3.
 */
package app.client.shape;

public class ShapeData {
	public int style;
	public String label;
	public int count;
	public double x, y, alpha;
	
	public ShapeData(int style){
		this.style = style;
		label = "";
		count = 0;
		x = 0;
		y = 0;
		alpha = 0.3;
	}
	
}
