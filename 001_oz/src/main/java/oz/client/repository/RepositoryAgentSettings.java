/*
 * Adds the repository agent's parameter names to ConfigLoader's shared static stringList when this
 * class is initialized. Any ConfigLoader that loads after that point also looks these names up.
 */
package oz.client.repository;

public class RepositoryAgentSettings extends ConfigLoader
{
	static {
		stringList.add("repository_agent.type");
		stringList.add("repository_agent.clientcachetype");
		stringList.add("repository_agent.ozserver.server");
		stringList.add("repository_agent.ozserver.port");
		stringList.add("repository_agent.ozserver.servlet");
		stringList.add("repository_agent.local.root_path");
		stringList.add("repository_agent.webserver.root_path");
		stringList.add("repository_agent.ozp.file_path");
		// The pcount entry is looked up as a plain name, and the args# entry below is expanded by
		// expandArgs into repository_agent.item_fetch_src.args.<key> attributes.
		stringList.add("repository_agent.item_fetch_src.pcount");
		stringList.add("repository_agent.item_fetch_src.args#");
		stringList.add("repository_agent.user");
		stringList.add("repository_agent.pass");
		stringList.add("repository_agent.try_usl_check");
		stringList.add("repository_agent.namespace");
		// The usl_param pair works the same way, giving repository_agent.usl_param.args.<key>
		// attributes.
		stringList.add("repository_agent.usl_param.pcount");
		stringList.add("repository_agent.usl_param.args#");
		stringList.add("repository_agent.try_license_check");
		stringList.add("repository_agent.try_license_count_check");
		stringList.add("repository_agent.server_baseline_datetime");
    }
}
