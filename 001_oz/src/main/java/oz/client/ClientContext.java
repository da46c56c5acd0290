package oz.client;

/** Context of the client side of the viewer. */
public class ClientContext
{
}
