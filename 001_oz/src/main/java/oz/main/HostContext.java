package oz.main;

public class HostContext
{
}
