package oz.cframework.cp.client;

import app.core.ObjectList;
import game.client.util.CJOZAttributeList;

/**
 * What an .odi data module holds: its parameter set, its include set, its stores, and its own
 * attributes (attr_list, also seen through ozDataModule).
 */
public class OZDataInfoBase extends OZJNIEnable {
	protected OZDataSet paramSource = new OZDataSet();
	protected OZDataSet includeSet = new OZDataSet();
	protected OZField ozDataModule = new OZField();
	private ObjectList stores = new ObjectList(OZDataStore.class);

	public OZDataInfoBase() {
		attr_list = new CJOZAttributeList();
		ozDataModule.setAttrList(attr_list);
	}

	public void add(OZDataStore store) {
		stores.add(store);
	}

	public ObjectList getDataStoreList() {
		return stores;
	}

	public OZDataSet getParamterSource() {
		return paramSource;
	}

	public OZDataSet getIncludeSet() {
		return includeSet;
	}

	/** the first store of that name, null when none */
	public OZDataStore getDataStore(String name) {
		for (int i = 0; i < stores.size(); i++) {
			OZDataStore store = (OZDataStore) stores.get(i);
			if (name != null && name.equals(store.getName()))
				return store;
		}
		return null;
	}

	/** the first set of that name in the named store, null when either is missing */
	public OZDataSet getDataSet(String storeName, String setName) {
		OZDataStore store = getDataStore(storeName);
		if (store == null)
			return null;
		ObjectList sets = store.getDataSetList();
		for (int i = 0; i < sets.size(); i++) {
			OZDataSet set = (OZDataSet) sets.get(i);
			if (setName != null && setName.equals(set.getName()))
				return set;
		}
		return null;
	}
}
