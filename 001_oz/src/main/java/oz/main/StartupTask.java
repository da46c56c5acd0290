package oz.main;

public class StartupTask
{
}
