/*
 * Groups one client data set with its field and child lists, tied to the ZSOSDMMaker given at
 * construction.
 */
package oz.application.script.scriptobj;

import app.core.ObjectList;
import oz.cframework.cp.client.OZDataSet;

/**
 * 	Data Set의 구조를 가진다.
 */
class DataSetNode {
	public OZDataSet dataSet;
	public ObjectList fields;
	public ObjectList children;
	final ZSOSDMMaker maker;
	
	DataSetNode(ZSOSDMMaker maker) {
		this.maker = maker;
	}
}
