package oz.framework.cp.message;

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
		out.write(buf, offset, count - offset);
	}
}
