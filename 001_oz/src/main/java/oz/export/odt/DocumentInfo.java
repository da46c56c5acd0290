/*
 * Holds a title and a description, both starting empty, with no accessors.
 */
package oz.export.odt;

public class DocumentInfo {
    public DocumentInfo() {
    }

    private String title = "";
    private String description = "";
}
