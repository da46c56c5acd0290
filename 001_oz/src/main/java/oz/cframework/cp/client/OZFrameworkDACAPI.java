/*
 * Runs one data action against the server: a RecordGroup transaction is sent in a single request,
 * and the server's result list is copied into the caller's list.
 */
package oz.cframework.cp.client;

import java.io.IOException;

import app.core.ObjectList;
import app.core.OZ;
import oz.cframework.cp.OZCPException;
import oz.cframework.cp.message.FrameworkRequestDAC;
import oz.cframework.cp.message.FrameworkResponseDAC;
import oz.cframework.records.RecordGroup;

public class OZFrameworkDACAPI extends OZAPIChannel {

	/**
	 * The order is connect, send, receive, copy, then release(). An IOException skips the rest, is
	 * logged and is rethrown as OZCPException. The results list is filled with copyFrom.
	 */
	public void doDataAction(boolean bIgnoreType, RecordGroup transaction, 
			ObjectList results, String _uid, boolean compress) {
		FrameworkResponseDAC resMsg = null;
		Object handle = null;
		
		try {
			connect();

			FrameworkRequestDAC msg = new FrameworkRequestDAC();
			setUserInMessage(msg);
			msg.setTransaction(transaction);
			msg.setCompress(compress);
			msg.bIgnoreType = bIgnoreType;

			msg.setAccessID(GetAccessID());
			broker.sendMessage(msg);

			resMsg = (FrameworkResponseDAC) broker.receiveMessage();
			results.copyFrom(resMsg.getResult());
			
			release();
		}
		catch ( IOException ex )
		{
			OZ.SEND_ERROR("Error occured during get Items " + ex);
			throw new OZCPException(ex);
		}
	}
}
