/*
 * Mutable holder pairing an integer type tag with a text string.
 */
package oz.script.builtin;

public class ScriptValue
{
	public int typeTag = 0;
	public String text = "";
}
