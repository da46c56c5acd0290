/*
 * An empty public class OZCP, with no fields or methods.
 */
package oz.cframework.cp;

public class OZCP {	
}
