/*
 * Contract for controls that report whether they are hovered and whether they hold no value.
 */
package oz.client.shape.widgets;

public abstract interface Interactive
{
  public abstract boolean isHovered();
  
  public abstract boolean isEmpty();
}
