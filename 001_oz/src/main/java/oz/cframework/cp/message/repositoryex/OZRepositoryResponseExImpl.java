package oz.cframework.cp.message.repositoryex;

import oz.cframework.cp.message.OZCPResponseAbstract;

/**
 * Base class for the repository responses. It holds the CP type each subclass reads first and
 * switches on to choose its payload layout.
 */
public class OZRepositoryResponseExImpl extends OZCPResponseAbstract implements OZRepositoryExCPConst {

	protected int m_CPType;

	public OZRepositoryResponseExImpl() {
	}

	public void setCPType(int cpType) {
		m_CPType = cpType;
	}

	public int getCPType() {
		return m_CPType;
	}
}
