package common.sources;

/** Stand-in: the viewer's loader of encrypted parameter values (see PageLoader). */
public class RefLoader {

	public PageLoader.Chain configure() {
		return new PageLoader.Chain();
	}
}
