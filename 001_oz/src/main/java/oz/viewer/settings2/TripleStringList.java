/*
 * Keeps three parallel string lists whose entries at one index form a row, plus a tag; size and
 * copyTo rely on the rows lining up, so each row needs an entry added to all three lists.
 */
package oz.viewer.settings2;

import app.core.ObjectList;

public class TripleStringList  
{
 
	private ObjectList first = new ObjectList(String.class);
	private ObjectList second = new ObjectList(String.class);
	private ObjectList third = new ObjectList(String.class);  
	private String tag = "";
	
	public TripleStringList(ViewerContext c) {
		 first.clear();
		 second.clear();
		 third.clear();  
	}
	
	public void addSecond(String s) {
		second.add(s); 
	}

	public void addFirst(String s) {
		first.add(s);
	}

	public void addThird(String s) {
		third.add(s);
	}

	 public void setTag(String s) {
		tag = s;
	 }
	
	
	/**
	 * Appends this list's rows to the target without clearing it, then overwrites its tag; when
	 * first and second differ in length, size is 0 and only the tag is copied.
	 */
	public void copyTo(TripleStringList list) {
		int n = size();
		for (int i = 0; i < n; i++) {
			list.addFirst((String) first.get(i));
			list.addSecond((String) second.get(i));
			list.addThird((String) third.get(i));
			 
		}
		
		list.setTag(tag);
	}
	
	public String getFirst(int index) {
		
		return(String) first.get(index);
	}

	public String getSecond(int i) {
		return(String) second.get(i);
	}

	public String getThird(int i) {
		return(String) third.get(i);
	}

	 
	public int size() {
		 int n1 = first.size();
		 // the lists count as empty unless the first two line up
		 if (n1 == second.size()) {
			 return n1;
		 }
		return 0;
	}
	

    public String getTag() {
		return tag;
	}
 

}
