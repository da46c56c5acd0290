package oz.framework.repositoryex.adapter.impl;

import java.util.Vector;

import oz.framework.repositoryex.info.IOZHistoryInfo;
import oz.framework.repositoryex.info.IOZHistoryInfoList;

/**
 * Item versions in the order the adapter added them.
 */
public class OZHistoryInfoListImpl implements IOZHistoryInfoList {

	private Vector list = new Vector();

	public OZHistoryInfoListImpl() {
	}

	public void addHistoryInfo(IOZHistoryInfo info) {
		list.add(info);
	}

	public IOZHistoryInfo getHistoryInfo(int idx) {
		return (IOZHistoryInfo) list.elementAt(idx);
	}

	public int getSize() {
		return list.size();
	}

	public IOZHistoryInfo[] getHistoryInfos() {
		return (IOZHistoryInfo[]) list.toArray(new IOZHistoryInfo[list.size()]);
	}
}
