/*
 * Merges the group-category, group-item, user-category and user-item authority interfaces into
 * one. It adds queries that list categories, users and groups by authority, plus grant operations
 * for categories and items. The four inheritance constants are compile-time true values, so any
 * code that reads them has the value inlined and must be recompiled if one changes. Failures
 * surface as OZRepositoryException.
 */
package oz.framework.repositoryex.adapter;

import java.sql.Statement;

import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;

public interface RepositoryAuthQuery extends IOZRepositoryAuthGroupCategory, IOZRepositoryAuthGroupItem, IOZRepositoryAuthUserCategory, IOZRepositoryAuthUserItem {
	/** A user's rights include those of its group. */
	public static final boolean with_G = true;
	/** A group's rights include those of its parent groups. */
	public static final boolean with_GIPG = true;
	/** An item's rights include those of its category. */
	public static final boolean with_C = true;
	/** A category's rights include those of its parent categories. */
	public static final boolean with_CIPC = true;

	public abstract IOZCategoryInfoList getCategoryInfoList(Object session, String query, String userId, int type, boolean query2) throws OZRepositoryException;

	public abstract IOZUserInfoList getUserInfoList(Object session, String query, int type, boolean directAuth) throws OZRepositoryException;

	public abstract IOZGroupInfoList getGroupInfoList2(Object session, String categoryIdList, int categoryUserType, boolean recursively) throws OZRepositoryException;

	public abstract IOZUserInfoList getItemUserInfoList(Object session, String itemId, int categoryUserType, boolean recursively) throws OZRepositoryException;

	public abstract IOZGroupInfoList getItemGroupInfoList(Object session, String query, int categoryUserType, boolean recursively) throws OZRepositoryException;

	/**
	 * grantCategoryAuth and grantItemAuth share one shape: an id list, a groupType string, a
	 * noMember count, a resource id and a project flag.
	 */
	public abstract boolean grantCategoryAuth(Object session, String categoryIdList, String groupType, int noMember, String resourceId, boolean project) throws OZRepositoryException;

	public abstract boolean grantItemAuth(Object session, String categoryIdList, String groupType, int noMember, String resourceId, boolean project) throws OZRepositoryException;

	/**
	 * Unlike the other grant methods, this one takes a java.sql.Statement from the caller, so
	 * creating and closing that statement is left to the caller.
	 */
	public abstract boolean grantAuthWithStatement(Statement statement, Object session, String categoryId, String categoryUserType, int userAuth, String auth)
			throws OZRepositoryException;
}
