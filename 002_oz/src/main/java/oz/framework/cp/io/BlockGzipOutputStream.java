package oz.framework.cp.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import oz.framework.databind.DataBindInfo;
import oz.server.ResourceManager;

/**
 * <B>한 Packet을 작은 Block들로 나누어 GZip 압축시키는 Class</B><BR>
 */
public class BlockGzipOutputStream extends FilterOutputStream
{
	/**
	 * Bytes not yet compressed. After a write returns, this is always shorter than m_nBlockSize.
	 */
	protected ByteArrayOutputStream m_file = new ByteArrayOutputStream();
	protected int m_nBlockSize;

	/**
	 * <B>Default 생성자</B>
	 * 
	 * @param out
	 *            OutputStream
	 */
	public BlockGzipOutputStream(OutputStream out) throws IOException
	{
		this(out, 4096);

	}

	/**
	 * <B>데이터를 어떠한 Block 단위로 나누어서 압축할 것인지를 지정하는 생성자</B>
	 * 
	 * @param out
	 *            OutputStream
	 * @param blockSize
	 *            BlockSize
	 */
	public BlockGzipOutputStream(OutputStream out, int blockSize) throws IOException
	{
		super(out);
		// Blocks are 12 times the given size, so the default 4096 gives 49152-byte blocks.
		m_nBlockSize = blockSize * 12;
	}

	/**
	 * Byte를 쓴다 (Block Buffer에 추가)
	 */
	@Override
	public void write(int b) throws IOException
	{
		try
		{
			// Buffered bytes are sent only as whole blocks. The tail waits for flush().
			m_file.write(b);
			CheckBlock();
		} catch (IOException ioe)
		{
			throw ioe;
		}
	}

	/**
	 * Byte []를 쓴다 (Block Buffer에 추가)
	 */
	@Override
	public void write(byte buffer[]) throws IOException
	{

		try
		{
			m_file.write(buffer);
			CheckBlock();

		} catch (IOException ioe)
		{
			throw ioe;
		}
	}

	/**
	 * Byte []를 쓴다 (Block Buffer에 추가)
	 */
	@Override
	public void write(byte buffer[], int offset, int length) throws IOException
	{

		try
		{
			m_file.write(buffer, offset, length);
			CheckBlock();

		} catch (IOException ioe)
		{
			throw ioe;
		}
	}

	/**
	 * <B>Buffer의 남은 Data도 쓴다.</B><BR>
	 * 중반에 다 쓰고 마지막에 나머지를 다시 쓰도록 한다.
	 */
	@Override
	public void flush() throws IOException
	{

		try
		{

			// Full blocks go out first, and whatever remains is sent as one shorter final block.
			if (CheckBlock() > 0)
			{
				byte target[] = m_file.toByteArray();
				WriteToOutput(Compress(target, 0, target.length));
				m_file.reset();
			}
			ResourceManager.getInstance().getDataBindInfoManager();
		    if (DataBindInfo.isGcEnabled())
		    {
		    	Runtime.getRuntime().gc();
		    }

		} catch (IOException ioe)
		{
			throw ioe;
		}

	}

	/**
	 * <B>남겨진 Data 다 쓰고 -1을 쓴다.</B><BR>
	 * -1은 현재의 데이터를 다 읽었음 (End of Data) 을 의미한다.
	 */
	public void finish() throws IOException
	{

		try
		{

			// Writes FF FF FF FF after the remaining data, and the reader's CheckBlock returns -1
			// on it. The underlying stream stays open.
			flush();
			int i = -1;
			byte buffer[] = new byte[4];
			buffer[0] = (byte) ((i & 0x000000FF) >> 0);
			buffer[1] = (byte) ((i & 0x0000FF00) >> 8);
			buffer[2] = (byte) ((i & 0x00FF0000) >> 16);
			buffer[3] = (byte) ((i & 0xFF000000L) >> 24);
			out.write(buffer);
			out.flush();
		} catch (IOException ioe)
		{
			throw ioe;
		}

	}

