package oz.framework.cp.message;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import oz.dm.Parameter;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/** The parameter response as the server writes it and a Java API client (OZAPIChannel) reads it back. */
class FrameworkResponseParameterTest {

	static String readBack(int type) throws Exception {
		Parameter p = new Parameter("", "");
		p.fxItemName = "sales";
		p.frameworkURL = "http://127.0.0.1/fx";
		p.paramcharSet = "UTF-8";
		FrameworkResponseParameter sent = new FrameworkResponseParameter();
		sent.setType(type);
		sent.setParameters(new Parameter[] { p });
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		sent.write(new OZDataOutputStream(wire));

		OZDataInputStream in = new OZDataInputStream(new ByteArrayInputStream(wire.toByteArray()));
		assertEquals("oz.framework.cp.message.FrameworkResponseParameter", in.readString());
		FrameworkResponseParameter read = new FrameworkResponseParameter();
		read.read(in);
		return Parameter.toString(read.getParameters());
	}

	@Test
	void frameworkUrlEntriesAreReadAsTheyAreWritten() throws Exception {
		assertEquals("odi.sales.frameworkurl=http://127.0.0.1/fx", readBack(390));
		assertEquals("sales.frameworkurl=http://127.0.0.1/fx,sales.characterset=UTF-8", readBack(391));
	}
}
