/*
 * Holds one page's width, height and component flag, filled by EFormBuilder's first page pass and
 * read by its second.
 */
package oz.scheduler.html2eForm;

/** Page Information Class. **/
class PageInfo {
	double width;
	double height;
	boolean hasComponents;
	final EFormBuilder owner;

	PageInfo(EFormBuilder owner, double width, double height, boolean hasComp) {
		this.owner = owner;
		this.width = width;
		this.height = height;
		this.hasComponents = hasComp;
	}
}
