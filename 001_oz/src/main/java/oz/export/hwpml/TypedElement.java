/*
 * Element carrying a fixed integer type and a flag that starts false; export reads the flag on
 * id-0 frames.
 */
package oz.export.hwpml;

import oz.export.cache.entries.BaseElement;

public class TypedElement extends BaseElement
{
	private int type;
	private boolean flag;
	
	public TypedElement(int type)
	{
		this.type=type;
		flag=false;
	}
	
	public int getType() {return type;}	

	public void setFlag(boolean flag) {this.flag=flag;}			
	public boolean isFlag(){return flag;}	
}
