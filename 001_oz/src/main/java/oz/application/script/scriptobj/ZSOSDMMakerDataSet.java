/*
 * Stores the rows of one data set, whose columns come from the owning detail list, together with
 * the child detail lists added under it. Scripts call AddDetailSet to get a child data set and
 * AddRow to append a row; rows are kept flat in setData, so getRowCount and getData depend on the
 * owner's field count. Child lists record this set's name, taken from the owning list, as their
 * master name.
 */
package oz.application.script.scriptobj;

import app.core.OZ;
import app.core.Disposable;
import app.core.IntList;
import app.core.ObjectList;
import oz.client.shape.cmd.OZCmdBase;

import ozc.org.mozilla.javascript.NativeArray;
import ozc.org.mozilla.javascript.Scriptable;
import ozc.org.mozilla.javascript.UniqueTag;

public class ZSOSDMMakerDataSet extends OZCmdBase implements Disposable {
    private OZSDMScript engine;
    /**
     * Owning detail list; its fieldNames fix the width of each row and its name serves as this
     * set's name.
     */
    private ZSOSDMMakerDetailList m_pSetList;
    /**
     * Row values flattened one row after another, so row r, column c sits at r * getColumnCount()
     * + c.
     */
    private ObjectList setData = new ObjectList(String.class);
    /**
     * Child detail lists created under this set, each recording this set's name as its master.
     */
    private ObjectList detailList = new ObjectList(ZSOSDMMakerDetailList.class);

	public ZSOSDMMakerDataSet () {
		
	}
	
	/**
	 * addDataSet in ZSOSDMMakerDetailList passes the script engine and itself here; the casts
	 * require exactly these types.
	 */
	public ZSOSDMMakerDataSet(Object obj, Object setList) {
		engine = (OZSDMScript) obj;
		m_pSetList = (ZSOSDMMakerDetailList) setList;
	}
	
	public void addData(ObjectList list) {
		setData.appendAll(list);
	}

	public ZSOSDMMakerDetailList addDetailList(String name) {
		ZSOSDMMakerDetailList list = new ZSOSDMMakerDetailList(engine, name);
	    detailList.add(list);
	    return list;
	}
	
	public ZSOSDMMakerDetailList getDetailList(int index) {
		return (ZSOSDMMakerDetailList) detailList.get(index);
	}
		
	/**
	 * Nulls each detail list slot from the end before clearing the list, then drops all row
	 * values.
	 */
	public void clean() {
		int count = detailList.size() - 1;
		for(int j = count; j >= 0; j--) {
			detailList.set(j, null);
		}
		detailList.clear();
		setData.clear();
	}
	
	/**
	 * Integer division of the stored values by the field count, so 7 values over 3 fields give 2
	 * rows; 0 when there is no owning list or no fields.
	 */
	public int getRowCount() {
		if(m_pSetList == null || m_pSetList.fieldNames.size() == 0) return 0;
		
		return setData.size() / m_pSetList.fieldNames.size();
	}
	
	public int getColumnCount() {
		if(m_pSetList == null || m_pSetList.fieldNames.size() == 0) return 0; 
		return m_pSetList.fieldNames.size();
	}
	
	public String getData(int index) {
		return (String) setData.get(index);
	}
		
	public String getName() {
		return m_pSetList.name;
	}
	
	public int getDetailCount() {
		return detailList.size();
	}
	
	/**
	 * Returns the first list whose name matches exactly (case-sensitive), or null.
	 */
	public ZSOSDMMakerDetailList findDetailList(String name) {
		ZSOSDMMakerDetailList list = null;
		for (int i = 0, count = detailList.size(); i < count; i++) {
			list = (ZSOSDMMakerDetailList) detailList.get(i);  
			if(name.compareTo(list.getName()) == 0) {
				return list;
			}
		}
		return null;
	}
    
    /**
     * Type names become SQL type codes through OZ.sqlTypeCode; both overloads always create a new
     * detail list, even for an existing name, and set this set's name as its master.
     */
    public ZSOSDMMakerDetailList addDataSetList(String name, ObjectList fields, ObjectList types) {
    	ZSOSDMMakerDetailList pETSList = addDetailList(name);
	    pETSList.setFieldName(fields);
	    IntList temp = new IntList();
	    for(int i = 0, count = types.size(); i < count; i++) {
	    	temp.add(OZ.sqlTypeCode((String) types.get(i)));
	    }
	    pETSList.setFieldType(temp);
	    pETSList.setMasterSetName(getName());
	    return pETSList;
    }
    
    public ZSOSDMMakerDetailList addDataSetList(String name, ObjectList fields, IntList types) {
    	ZSOSDMMakerDetailList pETSList = addDetailList(name);
	    pETSList.setFieldName(fields);
	    pETSList.setFieldType(types);
	    pETSList.setMasterSetName(getName());
	    return pETSList;
    }
    
    /**
     * Reuses an existing detail list of that name, ignoring the given fields and types, or creates
     * one from the two arrays; either way a new script data set is added to it and returned.
     * Returns null when fields is not an array.
     */
    public Scriptable jsFunction_AddDetailSet(String name , Object fields, Object types) {
    	if (OZ.isNativeArray(fields)) {
    		 NativeArray fieds_Array = (NativeArray) fields; 
    		 NativeArray types_Array = (NativeArray) types;
    		 ZSOSDMMakerDetailList pETSList = findDetailList(name);
			 if(pETSList == null) {
				 ObjectList fieldList = new ObjectList(String.class);
				 for(int i=0; i < fieds_Array.getLength(); i++) {					 					  
				     fieldList.add((String)fieds_Array.get(i, fieds_Array));
				 }
				 ObjectList typeList = new ObjectList(String.class);
				 for(int i=0; i < types_Array.getLength(); i++) {
					 typeList.add((String)types_Array.get(i, fieds_Array));
				 }
				 pETSList = addDataSetList(name, fieldList, typeList);
			 }
			 return pETSList.addJSDataSet();
		}
		return null;
	}
    
    /**
     * Turns each array element into text, with missing or null entries as empty strings, and
     * appends the row only when its length equals the field count; other rows are dropped
     * silently, which keeps the flat layout aligned.
     */
    public void jsFunction_AddRow(Object fieldVal) {
		if (OZ.isNativeArray(fieldVal)) {
	        NativeArray rowVal = (NativeArray) fieldVal;
			 ObjectList list = new ObjectList(String.class);
			 for(int i=0; i < rowVal.getLength(); i++) {
	    	     Object value = (Object)rowVal.get(i, rowVal);
	    	     if(value == UniqueTag.NOT_FOUND || value == UniqueTag.NULL_VALUE)
	    	    	 list.add("");
	    	     else {
	    	    	 list.add(value.toString());
	    	     }	    	     
	         }
	         if(list != null) {
		    	 if (m_pSetList.fieldNames.count() == list.count()) {
		    		 addData(list);
		    	 }
		    	 list = null;
		     }
		}
	}
    
	public ZSOSDMMakerDetailList getDataSetList() {
		return m_pSetList;
	}

	public void dispose() {
		clean();	
	}
}
