/*
 * Base object that keeps a CJOZAttributeList and an integer class ID. Subclasses override the
 * default Init and read. The accessors read the NAME, INCLUDE and HIDEDESIGNTIME attributes.
 */
package oz.cframework.cp.client;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.OZ;
import game.client.util.CJOZAttributeList;

public class OZJNIEnable {
	public CJOZAttributeList attr_list;
	protected int classId = 0;

	/**
	 * @return the classId
	 */
	public int getClassId() {
		return classId;
	}

	public void SetClassID(int _classId ) {
		classId = _classId;
	}

	/**
	 * These accessors all read attr_list directly, so it must be set, through setAttrList or by
	 * assignment, before they are used.
	 */
	public String getName() { return attr_list.get("NAME"); }
	public String getInclude() { return attr_list.get("INCLUDE");}
	public boolean Init() { return true; }
	public void read(CJDataInputStream st) throws IOException { }

	public String getAttr(String sKey) {  return attr_list.get(sKey); }
	public void setAttr(String sKey, String sValue) {  attr_list.put(sKey, sValue); }
	public CJOZAttributeList getAttrList() {  return attr_list; }
	public void setAttrList(CJOZAttributeList alist) { attr_list = alist; }
	public void update(CJOZAttributeList alist)  {  attr_list.update(alist); }
	
	/**
	 * True when the INCLUDE value has at least one character.
	 */
	public boolean isInclude() {
		return !(attr_list.get("INCLUDE").length() <= 0 );
	}

	/**
	 * The attribute is compared to "true" ignoring case.
	 */
	public boolean isHideDesignTime() {
		return OZ.compareIgnoreCase(attr_list.get("HIDEDESIGNTIME"), "true") == 0;
	}
}
