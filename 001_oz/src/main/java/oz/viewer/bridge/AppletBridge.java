package oz.viewer.bridge;

public class AppletBridge
{
}
