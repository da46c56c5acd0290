/*
 * Parses padding instead of margin through BoxSpacing's parser, then copies top and bottom into
 * the vertical padding fields.
 */
package app.html.tree;

import app.core.StringMap;

class InlineBoxSpacing extends BoxSpacing {
    public InlineBoxSpacing(final StringMap style) {
        super(style);
        paddingTop = top;
        paddingBottom = bottom;
    }
    @Override
    protected String propertyName(final String thing) {
        return "padding" + thing;
    }
}
