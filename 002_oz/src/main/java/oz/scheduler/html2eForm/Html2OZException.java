/*
 * Checked exception with no members beyond those inherited from Exception.
 */
package oz.scheduler.html2eForm;

public class Html2OZException extends Exception{
}
