/*
 * Empty interface that declares no methods for implementers.
 */
package oz.client.data;

public interface Observer {
}
