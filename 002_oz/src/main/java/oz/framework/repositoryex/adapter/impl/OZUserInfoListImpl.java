package oz.framework.repositoryex.adapter.impl;

import java.util.Vector;

import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;

/**
 * Users in the order the adapter added them.
 */
public class OZUserInfoListImpl implements IOZUserInfoList {

	private Vector list = new Vector();

	public OZUserInfoListImpl() {
	}

	public void addUserInfo(IOZUserInfo info) {
		list.add(info);
	}

	public IOZUserInfo getUserInfo(int idx) {
		return (IOZUserInfo) list.elementAt(idx);
	}

	public int getSize() {
		return list.size();
	}

	public IOZUserInfo[] getUserInfos() {
		return (IOZUserInfo[]) list.toArray(new IOZUserInfo[list.size()]);
	}
}
