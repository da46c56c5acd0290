/*
 * Maps a type code to a Protocol: 2 gives ProtocolEncoder, 3 gives FileStore, and 1 or any other
 * code gives StreamProtocol.
 */
package oz.cell;

public class ProtocolFactory {

	public static Protocol create(int nType)
	{
		Protocol ret = null;		
		switch(nType)
		{
		case 2:
			ret = new ProtocolEncoder();
			break;
		case 3:
			ret = new FileStore();
			break;
		case 1:
			ret = new StreamProtocol();
			break;
		default:
			ret = new StreamProtocol();
			break;
		}		
		return ret;
	}
}
