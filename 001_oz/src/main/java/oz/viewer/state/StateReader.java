package oz.viewer.state;

public class StateReader
{
}
