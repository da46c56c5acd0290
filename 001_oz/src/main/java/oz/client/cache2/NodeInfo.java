/*
 * Plain holder of node metadata; strings default to empty, revision to zero.
 */
package oz.client.cache2;

public class NodeInfo {

    public String name = "";
    public int revision = 0;
    public String author = "";
    public String homepage = "";
    public String license = "";
}
