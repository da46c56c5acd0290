/*
 * Response whose body depends on a type code written right after the base-class fields. For
 * GET_TASK_RESULTLIST and GET_TASK_RESULTLIST_ROLLING_INDEX the body is an int count followed by
 * each TaskResult, serialized with the base-class version. Any other type sends only the type
 * code. read and write follow the same field order, so a type added to one switch must be added to
 * the other.
 */
package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.TaskResult;
import oz.scheduler.cp.IMessageConst;

/**
 * 태스크 롤링의 정보를 담고 있는 응답 메시지 클래스이다.<br>
 */
public class OZSCHDResponseTaskResultRolling extends OZSCHDResponseAbstract implements IMessageConst
{
	/**
	 * Selects the body layout in both read and write; it is sent before any result data.
	 */
	private int type;
	public int getType(){
		return this.type;
	}
	
	public void setType( int type){
		this.type=type;
	}

	public OZSCHDResponseTaskResultRolling() { setClassName( "oz.scheduler.cp.message.OZSCHDResponseTaskResultRolling" );	}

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

		// 타입을 읽어 들인다.
        this.type = is.readInt();

        // count stays 0 for types that carry no list.
        int count = 0;
        switch ( type ) {
        case GET_TASK_RESULTLIST:
        case GET_TASK_RESULTLIST_ROLLING_INDEX:
        	
        	count = is.readInt();
        	// A negative count from the stream is rejected with IOException before any TaskResult
        	// is built.
        	if ( count < 0 ) {
        		throw new IOException( "Invalid element count: " + count );
        	}
    		List<TaskResult> results = new ArrayList<TaskResult>();

    		for ( int i=0; i<count; ++i ) {
    			TaskResult taskResult = new TaskResult();
    			taskResult.read( is, getVersion() );
    			results.add( taskResult );
    		}
    		// For other types read never assigns resultList, so it keeps whatever value it held
    		// before.
    		resultList = results.toArray( new TaskResult[results.size()] );
    		break;

        default:
        	break;
        }
	}

	public void write( OZDataOutputStream os ) throws IOException {
		super.write( os );

        os.writeInt( this.type );
        switch ( this.type ) {
        case GET_TASK_RESULTLIST:
        case GET_TASK_RESULTLIST_ROLLING_INDEX:
    		// For the two list types resultList must be non-null here, as no null check precedes
    		// length.
    		os.writeInt( resultList.length );
    		for ( int i=0; i<resultList.length; ++i ) {
    			resultList[i].write( os, getVersion() );
    		}    		
    		break;

        default:
        	break;
        }
	}
}
