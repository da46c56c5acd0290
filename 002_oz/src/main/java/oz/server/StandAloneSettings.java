package oz.server;

import oz.util.SortProperties;

/**
 * The repository settings of the bare stand-alone server (the viewer's loopback helper, which
 * has no configuration folder of its own): report files under %OZ_HOME%/repository, read as they
 * are. OZRepositoryAdapterFactory uses these in place of repository.properties in that mode.
 */
public class StandAloneSettings
{
	public static final SortProperties properties = new SortProperties();

	static
	{
		properties.setProperty("REPOSITORY_TYPE", "NONE");
		properties.setProperty("REPOSITORY_FILE_PATH", "%OZ_HOME%/repository");
		properties.setProperty("REPOSITORY_TEMP_DIRECTORY", "%OZ_HOME%/repository/temp");
		properties.setProperty("DELETE_TEMP_DIRECTORY", "false");
		properties.setProperty("REPOSITORY_STORAGE_TYPE", "LOCAL");
		properties.setProperty("REPOSITORY_ACCESS_BY_HTTP_GET", "false");
		properties.setProperty("REPOSITORY_HTTP_GET_CHECK_SESSION", "true");
	}
}
