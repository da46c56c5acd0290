/*
 * Reads the four sides of a CSS box property from a style map of property names to text values.
 * The shorthand value (for example "margin") is split on white space and spread over the sides in
 * CSS order. Then any per-side property such as "margin-left" replaces the side it names. The
 * property prefix comes from propertyName, which the constructor calls, so a subclass that
 * overrides it reuses the whole parse for another property. Sides stay as raw text and default to
 * the empty string.
 */
package app.html.tree;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.util.TextBuffer;

class BoxSpacing {
    public String top = "";
    public String bottom = "";
    public String left = "";
    public String right = "";
    /** Vertical padding sides; only the padding spacing (InlineBoxSpacing) fills them. */
    public String paddingTop = "";
    public String paddingBottom = "";
    /**
     * With a null style every side stays the empty string.
     */
    public BoxSpacing(StringMap style) {
        if (style  == null) {
            return;
        }
        if (style .containsKey(baseName())) {
            final ObjectList bits = new ObjectList(String.class);
            String val = OZ.trim2((String)style .get(this.baseName()));
            final TextBuffer two = new TextBuffer();
            // Splits on space, tab, carriage return and line feed. A run of such characters ends
            // one token and adds no empty ones, so "1px   2px" gives two tokens.
            for (int i = 0; i < val.length(); ++i) {
                final char c = val.charAt(i);
                switch (c) {
                    case 0x20:
                    case 0x09:
                    case 0x0D:
                    case 0x0A: {
                        if (two.getLength() > 0) {
                            bits.add(two.toString());
                            two.reset();
                        }
                        break;
                    }
                    default: {
                        two.appendChar(c);
                        break;
                    }
                }
            }
            if (two.getLength() > 0) {
                bits.add(two.toString());
                two.reset();
            }
            // Tokens past the fourth are dropped, so "1 2 3 4 5" is read as "1 2 3 4".
            if (bits.length() > 4) {
                bits.truncate(4);
            }
            // Three values set top, then left and right together, then bottom: "1px 2px 3px" gives
            // top 1px, left and right 2px, bottom 3px. A blank shorthand yields zero tokens and
            // leaves every side as it was.
            switch (bits.length()) {
                case 1: {
                    this.top = (String)bits.get(0);
                    this.bottom = (String)bits.get(0);
                    this.left = (String)bits.get(0);
                    this.right = (String)bits.get(0);
                    break;
                }
                case 2: {
                    this.top = (String)bits.get(0);
                    this.bottom = (String)bits.get(0);
                    this.left = (String)bits.get(1);
                    this.right = (String)bits.get(1);
                    break;
                }
                case 3: {
                    this.top = (String)bits.get(0);
                    this.left = (String)bits.get(1);
                    this.right = (String)bits.get(1);
                    this.bottom = (String)bits.get(2);
                    break;
                }
                case 4: {
                    this.top = (String)bits.get(0);
                    this.right = (String)bits.get(1);
                    this.bottom = (String)bits.get(2);
                    this.left = (String)bits.get(3);
                    break;
                }
            }
        }
        // Per-side properties are applied after the shorthand, so "margin-top" wins over the
        // shorthand's first value whatever their order in the map.
        if (style .containsKey(this.propertyName("-top"))) {
            this.top = (String)style .get(this.propertyName("-top"));
        }
        if (style .containsKey(this.propertyName("-right"))) {
            this.right = (String)style .get(this.propertyName("-right"));
        }
        if (style .containsKey(this.propertyName("-bottom"))) {
            this.bottom = (String)style .get(this.propertyName("-bottom"));
        }
        if (style .containsKey(this.propertyName("-left"))) {
            this.left = (String)style .get(this.propertyName("-left"));
        }
    }
    protected String baseName() {
        return this.propertyName("");
    }
    protected String propertyName(final String thing) {
        return "margin" + thing;
    }
    @Override
    public String toString() {
        return "top: " + this.top + ", bottom: " + this.bottom + ", left: " + this.left + ", right: " + this.right;
    }
}
