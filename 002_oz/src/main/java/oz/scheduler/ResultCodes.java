/*
 * Maps numeric result codes to fixed messages in a static table and finds a code again from its
 * message text.
 */
package oz.scheduler;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Result Code
 *
 */
public class ResultCodes
{
    private static final Hashtable codeMessages;

    /**
     * Scans every entry for an equal message and returns -1 when none matches, including for a
     * null message. "Failed" belongs to both 100001 and 500001, so which of the two is returned
     * depends on the Hashtable's enumeration order.
     */
    public static int getCodeByMessage( String message )
    {
    	Enumeration elements = codeMessages.keys();
    	while ( elements.hasMoreElements() )
    	{
    		Integer key = (Integer)elements.nextElement();
    		if ( ((String)codeMessages.get( key )).equals( message ) )
    		{
    			return key.intValue();
    		}
    	}

    	return -1;
    }

	/**
	 * Initialize error code and its message.
	 */
	static
	{
		codeMessages = new Hashtable();

		codeMessages.put( new Integer( 100001 ), "Failed" );
		codeMessages.put( new Integer( 200001 ), "Exporting Failed" );
		codeMessages.put( new Integer( 300001 ), "Mailing Failed" );
		codeMessages.put( new Integer( 400001 ), "Succeeded" );
		codeMessages.put( new Integer( 500001 ), "Failed" );
	}
}
