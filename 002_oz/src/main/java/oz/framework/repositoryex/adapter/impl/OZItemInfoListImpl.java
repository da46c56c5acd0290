package oz.framework.repositoryex.adapter.impl;

import java.util.Vector;

import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZItemInfoList;

/**
 * Items in the order the adapter added them.
 */
public class OZItemInfoListImpl implements IOZItemInfoList {

	private Vector list = new Vector();

	public OZItemInfoListImpl() {
	}

	/**
	 * A copy of the given list.
	 */
	public OZItemInfoListImpl(IOZItemInfoList infos) {
		for (int i = 0; i < infos.getSize(); i++)
			list.add(infos.getItemInfo(i));
	}

	public void addItemInfo(IOZItemInfo info) {
		list.add(info);
	}

	public IOZItemInfo getItemInfo(int idx) {
		return (IOZItemInfo) list.elementAt(idx);
	}

	public int getSize() {
		return list.size();
	}

	public IOZItemInfo[] getItemInfos() {
		return (IOZItemInfo[]) list.toArray(new IOZItemInfo[list.size()]);
	}
}
