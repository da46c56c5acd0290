/*
 * Carries an array of TaskResult objects as a response. write sends the base-class fields, an int
 * count, then each result serialized with the message version from the base class, and read
 * rebuilds the array in the same order, so the two methods must stay symmetric.
 */
package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.TaskResult;

/**
 * 태스크 리절트의 정보를 담고 있는 응답메시지 클래스이다.<br>
 */
public class OZSCHDResponseTaskResult extends OZSCHDResponseAbstract
{
	/** 클래스 명을 ClassLoader 를 통해 검색하도록 하기위한 클래스 명 등록 */
	public OZSCHDResponseTaskResult() { setClassName( "oz.scheduler.cp.message.OZSCHDResponseTaskResult" );	}

	private TaskResult[] resultList;

	public TaskResult[] getResultList()
	{
		return resultList;
	}

	public void setResultList( TaskResult[] resultList )
	{
		this.resultList = resultList;
	}

	public void read( OZDataInputStream is, int version ) throws IOException {
		super.read( is, version );
		// A negative count read from the stream aborts with IOException before any element is
		// read; a count of zero yields an empty array rather than null.
		int count = is.readInt();
		if ( count < 0 ) {
			throw new IOException( "Invalid element count: " + count );
		}
		List<TaskResult> results = new ArrayList<TaskResult>();

		for ( int i=0; i<count; ++i ) {
			TaskResult taskResult = new TaskResult();
			taskResult.read( is, getVersion() );
			results.add( taskResult );
		}
		resultList = results.toArray( new TaskResult[results.size()] );
	}

	public void write( OZDataOutputStream os ) throws IOException {
		super.write( os );
		// resultList must be set before write is called, since its length is read without a null
		// check.
		os.writeInt( resultList.length );
		
		for ( int i=0; i<resultList.length; ++i ) {
			resultList[i].write( os, getVersion() );
		}
	}
}
