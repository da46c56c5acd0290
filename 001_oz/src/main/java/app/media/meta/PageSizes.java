/*
 * Indexed page widths and heights, with a JSON rendering of them.
 */
package app.media.meta;

public abstract class PageSizes {
    public abstract int pageCount();
    public abstract int widthAt(int index);
    public abstract int heightAt(int index);
    public abstract String toJson();
}
