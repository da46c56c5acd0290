package oz.cframework.cp.client;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.ObjectList;
import game.client.util.CJOZAttributeList;

/**
 * A data store of a data module: a class ID and attribute list (NAME ...), its data sets and its
 * actions. OZDataInfo reads the sets and actions itself after read.
 */
public class OZDataStore extends OZJNIEnable {
	private ObjectList sets = new ObjectList(OZDataSet.class);
	private ObjectList actions = new ObjectList(OZAction.class);

	public OZDataStore() {
		attr_list = new CJOZAttributeList();
	}

	@Override
	public void read(CJDataInputStream in_stream) throws IOException {
		classId = in_stream.readInt();
		attr_list.read(in_stream);
	}

	public void addSet(OZDataSet set) {
		sets.add(set);
	}

	public ObjectList getDataSetList() {
		return sets;
	}

	public void addAction(OZAction action) {
		actions.add(action);
	}

	public ObjectList getActionList() {
		return actions;
	}
}
