/*
 * Root node returned by parsing; it prints only its children's markup, never tags of its own.
 */
package markup.tree;

public class Document extends ElementFragment {

}
