package oz.main;

public class ReportEngine
{
}
