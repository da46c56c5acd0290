package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryMultiLoginUser;
import oz.framework.repositoryex.OZRepositoryException;

/**
 * Logins of a file repository: admin and guest may always log in; that can't be changed.
 */
public class RepositoryMultiLoginAdapter implements IOZRepositoryMultiLoginUser {
	private IOZRepository rep = null;
	public OZLog log = null;

	public RepositoryMultiLoginAdapter(IOZRepository rep, OZLog log) {
		this.rep = rep;
		this.log = log;
	}

	public int getAccessTypeMultiLoginUser() {
		return 0;
	}

	public IOZRepository getOZRepository() throws OZRepositoryException {
		return rep;
	}

	public void disableUserLogin(Object login) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public void enableUserLogin(Object login) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean isLoginEnabled(Object login) throws OZRepositoryException {
		return true;
	}

	public boolean isGroupAdmin(Object login, String targetLogin) throws OZRepositoryException {
		return OZLocalRepositoryAdapter.ADMIN_ID.equals(String.valueOf(login));
	}
}
