/*
 * Logger target that adds only a configuration type string to OZSchedulerUDLTarget.
 */
package oz.scheduler.udl;

public interface OZRequestTarget extends OZSchedulerUDLTarget {
    
    public String getConfigType();
}
