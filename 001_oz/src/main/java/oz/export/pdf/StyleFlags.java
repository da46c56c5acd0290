/*
 * Holds four package-private boolean flags with no behaviour of their own.
 */
package oz.export.pdf;

public class StyleFlags {

    boolean flagOne;

    boolean flagTwo;

    boolean flagThree;

    boolean flagFour;
}
