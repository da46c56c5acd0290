/*
 * Holds a named schema for generated data, made of field names and integer type codes, along with
 * the data sets filled under it and the name of the master data set it belongs to. Data sets
 * created here take this list as their owner and read its field count to split their flat values
 * into rows.
 */
package oz.application.script.scriptobj;

import app.core.Disposable;
import app.core.IntList;
import app.core.ObjectList;

import ozc.org.mozilla.javascript.Scriptable;

public class ZSOSDMMakerDetailList implements Disposable {
	private OZSDMScript engine;
	public String name;
	private String masterSetName = ""; 
	public ObjectList fieldNames = new ObjectList(String.class);
	private IntList fieldTypes = new IntList();
	private ObjectList setList = new ObjectList(ZSOSDMMakerDataSet.class);

	public ZSOSDMMakerDetailList(OZSDMScript obj, String name) {
		this.engine = obj;
		setName(name);
	}

	public void setMasterSetName(String name) {
		this.masterSetName = name;
	}

	/**
	 * Clears outList and copies the field names into it, leaving this list's own names untouched.
	 */
	public void getFieldName(ObjectList outList) {
		outList.clear();
		outList.appendAll(fieldNames);
    }
	
	public void getFieldType(IntList outList) {
		outList.clear();
		outList.append(fieldTypes);
    }
	
	public void setFieldName(ObjectList list) {
		fieldNames.clear();
		fieldNames.appendAll(list);
    }
	
	public void setFieldType(IntList list) {
		fieldTypes.clear();
		fieldTypes.append(list);
    }
	
    public String getName() {
		return name;
	}
    
	public String getMasterName() {
		return masterSetName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return setList.size();
	}

	public ZSOSDMMakerDataSet addDataSet() {
		ZSOSDMMakerDataSet pETS = new ZSOSDMMakerDataSet(engine, this);
	    setList.add(pETS);
	    return pETS;
	}
	
	/**
	 * Unlike addDataSet, which builds a plain Java object, this creates the data set through the
	 * engine's script context and scope so that scripts can use it; both add it to setList.
	 */
	public Scriptable addJSDataSet() {
		ZSOSDMMakerDataSet pETS = (ZSOSDMMakerDataSet)engine.m_context.newObject(engine.m_scope,
				"ZSOSDMMakerDataSet", new Object[] {engine, this});
	    setList.add(pETS);
	    return pETS;
	}
	
	/**
	 * Empties the data sets, fields and types and resets the name to an empty string; dispose
	 * calls this.
	 */
	public void clean() {
		int count = setList.size() - 1;
		for(int j = count; j >= 0; j--) {
			setList.replace(j, null);
		}
		setList.clear();
		fieldNames.clear();
		fieldTypes.clear();
		
		setName("");
	}

	/**
	 * Returns null for an index outside 0 to getCount() minus 1.
	 */
	public ZSOSDMMakerDataSet getDataSet(int index) {
		if (index < 0 || index > (setList.size() - 1)) {
			return null;
		}
		return (ZSOSDMMakerDataSet) setList.get(index);
	}
	
	public void dispose() {
		clean();
	}
}
