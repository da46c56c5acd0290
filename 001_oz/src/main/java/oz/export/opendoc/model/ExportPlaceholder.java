/*
 * Declares an empty class with no fields, constructors or methods.
 */
package oz.export.opendoc.model;

public class ExportPlaceholder {
}
