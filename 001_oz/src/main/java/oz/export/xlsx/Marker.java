/*
 * Declares an empty package-private class with no fields or methods.
 */
package oz.export.xlsx;

class Marker
{
}
