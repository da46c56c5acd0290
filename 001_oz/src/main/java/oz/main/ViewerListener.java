package oz.main;

public class ViewerListener
{
}
