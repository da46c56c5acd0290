/*
 * Builds an archive request. write emits the inherited header, the type code, then only the fields
 * that code needs. Callers set the type with setCPType and fill the matching setters before
 * calling write.
 */
package oz.cframework.cp.message.repositoryex;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;

public class OZRepositoryRequestArchive extends OZRepositoryRequestExImpl {

	/**
	 * The "-1" default is written unchanged whenever a distribute or upload case runs without
	 * setcID having been called.
	 */
	protected String m_categoryID = "-1"; 
	protected boolean m_bIsRecursive = false;

	// UPLOADITEM
	protected CJDataInputStream m_pItemStream = null;

	// DISTRIBUTEITEM
	protected ObjectList m_itemFullPaths;   

	public OZRepositoryRequestArchive(){
		super.setClassName(OZ_RPEX_REQUEST_ARCHIVE);
	}

	@Override
	public void write( CJDataOutputStream out ) throws IOException {
		super.write( out );
		out.writeInt(getCPType());

		switch (getCPType()) {
		case ACCESS_TYPE_DISTIBUTE: {
			out.writeString(m_categoryID);
			out.writeBoolean(m_bIsRecursive);
			break;
		}
		// UPLOADITEM
		case ACCESS_TYPE_UPLOAD: {
			out.writeString(m_categoryID);
			// The whole item stream is read, compressed and sent with its compressed length, so
			// the stream is consumed by this call.
			writeStreamWithZip( out, m_pItemStream );
			break;
		}

		// DISTRIBUTEITEM
		case ACCESS_TYPE_DISTIBUTE_ITEM: {
			// m_itemFullPaths has no default, so setItemFullPaths must be called before this case
			// runs. An empty list writes a count of 0 and nothing more.
			int nSize = m_itemFullPaths.size();
			out.writeInt(nSize);
			for(int i=0; i<nSize; i++) {
				out.writeString((String)m_itemFullPaths.elementAt(i));
			}
			break;
		}
		case ACCESS_TYPE_DISTRIBUTE_GROUPUSER: {
			out.writeString(m_categoryID);
			out.writeBoolean(m_bIsRecursive);
			break;
		}
		default:
			break;
		}
	}

	public void setcID(String cID){
		m_categoryID = cID;
	}

	public void setRecursive(boolean bIsRecursive){
		m_bIsRecursive = bIsRecursive;
	}

	public void setItemStream(CJDataInputStream pItemStream){
		m_pItemStream = pItemStream;
	}

	public void setItemFullPaths(ObjectList pItemFullPaths){
		m_itemFullPaths = pItemFullPaths;
	}

}
