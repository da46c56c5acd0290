/*
 * Walks a style attribute such as "Color: Red; width:10" one declaration at a time, after decoding
 * the HTML entities in it. Each next() takes the text up to the next colon as the property,
 * trimmed and lowercased. It takes the text up to the next semicolon, or to the end, as the value,
 * trimmed with its case kept. The example yields ("color", "Red"), then ("width", "10"), then
 * false. getProperty and getValue return the pair from the last successful next(), and position -1
 * marks that nothing is left.
 */
package app.html.tree;

import oz.html.parse.Entities;

class DeclarationParser {
    private String source;
    private String property;
    private String value;
    private int position;
    public DeclarationParser(final String src) {
        this.position = 0;
        this.source = Entities.decode(src);
    }
    public boolean next() {
        if (this.position == -1) {
            return false;
        }
        final String colon = ":";
        final String semicolon = ";";
        final int ix = this.source.indexOf(colon, this.position);
        if (ix < 0) {
            this.position = -1;
            return false;
        }
        this.property = this.source.substring(this.position, ix);
        this.property = this.property.trim();
        this.property = this.property.toLowerCase();
        this.position = ix + colon.length();
        final int iy = this.source.indexOf(semicolon, this.position);
        if (iy < 0) {
            this.value = this.source.substring(this.position);
            this.value = this.value.trim();
            this.position = -1;
        }
        else {
            this.value = this.source.substring(this.position, iy);
            this.value = this.value.trim();
            this.position = iy + semicolon.length();
        }
        return true;
    }
    public String getProperty() {
        return this.property;
    }
    public String getValue() {
        return this.value;
    }
}
