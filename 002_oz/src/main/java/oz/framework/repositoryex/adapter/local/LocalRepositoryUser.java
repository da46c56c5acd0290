/*
 * Serves user operations for a local repository that knows only two accounts, an admin and a
 * guest, whose IDs and encrypted admin password are static fields of OZLocalRepositoryAdapter.
 * Working methods compare the userID against GUEST_ID and ADMIN_ID, and most other operations
 * throw E_10611001. Password checks encrypt the given password with the adapter's crypto and
 * compare it with ADMIN_PW. Renames and password changes persist through savePassword and also
 * update those shared statics. The shorter overloads delegate to the fuller ones, so the
 * four-argument modifyUserPwd runs the six-argument form with rule "" and admin true.
 */
package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import oz.framework.cp.message.repository.OZCompatiblizer;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryUser;
import oz.framework.repositoryex.adapter.impl.OZUserInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.info.IOZUserHistoryInfoList;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;

public class LocalRepositoryUser implements OZRepositoryUser {

	/**
	 * In the shown code, rep is read only by getUserInfo, which casts it to
	 * OZLocalRepositoryAdapter.
	 */
	private IOZRepository rep = null;
	public OZLog log = null;

	public LocalRepositoryUser(IOZRepository rep, OZLog log) {
		this.rep = rep;
		this.log = log;
	}

	public IOZRepository getOZRepository() {
		return rep;
	}
	public int getAccessTypeUser() {
		return 4070;
	}

