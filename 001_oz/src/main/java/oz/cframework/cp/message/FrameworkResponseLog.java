/*
 * Response message whose constructor sets its class name and whose read and write leave the stream
 * untouched.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

public class FrameworkResponseLog extends OZCPResponseAbstract {

	public FrameworkResponseLog() {
		this.setClassName("oz.framework.cp.message.FrameworkResponseLog");
	}

	public void read(CJDataInputStream pin) {
	}

	public void write(CJDataOutputStream pin) {
	}
}
