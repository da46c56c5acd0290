package oz.framework.repositoryex.adapter.impl;

import java.util.Vector;

import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;

/**
 * Categories in the order the adapter added them.
 */
public class OZCategoryInfoListImpl implements IOZCategoryInfoList {

	private Vector list = new Vector();

	public OZCategoryInfoListImpl() {
	}

	public void addCategoryInfo(IOZCategoryInfo info) {
		list.add(info);
	}

	public IOZCategoryInfo getCategoryInfo(int idx) {
		return (IOZCategoryInfo) list.elementAt(idx);
	}

	public int getSize() {
		return list.size();
	}

	public IOZCategoryInfo[] getCategoryInfos() {
		return (IOZCategoryInfo[]) list.toArray(new IOZCategoryInfo[list.size()]);
	}
}
