package oz.export.pdf;

/**
 * A root bookmark of one report in a combined export: its title, the report it belongs to, the
 * report's locale key, and whether it stands at the top of the outline.
 */
public class ReportBookmark {
    public String name;
    public int reportId;
    public String localeKey;
    public boolean topLevel;
}
