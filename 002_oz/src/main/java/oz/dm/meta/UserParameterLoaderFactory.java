package oz.dm.meta;

/** Gives the loader of user parameters. */
public class UserParameterLoaderFactory {

	public static UserParameterLoader getLoader() {
		return new UserParameterLoader();
	}
}
