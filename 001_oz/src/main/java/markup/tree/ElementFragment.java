/*
 * Element whose string form is only its children's concatenated markup, with no opening or closing
 * tag of its own.
 */
package markup.tree;

public class ElementFragment extends ParserRule {
	@Override
	public String toString() {
		return this.innerHtml();
	}
}
