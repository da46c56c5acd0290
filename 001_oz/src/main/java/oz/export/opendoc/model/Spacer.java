/*
 * Has no state; Table uses it as the element type of one list.
 */
package oz.export.opendoc.model;

public class Spacer {
    public Spacer() {
    }
}
