/*
 * Declares an empty package-private class with no fields or methods.
 */
package oz.export.bundle;

class EmptyHolder {
}
