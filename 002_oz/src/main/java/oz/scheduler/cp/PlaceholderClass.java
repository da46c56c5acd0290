/*
 * Declares an empty package-private class that holds no fields or methods.
 */
package oz.scheduler.cp;

class PlaceholderClass {
}
