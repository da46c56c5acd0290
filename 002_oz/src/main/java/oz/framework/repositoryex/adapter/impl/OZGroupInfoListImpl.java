package oz.framework.repositoryex.adapter.impl;

import java.util.Vector;

import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;

/**
 * Groups in the order the adapter added them.
 */
public class OZGroupInfoListImpl implements IOZGroupInfoList {

	private Vector list = new Vector();

	public OZGroupInfoListImpl() {
	}

	public void addGroupInfo(IOZGroupInfo info) {
		list.add(info);
	}

	public IOZGroupInfo getGroupInfo(int idx) {
		return (IOZGroupInfo) list.elementAt(idx);
	}

	public int getSize() {
		return list.size();
	}

	public IOZGroupInfo[] getGroupInfos() {
		return (IOZGroupInfo[]) list.toArray(new IOZGroupInfo[list.size()]);
	}
}
