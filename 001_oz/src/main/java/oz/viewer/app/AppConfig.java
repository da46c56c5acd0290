package oz.viewer.app;

public class AppConfig
{
}
