package oz;

/**
 * A named object of the server's XML models.
 */
public interface OZBean
{
	String getName();
}