	/**
	 * <B>남겨진 Data 다 쓰고 Stream을 닫는다.</B><BR>
	 */
	@Override
	public void close() throws IOException
	{

		try
		{

			// close() writes no -1 end marker, so call finish() first when the reader must see the
			// end.
			flush();
			out.flush();
			out.close();
		} catch (IOException ioe)
		{
			throw ioe;
		}

	}

	/**
	 * <B>Block Size를 넘긴 경우에 해당 Block Size만큼만 압축시키기 위한 함수.</B>
	 * <P>
	 * 만약 Block 크기 이상의 데이터가 들어왔을 경우에 Block 크기만큼씩 압축시킨다.
	 * <P>
	 * 이때 Index 부터 Length 까지의 데이터만 압축시키기 위한 Function을 사용하고, 나머지의 데이터는 다시 Buffer에
	 * 넣기 위한 처리를 한다.
	 */
	protected int CheckBlock() throws IOException
	{

		// Example: 100000 buffered bytes with 49152-byte blocks make 2 blocks (98304 bytes), and
		// the last 1696 go back into the buffer. Returns the count left buffered.
		int s = m_file.size();
		int results = s / m_nBlockSize; // Block의 갯수

		int read = 0;
		if (results > 0)
		{

			try
			{

				byte TempBuffer[] = m_file.toByteArray();
				int i; // Block 압축 인덱스
				for (i = 0; i < results; i++)
				{
					WriteToOutput(Compress(TempBuffer, i * m_nBlockSize, m_nBlockSize)); // gzip
					// 압축
				}
				m_file.reset(); // Buffer 초기화
				read = i * m_nBlockSize; // 압축시킨 만큼 Indexing
				int moreSize = s - read; // 남은 Data 크기
				if (moreSize > 0)
				{
					m_file.write(TempBuffer, read, moreSize); // 남은 Data 다시 Buffer에 입력시킨다.
					s = moreSize;
				} else
				// moreSize == 0
				{
					s = 0;
				}
			} catch (IOException ioe)
			{
				throw ioe;
			}
		}
		return s;
	}

	/**
	 * <B>압축된 데이터 앞에 4Byte Block Size 필드를 붙여 쓴다.</B><BR>
	 * 
	 * @param buffer
	 *            압축된 byte 데이터
	 */
	protected int WriteToOutput(byte buffer[]) throws IOException
	{
		// 4Byte Block Size Field

		int tmpSize = buffer.length;
		// Little-endian, the order BlockGzipInputStream assembles, so 300 is written as 2C 01 00
		// 00.
		byte sizeField[] = new byte[4];
		sizeField[0] = (byte) ((tmpSize & 0x000000FF) >> 0);
		sizeField[1] = (byte) ((tmpSize & 0x0000FF00) >> 8);
		sizeField[2] = (byte) ((tmpSize & 0x00FF0000) >> 16);
		sizeField[3] = (byte) ((tmpSize & 0xFF000000L) >> 24);

		try
		{
			out.write(sizeField);
			out.write(buffer);
			out.flush();
		} catch (IOException ioe)
		{
			throw ioe;
		}

		return tmpSize;
	}

	/**
	 * <B>일정 Size 데이터를 압축시킨다.</B><BR>
	 * 
	 * @param buffer
	 *            byte 데이터
	 * @param offset
	 *            데이터 배열 index
	 * @param len
	 *            Block Size
	 */
	protected byte[] Compress(byte[] buffer, int offset, int len) throws IOException
	{
		if( buffer.length <= 0 )
			return null;
		// Each block is closed as its own complete gzip stream so the reader can inflate it alone.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try
		{
			// The block size also sets gzip's internal buffer size.
			GZIPOutputStream zos = new GZIPOutputStream(bos, m_nBlockSize);
			zos.write(buffer, offset, len);
			zos.close();
		} catch (IOException ioe)
		{
			throw ioe;
		}

		return bos.toByteArray();
	}
}