	public String createUser(Object  uc, String userID, String userName, String desp) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");	
	}
	public String createUser(Object  uc, String userID, String userName, String desp, String type) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");	
	}
	public String modifyUserName(Object  uc , String userID, String newUserName) throws OZRepositoryException {
		if (OZLocalRepositoryAdapter.GUEST_ID.equals(userID)){
			throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");  //$NON-NLS-1$
		}
		 // Only the admin can be renamed. ADMIN_ID is reassigned before savePassword, so the
		 // stored pair is written under the new ID with the unchanged password, and
		 // OZCompatiblizer receives both the old and the new ID.
		 if (OZLocalRepositoryAdapter.ADMIN_ID.equals(userID)){
			OZLocalRepositoryAdapter.ADMIN_ID = newUserName;
			OZLocalRepositoryAdapter.savePassword(OZLocalRepositoryAdapter.ADMIN_ID, OZLocalRepositoryAdapter.ADMIN_PW);
			OZCompatiblizer.updateUserID(userID, newUserName);
			return OZLocalRepositoryAdapter.ADMIN_ID;
		}
		else {
			throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");  //$NON-NLS-1$
		}
	}
	
	public boolean modifyUserPwd(Object  uc , String userID, String oldPassword, String newPassword, String rule, boolean admin ) throws OZRepositoryException {
		if (OZLocalRepositoryAdapter.GUEST_ID.equals(userID)) {
			return true;
		}else if ( !(checkUserPwd(uc, userID, oldPassword) && isCheckAdmin(uc, userID)) && admin ) {
			throw new OZRepositoryException("Password modification is not allowed except administrator. ");
		}
		String int_pwd = OZLocalRepositoryAdapter.crypto.encrypt(newPassword);
		// The encrypted new password is always stored under ADMIN_ID, since the admin is the only
		// account with a stored password.
		boolean is = OZLocalRepositoryAdapter.savePassword(OZLocalRepositoryAdapter.ADMIN_ID, int_pwd);
		// ADMIN_PW changes only after a successful save, so a false result leaves the old password
		// valid in memory and in storage.
		if(is) {
			OZLocalRepositoryAdapter.ADMIN_PW = int_pwd;
		}
			
		return is;
	}
	
	public boolean modifyUserDesc(Object  uc , String userID, String desp) throws OZRepositoryException {
		return modifyUserDesc(uc, userID, desp, true);
	}

	public boolean modifyUserDesc(Object  uc , String userID, String desp, boolean insert_history) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");			
	}

	public boolean deleteUser(Object uc, String userID) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");
	}

	public IOZUserInfo getUserInfo(Object uc, String userID) throws OZRepositoryException {
		// Only the admin gets a password, taken from the adapter in encrypted form. Guests and
		// other IDs get "". The cast fails with ClassCastException if rep is another
		// implementation.
		String pwd = "";
		if (OZLocalRepositoryAdapter.ADMIN_ID.equals(userID))
			pwd = ((OZLocalRepositoryAdapter)rep).encryptdPassword();
		OZUserInfoImpl info = new OZUserInfoImpl();
		
		// Every account gets the same placeholder values: root group "/", an empty description,
		// zero timestamps, a userName equal to its userID, and a fixed session string.
		info.setGroupID("/");
		info.setGroupName("/");
		info.setDesc("");
		info.setLastLoginTime(0l);
		info.setUpdateUserTime(0l);
		info.setUserID(userID);
		info.setPassword(pwd);
		info.setUserName(userID);
		info.setSessionID("-1905");
		return info;
	}


	/**
	 * The guest passes with any password. The admin passes only when the encrypted input equals
	 * ADMIN_PW. Any other ID throws instead of returning false.
	 */
	public boolean checkUserPwd(Object uc, String userID, String password) throws OZRepositoryException {
		if (OZLocalRepositoryAdapter.GUEST_ID.equals(userID))
			return true;
		else
			if (OZLocalRepositoryAdapter.ADMIN_ID.equals(userID)){
				String pwd = OZLocalRepositoryAdapter.crypto.encrypt(password);
				if (!OZLocalRepositoryAdapter.ADMIN_PW.equals(pwd)){
					return false;
				}
				else
					return true;
			}
			else
				throw new OZRepositoryException(OZRepositoryException.E_10605012,"Fail to check password. User does not exist :" + userID );
	}

	public IOZUserInfoList getUserInfoList(Object uc) throws OZRepositoryException {
		OZUserInfoListImpl infoList = new OZUserInfoListImpl();
		// The list always holds exactly two entries, admin first and then guest, built through
		// getUserInfo so it matches single lookups.
		infoList.addUserInfo(getUserInfo(uc, OZLocalRepositoryAdapter.ADMIN_ID));
		infoList.addUserInfo(getUserInfo(uc, OZLocalRepositoryAdapter.GUEST_ID));
		return infoList;
	}

	public boolean isCheckAdmin(Object  uc , String userID)  throws OZRepositoryException
	{
		// Unknown IDs return false here rather than throwing, unlike checkUserPwd.
		if (OZLocalRepositoryAdapter.GUEST_ID.equals(userID))
			return false;
		else
			if (OZLocalRepositoryAdapter.ADMIN_ID.equals(userID)){
				return true;
			}
			else
				return false;
		
	}
	
	public IOZUserInfoList getUserInfoListInGroup(Object  uc,String groupID, boolean includeAnotherGroup) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");
	}



	public boolean addAdmin(Object uc, String userID, String groupID)
			throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");
	}

	public boolean removeAdmin(Object uc, String userID, String groupID)
			throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");
	}

	public boolean modifyAllowip(Object uc, String loginID, String formGroupID, String allowip)
		throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");
	}

	public IOZUserHistoryInfoList getUserHistory(Object uc, String userID,
			String startDate, String endDate , String order , String ascdesc) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");
	}

	public IOZUserHistoryInfoList getUserHistory(Object uc, String userID, 
			String type, String startDate, String endDate , String order , String ascdesc,String transtype)
			throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");
	}

	/**
	 * Login history is not recorded, so calls succeed silently.
	 */
	public void addUserLoginHistory(Object uc, String userID)
			throws OZRepositoryException {
		
	}

	public boolean isExternalLogin() throws OZRepositoryException {
		return false;
	}

	public IOZUserInfoList getAdminList(Object uc) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");
	}

	/**
	 * The password argument is ignored, and the rename follows the same admin-only rules.
	 */
	public String modifyUserName(Object  uc , String userID, String newUserName, String password) throws OZRepositoryException {
		return modifyUserName(uc, userID, newUserName);
	}

	public boolean hasTheUser(Object  uc , String userID) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001,"Not supported.");	
	}

	/**
	 * Always reports one admin, which matches isCheckAdmin accepting only ADMIN_ID.
	 */
	public int getAdminCount(Object  uc) throws OZRepositoryException {
		return 1;
	}

	/**
	 * groupID is ignored, and the call ends in the unsupported exception.
	 */
	public boolean deleteUser(Object uc, String userID, String groupID) throws OZRepositoryException {
		return deleteUser(uc,userID);
	}

	public boolean modifyUserPwd(Object  uc , String userID, String oldPassword, String newPassword ) throws OZRepositoryException{
		return modifyUserPwd(uc,userID,oldPassword,newPassword,"");
	}

	/**
	 * Passing admin as true makes the old-password and admin checks mandatory for these callers.
	 */
	public boolean modifyUserPwd(Object  uc , String userID, String oldPassword, String newPassword, String rule ) throws OZRepositoryException{
		return modifyUserPwd(uc,userID,oldPassword,newPassword,rule,true);
	}
}
