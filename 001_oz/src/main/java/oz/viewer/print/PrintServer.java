package oz.viewer.print;

/** Print service the viewer hands its print jobs to. */
public class PrintServer
{
}
