package oz.client.shape.widgets;

import app.client.shape.ShapeDocument;
import app.client.shape.TextShape;

/**
 * Carrier for one edit passed from a widget to the viewer.
 */
public class ValueChange
{
	public int posX;
	public int posY;
	
	public String text = "";
	public String label = "";
	
	public int start;
	public int end;
	
	public ShapeDocument owner;
	public TextShape target;
	
	// A change made through a widget, sent on to the model.
	
 	public ValueChange(TextShape Target, ShapeDocument Owner, int X, int Y, String Text)
 	{
 		posX = X;
 		posY = Y;
 		text = Text;
 		owner = Owner;
 		target= Target;
 		// This form leaves end at 0, so start and end describe an empty range.
 		start = 0; 
	}
	
 	// A change identified by label and range, without a target shape.
 	
 	public ValueChange(ShapeDocument Owner, String Label, int Start, int End)
 	{
 		owner = Owner;
 		label = Label;
 		start = Start;
 		end = End;
 		target= null;
 	}
}
