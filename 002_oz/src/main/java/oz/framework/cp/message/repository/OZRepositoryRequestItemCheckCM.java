/*
 * Carries requests tied to a single item as a type code plus a few fields, and moves them across
 * the network. write puts the class name, then env, then the type, then the fields for that type.
 * read starts at env and fills the same fields back in, also building serviceParameter as a
 * label;value summary. Types 163 to 170 each have a fixed field order that read and write must
 * both keep. For type 164, the peer version in env decides whether the item bytes go through the
 * gzip or the plain StreamUtils call.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestItemCheckCM extends OZCPRequestAbstract
		implements OZRepositoryConst {
	protected static final OZLog cat = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
					+ ".OZRepositoryRequestItemCheck");

	/**
	 * Stays -1 until set; it is sent only for types 163, 164, 166 and 170.
	 */
	protected int userId = -1;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	protected int itemId = -1;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * Used only by types 165, 167 and 169, where it follows the item id.
	 */
	protected int itemVersion = -1;

	protected boolean keepCheckOut;

	protected InputStream itemInput;

	public int getItemVersion() {
		return itemVersion;
	}

	public void setItemVersion(int itemVersion) {
		this.itemVersion = itemVersion;
	}

	public boolean getKeepCheckOut() {
		return keepCheckOut;
	}

	public void setKeepCheckOut(boolean keepCheckOut) {
		this.keepCheckOut = keepCheckOut;
	}

	public InputStream getInputStream() {
		return itemInput;
	}

	public void setInputStream(InputStream itemInput) {
		this.itemInput = itemInput;
	}

	protected int itemSize = -1;

	public int getItemSize() {
		return itemSize;
	}

	public void setItemSize(int itemSize) {
		this.itemSize = itemSize;
	}

	// Checkout Folder cua message
	protected String checkoutFolder = "";

	/**
	 * The default is an empty string, so if this is never called, type 163 writes an empty folder
	 * rather than a null.
	 */
	public void setCheckoutFolder(String checkoutFolder) {
		this.checkoutFolder = checkoutFolder;
	}

	public String getCheckoutFolder() {
		return this.checkoutFolder;
	}

	public OZRepositoryRequestItemCheckCM() {
		this
				.setClassName("oz.framework.cp.message.repository.OZRepositoryRequestItemCheck");
	}

	/**
	 * Unlike write, this starts at env and not at the class name, so the stream must already be
	 * past that name when this is called.
	 */
	@Override
	public void read(OZDataInputStream in) throws IOException {
		try {
			env.read(in);
			setType(in.readInt());
			// An unknown type reads nothing after the type code and leaves serviceParameter
			// unchanged.
			switch (this.type) {

			case 163: {
				// Reads item id, user id and folder in the order write uses for 163. For 5, 7 and
				// "a" the summary becomes "item id;5,user id;7,check out folder;a".
				this.setItemId(in.readInt());
				this.setUserId(in.readInt());
				this.setCheckoutFolder(in.readString());

				// Message Parameters
				this.serviceParameter.append("item id;");
				this.serviceParameter.append(this.itemId);
				this.serviceParameter.append(",user id;");
				this.serviceParameter.append(this.userId);
				this.serviceParameter.append(",check out folder;");
				this.serviceParameter.append(this.checkoutFolder);
				break;
			}
			case 164: {
				// The keep flag comes before the ids here, unlike every other type, to match
				// write.
				this.setKeepCheckOut(in.readBoolean());
				this.setItemId(in.readInt());
				this.setUserId(in.readInt());
				// This must use the same 20060526 threshold as write. Otherwise one side reads the
				// item in a different layout from the one the other side wrote.
				if (env.getCPYourVersion() >= 20060526) {
					this.setInputStream(StreamUtils.readGzipItem(in));
				} else {
					this.setInputStream(StreamUtils.readItemBytes(in));
				}

				// Message Parameters
				this.serviceParameter.append("keep check out;");
				this.serviceParameter.append(this.keepCheckOut);
				this.serviceParameter.append(",item id;");
				this.serviceParameter.append(this.itemId);
				this.serviceParameter.append(",user id;");
				this.serviceParameter.append(this.userId);
				// Only a label is recorded for the item content, not its bytes.
				this.serviceParameter.append(",item file;byte::;");
				break;
			}
			case 165:
			case 167:
			case 169:
				this.setItemId(in.readInt());
				this.setItemVersion(in.readInt());

				// Message Parameters
				this.serviceParameter.append("item id;");
				this.serviceParameter.append(this.itemId);
				this.serviceParameter.append(",item version;");
				this.serviceParameter.append(this.itemVersion);
				break;

			case 166:
			case 170:
				this.setItemId(in.readInt());
				this.setUserId(in.readInt());
				
				// Message Parameters
				this.serviceParameter.append("item id;");
				this.serviceParameter.append(this.itemId);
				this.serviceParameter.append(",user id;");
				this.serviceParameter.append(this.userId);
				break;
			
			case 168:
				this.setItemId(in.readInt());
				
				// Message Parameters
				this.serviceParameter.append("item id;");
				this.serviceParameter.append(this.itemId);
				break;
			
			}
		} catch (IOException e) {
			cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	@Override
	public void write(OZDataOutputStream out) throws IOException {
		try {
			out.writeString(this.getClassName());
			env.write(out);
			out.writeInt(this.getType());
			// An unknown type writes only the class name, env and type.
			switch (this.type) {
			case 163:
				out.writeInt(this.getItemId());
				out.writeInt(this.getUserId());
				out.writeString(this.getCheckoutFolder());
				break;
			case 164:
				out.writeBoolean(this.getKeepCheckOut());
				out.writeInt(this.getItemId());
				out.writeInt(this.getUserId());
				if (env.getCPYourVersion() >= 20060526) {
					StreamUtils.writeZipItem(out, this.getInputStream());
				} else {
					StreamUtils.writeItem(out, this.getInputStream());
				}
				break;
			case 165:
			case 167:
			case 169:
				out.writeInt(this.getItemId());
				out.writeInt(this.getItemVersion());
				break;
			case 166:
			case 170:
				out.writeInt(this.getItemId());
				out.writeInt(this.getUserId());
				break;
			case 168:
				out.writeInt(this.getItemId());
				break;
			}
			// Flushes once per message, so a buffered stream sends the whole message together.
			out.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
