package oz.main;

public class OZRViewerCmd
{
}
