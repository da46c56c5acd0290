package oz.framework.cp.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import oz.util.OZAttributeList;

/** What OZDataOutputStream writes, OZDataInputStream reads back. */
class OZDataStreamRoundTripTest {

	@Test
	void writerAndReaderAgree() throws IOException {
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 30000; i++)
			longText.append("\uD55C");	// 3 UTF-8 bytes each: over 65535 bytes, the int length form

		OZAttributeList attrs = new OZAttributeList();
		attrs.put("name", "report.ozr");
		attrs.put("desc", "\uBCF4\uACE0\uC11C");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OZDataOutputStream out = new OZDataOutputStream(bytes);
		out.writeInt(-42);
		out.writeString("abc \uD55C\uAE00 \u00e9");
		out.writeString("");
		out.writeUTF2("utf8 \uD55C\uAE00 \uD83D\uDE00");
		out.writeUTF2(longText.toString());
		out.writeBoolean(true);
		out.writeLong(1234567890123L);
		out.writeDouble(3.25);
		attrs.write(out);
		out.flush();

		OZDataInputStream in = new OZDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(-42, in.readInt());
		assertEquals("abc \uD55C\uAE00 \u00e9", in.readString());
		assertEquals("", in.readString());
		assertEquals("utf8 \uD55C\uAE00 \uD83D\uDE00", in.readUTF2());
		assertEquals(longText.toString(), in.readUTF2());
		assertEquals(true, in.readBoolean());
		assertEquals(1234567890123L, in.readLong());
		assertEquals(3.25, in.readDouble());
		OZAttributeList back = new OZAttributeList();
		back.read(in);
		assertEquals(2, back.getLength());
		assertEquals("name", back.getName(0));
		assertEquals("report.ozr", back.getValue("name"));
		assertEquals("\uBCF4\uACE0\uC11C", back.getValue(1));
		assertEquals(-1, in.read());
	}
}
