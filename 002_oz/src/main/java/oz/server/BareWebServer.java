/*
 * Runs an embedded Jetty HTTP server on the loopback address. Every Jetty class is resolved and
 * called by reflection at runtime. run() reads the configured port and calls startServer, which
 * builds a servlet context and blocks until the server stops. The context serves files from a
 * viewer folder, the temp directory and the working directory, and hosts the bareserver servlet,
 * an optional AI agent servlet and Jetty's default servlet. If startup fails, the server and
 * resourceManager are torn down and each higher port is tried in turn. stop() shuts everything
 * down, clears temp files and exits the JVM.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.lang.reflect.Constructor;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class BareWebServer implements Runnable {
	protected static final OZLog cat =
			OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".BareWebServer");

	private ResourceManager resourceManager;
	private String        tempFilePath = null;
	private String        homePath = null;        // OZSERVER_HOME of the servlet
	private Object        server = null;          // Server instance
	private String        logPrefix = null;

	/**
	 * Stays -1 until run assigns the configured port; cleanTempFiles reads this field, while the
	 * retry loop passes its candidate ports only as startServer arguments.
	 */
	int port = -1;

	public BareWebServer(String tempfile) {
		this.tempFilePath = tempfile;
	}

	public BareWebServer(String tempfile, String home) {
		this(tempfile);
		this.homePath = home;
	}

	public void run() {
		port = -1;
		try {
			try {
				port = OZServer.BareStandAlone_port;
			} catch (NumberFormatException e) {
				throw new Exception("Server port must be specified correctly.");
			}

			startServer(port);

		} catch (Exception e) {
			cat.error(e.getMessage(), e);

			// Tear down whatever the failed attempt built before trying another port, so its
			// connector and threads do not linger.
			if (server != null) {
				try {
					java.lang.reflect.Method stopMethod = server.getClass().getMethod("stop");
					stopMethod.invoke(server);
					java.lang.reflect.Method destroyMethod = server.getClass().getMethod("destroy");
					destroyMethod.invoke(server);
				} catch (Exception e1) {
					// Ignore exceptions during stop
				}
			}
			if (resourceManager != null)
				resourceManager.release();

			// Scans upward from the configured port, e.g. 8080 then 8081, 8082 and so on up to
			// 9999. The break is reached only when startServer returns normally, which happens
			// after join returns once the server has stopped. A port that throws is torn down the
			// same way before the next one is tried.
			for (int i = port + 1; i < 10000; i++) {
				try {
					startServer(i);
					break;
				} catch (Exception e1) {
					if (server != null) {
						try {
							java.lang.reflect.Method stopMethod = server.getClass().getMethod("stop");
							stopMethod.invoke(server);
							java.lang.reflect.Method destroyMethod = server.getClass().getMethod("destroy");
							destroyMethod.invoke(server);
						} catch (Exception e2) {
							// Ignore exceptions during stop
						}
					}
					if (resourceManager != null)
						resourceManager.release();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startServer(int port) {
		try {
			// Create Jetty server using reflection
			Class<?> serverClass = Class.forName("org.eclipse.jetty.server.Server");
			server = serverClass.newInstance();
			
			// Create ServerConnector using reflection
			Class<?> connectorClass = Class.forName("org.eclipse.jetty.server.ServerConnector");
			Object connector = connectorClass.getConstructor(serverClass).newInstance(server);
			// Builds a boxed Integer holding the port so it can be passed to the reflective
			// setPort(int) call.
			connectorClass.getMethod("setPort", int.class).invoke(connector, Integer.valueOf(port + ""));
			// Binds only to the loopback interface, so the server cannot be reached from other
			// hosts.
			connectorClass.getMethod("setHost", String.class).invoke(connector, "127.0.0.1");
			
			// Add connector to server
			server.getClass().getMethod("addConnector", Class.forName("org.eclipse.jetty.server.Connector")).invoke(server, connector);
			
			// Create HandlerList using reflection
			Object handlerList = Class.forName("org.eclipse.jetty.server.handler.HandlerList").newInstance();
			
			// Create ServletContextHandler using reflection
			Object context = Class.forName("org.eclipse.jetty.servlet.ServletContextHandler").newInstance();
			context.getClass().getMethod("setContextPath", String.class).invoke(context, "/");
			
			// Setup MimeTypes using reflection
			Object mimeTypes = Class.forName("org.eclipse.jetty.http.MimeTypes").newInstance();
			// Serves .mjs module scripts with a JavaScript content type.
			mimeTypes.getClass().getMethod("addMimeMapping", String.class, String.class).invoke(mimeTypes, "mjs", "application/javascript");
			context.getClass().getMethod("setMimeTypes", mimeTypes.getClass()).invoke(context, mimeTypes);
			
			// Set max form content size (10 MB) using reflection
			context.getClass().getMethod("setMaxFormContentSize", int.class).invoke(context, 10485760);
			
			// Set up resource handling
			File viewerFolder = new File(new File(".").getCanonicalFile().getAbsolutePath() + File.separator + "viewer");
			File tempFileDir = new File(tempFilePath);
			String rootPath = new File(".").getCanonicalFile().getAbsolutePath();
			
			Class<?> resourceCollectionClass = Class.forName("org.eclipse.jetty.util.resource.ResourceCollection");
			
			// ResourceCollection constructor takes a String array
			// We'll use reflection to create and use it
			java.util.ArrayList<String> resourcePaths = new java.util.ArrayList<String>();
			// The order of these paths is the lookup order of the ResourceCollection: a file in
			// viewer shadows one of the same name in the temp directory, which in turn shadows one
			// in the working directory.
			if (viewerFolder.exists())
				resourcePaths.add(viewerFolder.getAbsolutePath());
			resourcePaths.add(tempFileDir.getAbsolutePath());
			resourcePaths.add(rootPath);
			
			String[] paths = resourcePaths.toArray(new String[resourcePaths.size()]);
			
			// Create ResourceCollection instance
			Constructor<?> resourceCollectionConstructor = resourceCollectionClass.getConstructor(String[].class);
			// The String[] is wrapped in an Object[] so newInstance passes it as the single
			// constructor argument instead of spreading it as varargs.
			Object resources = resourceCollectionConstructor.newInstance(new Object[] { paths });
			
			// Set base resource on context
			java.lang.reflect.Method setBaseResourceMethod = context.getClass().getMethod("setBaseResource", Class.forName("org.eclipse.jetty.util.resource.Resource"));
			setBaseResourceMethod.invoke(context, resources);
			
			// Create ServletHolder using reflection
			Class<?> servletHolderClass = Class.forName("org.eclipse.jetty.servlet.ServletHolder");
			Constructor<?> holderConstructor = servletHolderClass.getConstructor(String.class, Class.forName("javax.servlet.Servlet"));
			
			// Add our servlet using reflection
			Object bsHolder = holderConstructor.newInstance("bareserver", new BareServerServlet());
			// Only the directory's last name component is passed to the servlet, not its absolute
			// path.
			bsHolder.getClass().getMethod("setInitParameter", String.class, String.class).invoke(bsHolder, "tempfile", tempFileDir.getName());
			if (homePath != null)
				bsHolder.getClass().getMethod("setInitParameter", String.class, String.class).invoke(bsHolder, OZServlet.OZSERVER_HOME, homePath);
			
			// Map servlet to context
			java.lang.reflect.Method addServletMethod = context.getClass().getMethod("addServlet", servletHolderClass, String.class);
			addServletMethod.invoke(context, bsHolder, "/bareserver");
			
			// Map AI Agent servlet if available
			try {
				// Only a missing class is skipped. Any other failure while creating or mapping
				// this servlet reaches the outer catch and aborts this startup attempt.
				Class<?> aiAgentServletClass = Class.forName("oz.aiagent.AIAgentServlet");
				Object aiServlet = aiAgentServletClass.newInstance();
				
				Object aiHolder = holderConstructor.newInstance("aiagent", aiServlet);
				addServletMethod.invoke(context, aiHolder, "/aiagent/api/*");
			} catch (ClassNotFoundException e) {
				// AI Agent servlet not available, skip
			}
			
			// Create default servlet using reflection
			Object defaultServlet = Class.forName("org.eclipse.jetty.servlet.DefaultServlet").newInstance();
			Object defaultHolder = holderConstructor.newInstance("default", defaultServlet);
			addServletMethod.invoke(context, defaultHolder, "/");
			
			// Disable directory listing
			context.getClass().getMethod("setInitParameter", String.class, String.class).invoke(context, "org.eclipse.jetty.servlet.Default.dirAllowed", "false");
			
			// Add context to handler list
			Class<?> handlerClass = Class.forName("org.eclipse.jetty.server.Handler");
			handlerList.getClass().getMethod("addHandler", handlerClass).invoke(handlerList, context);
			
			// Set handler on server
			server.getClass().getMethod("setHandler", handlerClass).invoke(server, handlerList);
			
			// Remove old files
			cleanTempFiles();
			
			// Start server
			server.getClass().getMethod("start").invoke(server);
			// Blocks the calling thread until the server stops, so startServer does not return
			// while the server is serving.
			server.getClass().getMethod("join").invoke(server);
			
		} catch (Exception e) {
			cat.error(e);
			if (server != null) {
				try {
					java.lang.reflect.Method stopMethod = server.getClass().getMethod("stop");
					stopMethod.invoke(server);
					java.lang.reflect.Method destroyMethod = server.getClass().getMethod("destroy");
					destroyMethod.invoke(server);
				} catch (Exception e1) {
					// Ignore exceptions during stop
				}
			}
			if (resourceManager != null) {
				resourceManager.release();
			}
			// Rethrown as an unchecked exception so run's catch sees the failure and moves on to
			// the next port.
			throw new RuntimeException(e);
		}
	}

	private void cleanTempFiles() {
		// Builds a path such as <tmpdir>/oz/8080/<tempFilePath>. Only the entries inside it are
		// deleted; the directory itself is kept.
		String path = System.getProperty("java.io.tmpdir") + "/oz/" + port + "/" + tempFilePath;
		File dir = new File(path);

		if (dir.exists()) {
			String[] list = dir.list();
			for (int i = 0; i < list.length; i++) {
				File f = new File(path + File.separator + list[i]);
				if (f.exists()) {
					deleteRecursively(f, cat);
					continue;
				}
			}
		}
		
		// Resolved against the working directory. Only its direct entries are removed, with a
		// plain File.delete, which does not remove a subdirectory that still has contents.
		File pddir = new File("pdf-diff-html");
		cat.debug(pddir.getAbsolutePath());
		if (pddir.exists()) {
			for (File f : pddir.listFiles()) {
				if (f.exists()) {
					f.delete();
					continue;
				}
			}
		}
	}

	public void stop() {
		// This local logger shadows the static cat for the rest of the method.
		OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".BareServer");
		cat.info("Stopping BareServer ..... ");

		if (server != null) {
			try {
				// Stop and destroy using reflection
				java.lang.reflect.Method stopMethod = server.getClass().getMethod("stop");
				stopMethod.invoke(server);
				java.lang.reflect.Method destroyMethod = server.getClass().getMethod("destroy");
				destroyMethod.invoke(server);
			} catch (Exception e) {
				cat.warn("Fail to close socket.", e);
			}
			cat.info("Closed socket.");
		}
		if (resourceManager != null) {
			resourceManager.release();
		}
		
		cat.info("Released all resources");

		cat.info("Fine.");
		cat.release();

		System.out.println("BareServer is Stoped");
		// Temp files are cleaned after shutdown, just before the process exits with status 1.
		cleanTempFiles();
		System.exit(1);
	}

	/**
	 * Deletes depth-first, contents before the directory itself, because File.delete does not
	 * remove a directory that still has entries. If given a plain file, listFiles returns null and
	 * only the final delete runs.
	 */
	private void deleteRecursively(File dir, OZLog cat) {
		File[] list = dir.listFiles();

		if (list != null)
		for (int i = 0; i < list.length; i++) {
			if (list[i].isDirectory()) {
				deleteRecursively(list[i], cat);
			} else {
				list[i].delete();
			}
		}
		dir.delete();
	}
}
