package oz.viewer.settings2;

public class FindSettings
{
}
