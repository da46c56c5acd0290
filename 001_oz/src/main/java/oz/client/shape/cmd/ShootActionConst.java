/*
 * Three shoot action names as strings: Default, ForceShoot, Refocusing.
 */
package oz.client.shape.cmd;

public class ShootActionConst {
	public static final String Default = "Default";
	public static final String ForceShoot = "ForceShoot";
	public static final String Refocusing = "Refocusing";
}
