/*
 * Holds an item index string and an item id, and sets its class name in the constructor. Both read
 * and write are empty, so neither field, nor env or the type, is written to or read from the
 * stream.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestItemIndexCM extends OZCPRequestAbstract
		implements OZRepositoryConst {
	protected static final OZLog cat = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
					+ ".OZRepositoryRequestItemIndex");

	protected String itemIndex;

	protected int itemId = -1;
	
	public OZRepositoryRequestItemIndexCM() {
		this
				.setClassName("oz.framework.cp.message.repository.OZRepositoryRequestItemIndex");
	}

	public String getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(String itemIndex) {
		this.itemIndex = itemIndex;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * Consumes nothing, so whatever the sender wrote after the class name stays in the stream.
	 */
	@Override
	public void read(OZDataInputStream in) throws IOException {
	}

	@Override
	public void write(OZDataOutputStream out) throws IOException {
	}
}
