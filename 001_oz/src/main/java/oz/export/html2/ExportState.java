/*
 * Holds mutable export bookkeeping in public fields: three counters, two typed object lists, two
 * int lists and two flag arrays, all starting at zero, empty or false.
 */
package oz.export.html2;

import app.core.IntList;
import app.core.ObjectList;

public class ExportState {
	public int pageCount;
	public int layerCount;
	public int shapeCount;

	public ObjectList intArrayList;
	public ObjectList stringList;
	public IntList setList;
	public IntList objectList;

	public boolean[] pageFlags;
	public boolean[] layerFlags;
	
	public ExportState(){
		pageCount = 0;
		layerCount = 0;
		shapeCount = 0;
		intArrayList = new ObjectList(int[].class);
		stringList = new ObjectList(String.class);
		setList = new IntList();
		objectList = new IntList();
		
		// The flag arrays have fixed sizes of three page flags and two layer flags, so any index
		// beyond these throws.
		pageFlags = new boolean[3];
		pageFlags[0] = false;
		pageFlags[1] = false;
		pageFlags[2] = false;
		
		layerFlags = new boolean[2];
		layerFlags[0] = false;
		layerFlags[1] = false;
	}
}
