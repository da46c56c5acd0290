package oz.framework.cp.message;

/**
 * The server's name for the message codes; the codes are the client's (001) interface.
 */
public interface OZFrameworkConst extends oz.cframework.cp.message.OZFrameworkConst
{
}
