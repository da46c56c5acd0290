/*
 * Answers HTML-to-eForm conversion requests. The int type after the base fields chooses the body.
 * REQUEST_ASYNC_HTML2EFORM sends a token id, and CHECK_ASYNC_HTML2EFORM sends a boolean status.
 * The get, sync and timeout types send file content. On the sending side that content is streamed
 * from the file named by fileName through StreamUtils.writeZipItem. On the receiving side it is
 * rebuilt into contents through StreamUtils.readGzipItem.
 */
package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.util.StreamUtils;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

public class OZSCHDResponseHtml2eForm extends OZSCHDResponseAbstract implements 
IMessageConst
{

	private final static OZLog LOG = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDResponseHtml2eForm"); 
	
	private int type = 0;

	public OZSCHDResponseHtml2eForm()
	{
		super.setClassName("oz.scheduler.cp.message.OZSCHDResponseHtml2eForm");
	}

	/**
	 * @return type
	 */
	public int getType()
	{
		return (type);
	}

	public void setType(int type)
	{
		this.type = type;
	}
	
	/**
	 * Sent only for REQUEST_ASYNC_HTML2EFORM. It defaults to an empty string rather than null.
	 */
	private String tokenId = "";

    /**
     * @param token
     */
    public void setTokenID(String token)
    {
        this.tokenId = token;
    }
    
    public String getTokenID()
    {
        return tokenId;
    }

	/**
	 * Sent only for CHECK_ASYNC_HTML2EFORM.
	 */
	private boolean status = false;

    /**
     * @param status
     */
    public void setStatus(boolean status)
    {
        this.status = status;
    }
    
    public boolean getStatus()
    {
        return status;
    }

    /**
     * Path of the file that write streams out for the three content types. The sender must set it
     * before write.
     */
    private String fileName = "";

    /**
     * @param fileName
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * Filled only by read, for the content types, and it has no setter. It stays null when reading
     * the content fails.
     */
    private byte[] contents = null;

    public byte[] getContents()
    {
        return contents;
    }

	public void read(OZDataInputStream oiis, int version)
	    throws IOException
	{
		super.read(oiis, version);
		setType(oiis.readInt());
		// Declared outside the try so that the finally block can close it.
		InputStream is = null;

		switch (this.type)
		{
			case REQUEST_ASYNC_HTML2EFORM :
				tokenId = oiis.readString();
				break;
			case CHECK_ASYNC_HTML2EFORM :
				status = oiis.readBoolean();
				break;
			case GET_ASYNC_HTML2EFORM :
			case REQUEST_SYNC_HTML2EFORM :
			case GET_ASYNC_HTML2EFORM_TIMEOUT :
				// Any failure while reading the content is logged and printed, not thrown. read
				// then returns normally, and contents may be null.
				try {
					is = StreamUtils.readGzipItem(oiis);
					contents = StreamUtils.readAllBytes(is);
				} catch (Exception e) {
				    LOG.warn(is);
					e.printStackTrace();
				} finally {
					StreamCloser.close(is);
				}
				break;
		}
	}

	public void write(OZDataOutputStream oois)
	    throws IOException
	{
		super.write(oois);
		oois.writeInt(getType());

		switch (this.type)
		{
			case REQUEST_ASYNC_HTML2EFORM :
				oois.writeString(tokenId);
				break;
			case CHECK_ASYNC_HTML2EFORM :
				oois.writeBoolean(status);
				break;
			case GET_ASYNC_HTML2EFORM :
			case REQUEST_SYNC_HTML2EFORM :
			case GET_ASYNC_HTML2EFORM_TIMEOUT :
				// The named file is opened here, so a missing file makes FileInputStream throw
				// FileNotFoundException out of write.
				StreamUtils.writeZipItem(oois, new FileInputStream(fileName));
				break;
		}
	}
}
