package oz.viewer.controller.support;

public class ChildReportManager
{
}
