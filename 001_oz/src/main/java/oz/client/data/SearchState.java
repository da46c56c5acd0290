package oz.client.data;

import app.core.IntList;
import app.core.ObjectList;

/**
 * Structure class of search information.
 * 
 *
 */
public final class SearchState {

	/**
	 * All fields are public and mutable, and they are read and written directly by their users.
	 */
	public String title = "";
	
	public String prefix = "";

	public IntList matches = new IntList();
	
	public ObjectList values = new ObjectList(String.class);
	
	public IntList keys = new IntList();
	
	public ObjectList labels = new ObjectList(String.class);

	public int start = 0;
	
	public boolean enabled = true;
	
	public int count = 0;
	
	/**
	 * -1 means no match is currently selected.
	 */
	public int current = -1;
	
	public boolean dirty = false;
	
	public SortableDataSet source = null;
	/** The group level of source the search reads. */
	public int group = 0;
}
