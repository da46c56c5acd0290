package oz.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * An OZ home with the shipped conf/ and the managers OZServer.boot builds after its licence check
 * (which refuses here, as no licence ships).
 */
public class ServerHome {

	/** repository.properties of a local repository under home (items, temp folder, password file) */
	public static String localRepository(Path home) {
		return "REPOSITORY_TYPE=NONE\nREPOSITORY_FILE_PATH=" + home + "/repository\nREPOSITORY_TEMP_DIRECTORY=" + home
				+ "/temp\nREPOSITORY_LOCAL_PASSWORD_FILE=" + home + "/user.cif\n";
	}

	/** confFiles: pairs of a conf file name and its text, written over the shipped ones */
	public static ResourceManager boot(Path home, String repositoryProperties, String... confFiles) throws Exception {
		Files.createDirectories(home.resolve("conf"));
		try (Stream<Path> files = Files.list(Paths.get("../002_oz/src/main/resources/conf"))) {
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, home.resolve("conf").resolve(f.getFileName()));
		}
		for (String name : new String[] { "srmngr", "databind", "ozudl", "ozudr", "datasource", "external", "ozqrcode", "schedulermanager",
				"ozwebconsole", "monitor_html5manager", "cachemngr", "uslmngr" })
			if (!Files.exists(home.resolve("conf/" + name + ".properties")))
				Files.write(home.resolve("conf/" + name + ".properties"), new byte[0]);
		// as when the file is missing: no monitor log (an empty file would write one into the working folder)
		Files.write(home.resolve("conf/monitor_html5manager.properties"), "MONITOR.Active=false\n".getBytes());
		Files.write(home.resolve("conf/ozserver.properties"), ("path.oz.server.home=" + home).getBytes());
		Files.write(home.resolve("conf/repository.properties"), repositoryProperties.getBytes());
		for (int i = 0; i + 1 < confFiles.length; i += 2)
			Files.write(home.resolve("conf/" + confFiles[i]), confFiles[i + 1].getBytes());
		PathProperties paths = new PathProperties(home.toString(), null);
		new oz.framework.mail.OZMailManager(paths.getOZMailManagerConfigFileName());
		new oz.framework.log.OZLogManager(paths.getLogConfigureFileName());
		ResourceManager rm = ResourceManager.getInstance() == null ? new ResourceManager() : ResourceManager.getInstance();
		// the vendors and pools of this home, not of an earlier one
		oz.framework.db.OZDBConfigManager.getInstance(paths.getOZDBConfigFileName()).release();
		oz.framework.db.PoolManager.getInstance(null, null).release();
		oz.framework.ws.OZWebServiceManager.getInstance(paths.getOZServiceConfigFileName()).release();
		oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory.release();
		try {
			oz.framework.policy.SecurityPolicy.getInstance().release();
		} catch (oz.framework.cp.OZCPException none) {
			// none made yet
		}
		if (rm.getUSLManager() != null)
			rm.getUSLManager().release();
		rm.initialize();
		return rm;
	}
}
