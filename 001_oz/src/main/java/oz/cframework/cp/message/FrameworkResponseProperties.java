/*
 * Response message that may carry a server key. read consumes the header and a type int, and takes
 * the key string only when that type is 1554. write sends nothing.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

public class FrameworkResponseProperties extends OZCPResponseAbstract {
	private String m_strKey;
	
	public FrameworkResponseProperties() {
		this.setClassName("oz.framework.cp.message.FrameworkResponseProperties");
	}
	
	public void setServerKey(final String strKey) {
		m_strKey = strKey;
	}
	
	public String getServerKey() {
		return m_strKey;
	}

	public void read(CJDataInputStream pin) throws IOException {

		super.read(pin);
		
		// The type is read and switched on but not stored; any type other than 1554 leaves
		// m_strKey unchanged.
		switch (pin.readInt()) {
		case 1554 : 
			m_strKey = pin.readString();
			break;
		default :
			break;
		}
	}
	
	public void write(CJDataOutputStream pout) {}
}
