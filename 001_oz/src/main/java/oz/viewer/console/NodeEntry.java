package oz.viewer.console;

public class NodeEntry
{
}
