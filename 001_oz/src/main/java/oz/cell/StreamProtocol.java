package oz.cell;

/**
 * Store of type 1, the default: a whole data module held in memory, the same as type 2.
 */
public class StreamProtocol extends ProtocolEncoder {

	@Override
	public int getType()
	{
		return 1;
	}
}
