package oz.framework.repositoryex.adapter.impl;

import java.util.Vector;

import oz.framework.repositoryex.info.IOZUserHistoryInfo;
import oz.framework.repositoryex.info.IOZUserHistoryInfoList;

/**
 * A user's task history in the order the adapter added it.
 */
public class OZUserHistoryInfoListImpl implements IOZUserHistoryInfoList {

	private Vector list = new Vector();

	public OZUserHistoryInfoListImpl() {
	}

	public void addUserHistoryInf(IOZUserHistoryInfo info) {
		list.add(info);
	}

	public IOZUserHistoryInfo getUserHistoryInfo(int idx) {
		return (IOZUserHistoryInfo) list.elementAt(idx);
	}

	public int getSize() {
		return list.size();
	}

	public IOZUserHistoryInfo[] getUserHistoryInfos() {
		return (IOZUserHistoryInfo[]) list.toArray(new IOZUserHistoryInfo[list.size()]);
	}
}
