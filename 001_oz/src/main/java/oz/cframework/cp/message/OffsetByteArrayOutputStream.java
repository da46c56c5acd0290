package oz.cframework.cp.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * offset을 지정, 해당 offset부터의 데이타를 기록할수 있는 memory stream.
 */
class OffsetByteArrayOutputStream extends ByteArrayOutputStream
{
	/**
	 * <code>offset</code>부터 시작하는, 기록된 모든 바이트열을 지정된 <code>out</code>객체에 전달한다.
	 */
	public synchronized void writeTo(OutputStream out, int offset)
			throws IOException
	{
		// Writes count - offset bytes starting at buf[offset]. The offset must be between 0 and
		// count, or the underlying write throws. For example, with count 10 and offset 4, six
		// bytes are written.
		out.write(buf, offset, count - offset);
	}
}
