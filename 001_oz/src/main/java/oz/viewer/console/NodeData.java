package oz.viewer.console;

public class NodeData
{
}
