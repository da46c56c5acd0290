package oz.framework.cp.client;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestCategory;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestItem;
import oz.framework.cp.message.repositoryex.OZRepositoryResponseCategory;
import oz.framework.cp.message.repositoryex.OZRepositoryResponseItem;

/**
 * Client of the repository (REPOSITORY EXTENSION level) of a report server: items and categories
 * by path, created, checked out and checked in with the repositoryex requests. Items are named by
 * their full path ("/category/item"), categories by theirs ("/a/b"). The arrays a call takes are
 * parallel; the error codes and messages the server gives for each entry are copied into the
 * errorCodes and errorMessages arrays the caller passes.
 */
public class OZFrameworkRepositoryExAPI extends OZAPIChannel
{
	public OZFrameworkRepositoryExAPI(String svrURL, String user_name, String passwd, boolean isUSL) throws OZCPException
	{
		super(svrURL, user_name, passwd, true, isUSL, null);
	}

	public OZFrameworkRepositoryExAPI(String svrAddress, int svrPort, String user_name, String passwd, boolean isUSL) throws OZCPException
	{
		super(svrAddress, svrPort, user_name, passwd, true, isUSL, null);
	}

	/**
	 * Whether the category with the given path exists.
	 */
	public boolean hasTheCategory(String categoryPath) throws OZCPException
	{
		OZRepositoryRequestCategory req = new OZRepositoryRequestCategory();
		req.setType(OZRepositoryRequestCategory.ACCESS_HAS_THE_CATEGORY);
		req.setcID(categoryPath);
		return ((OZRepositoryResponseCategory) request(req)).isExists();
	}

	/**
	 * Creates categories: each name under the parent category at the same index. Returns the
	 * IDs (paths) of the created categories.
	 */
	public String[] createCategory(String[] categoryNames, String[] parentCategoryIDs, String comment,
			int[] errorCodes, String[] errorMessages) throws OZCPException
	{
		OZRepositoryRequestCategory req = new OZRepositoryRequestCategory();
		req.setType(OZRepositoryRequestCategory.ACCESS_CREATE_CATEGORY);
		req.setcNames(categoryNames);
		req.setpcIDs(parentCategoryIDs);
		req.setcComment(comment);
		OZRepositoryResponseCategory res = (OZRepositoryResponseCategory) request(req);
		copyErrors(res.getErrorCode(), res.getErrorMsg(), errorCodes, errorMessages);
		return res.getcIDs();
	}

	/**
	 * Whether the item with the given path exists.
	 */
	public boolean hasTheItem(String itemID) throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setType(32);
		req.setiID(itemID);
		return ((OZRepositoryResponseItem) request(req)).isExists();
	}

	/**
	 * Creates items: each name with its description in the category at the same index, its
	 * content read from the stream (sent gzip-compressed where compress is set). Returns the new
	 * item IDs.
	 */
	public String[] createItem(String[] itemNames, String[] itemDescs, String[] categoryIDs, boolean[] compress,
			InputStream[] itemStreams, String comment, int[] errorCodes, String[] errorMessages) throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setType(1);
		req.setiNames(itemNames);
		req.setiDescs(itemDescs);
		req.setcIDs(categoryIDs);
		req.setCompress(compress);
		req.setItemStreams(itemStreams);
		req.setiComment(comment);
		OZRepositoryResponseItem res = (OZRepositoryResponseItem) request(req);
		copyErrors(res.getErrorCode(), res.getErrorMsg(), errorCodes, errorMessages);
		return res.getItemIDs();
	}

	/**
	 * For each item, whether this user is the one who has it checked out.
	 */
	public boolean[] isCheckOutUser(String[] itemIDs) throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setType(4096);
		req.setiIDs(itemIDs);
		return ((OZRepositoryResponseItem) request(req)).isSuccessables();
	}

	/**
	 * Checks items out to this user. With checkOnly the server only marks them checked out and
	 * answers per item whether that succeeded; otherwise it also sends their contents, and an item
	 * counts as checked out when no error came for it.
	 */
	public boolean[] checkOutItem(String[] itemIDs, String[] localCheckOutFolders, long[] localFileTimes,
			boolean[] compress, String[] checkOutComments, int[] errorCodes, String[] errorMessages,
			boolean checkOnly) throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setType(checkOnly ? 131584 : 512);
		req.setiIDs(itemIDs);
		req.setLocalChekcOutFolders(localCheckOutFolders);
		req.setLocalFiletimes(localFileTimes);
		req.setCompress(compress);
		req.setCheckOutCmts(checkOutComments);
		OZRepositoryResponseItem res = (OZRepositoryResponseItem) request(req);
		copyErrors(res.getErrorCode(), res.getErrorMsg(), errorCodes, errorMessages);
		if (checkOnly)
			return res.isSuccessables();

		String[] msgs = res.getErrorMsg();
		boolean[] ret = new boolean[itemIDs.length];
		for (int i = 0; i < ret.length; i++)
			ret[i] = msgs == null || msgs[i] == null || msgs[i].length() == 0;
		return ret;
	}

	/**
	 * Checks in new contents of checked-out items, each with a new description.
	 */
	public boolean[] checkInItem(String[] itemIDs, boolean[] compress, InputStream[] itemStreams, String[] itemDescs,
			String comment, boolean[] keepCheckOut, int[] errorCodes, String[] errorMessages) throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setType(132096);
		req.setiIDs(itemIDs);
		req.setCompress(compress);
		req.setItemStreams(itemStreams);
		req.setiDescs(itemDescs);
		req.setiComment(comment);
		req.setKeepCheckOut(keepCheckOut);
		OZRepositoryResponseItem res = (OZRepositoryResponseItem) request(req);
		copyErrors(res.getErrorCode(), res.getErrorMsg(), errorCodes, errorMessages);
		return res.isSuccessables();
	}

	/**
	 * Checks in new contents of checked-out items; keepCheckOut keeps an item checked out after.
	 */
	public boolean[] checkInItem(String[] itemIDs, boolean[] compress, InputStream[] itemStreams,
			String comment, boolean[] keepCheckOut, int[] errorCodes, String[] errorMessages) throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setType(1024);
		req.setiIDs(itemIDs);
		req.setCompress(compress);
		req.setItemStreams(itemStreams);
		req.setiComment(comment);
		req.setKeepCheckOut(keepCheckOut);
		OZRepositoryResponseItem res = (OZRepositoryResponseItem) request(req);
		copyErrors(res.getErrorCode(), res.getErrorMsg(), errorCodes, errorMessages);
		return res.isSuccessables();
	}


	private static void copyErrors(int[] codes, String[] msgs, int[] errorCodes, String[] errorMessages)
	{
		if (codes != null && errorCodes != null)
			System.arraycopy(codes, 0, errorCodes, 0, Math.min(codes.length, errorCodes.length));
		if (msgs != null && errorMessages != null)
			System.arraycopy(msgs, 0, errorMessages, 0, Math.min(msgs.length, errorMessages.length));
	}
}
