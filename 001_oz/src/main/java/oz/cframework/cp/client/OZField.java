package oz.cframework.cp.client;

public class OZField
{
}
