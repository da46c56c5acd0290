/*
 * Runs as a thread that listens on the scheduler port and hands each accepted connection to a
 * TCPMessageHandler on its own thread, inside a single ThreadGroup. run binds the socket first,
 * then loops on accept with a 3-second timeout so it can poll the stopping and restarting flags.
 * Other threads set those flags through the synchronized stop, restart and stopForNTService
 * methods. When the loop ends, a restart closes the socket and returns; any other ending goes
 * through endup, which exits the JVM with status 1 unless a stop was requested.
 */
package oz.scheduler.cp;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

import oz.framework.log.OZLogManager;
import oz.scheduler.main.PropertiesManager;
import oz.server.LicenseHandler;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;

public class SchedulerTCPDaemon extends Thread {

    public static OZLog cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".Scheduler-TCPDaemon");

    private ServerSocket serverSocket;

    private OZHandlerManage handlerManager = null;

    private boolean stopping = false;
    /**
     * Used only to number handler thread names, starting at "Handler 1", and changed only on the
     * accept thread.
     */
    private int handlerCount = 0;
    private boolean restarting = false;

    private boolean secure = false;

    public SchedulerTCPDaemon(OZHandlerManage hm) {
        handlerManager = hm;
    }

    @Override
    public void run() {
        bindServerSocket();
        serveConnections();
    }

    private void bindServerSocket() {

        int schedulerPortNo = PropertiesManager.getSchedulerPortNo();
        // Both properties default to an empty string, so TLS is chosen only when the keystore path
        // and its password are both non-empty; if either is empty, a plain ServerSocket is used.
        String keystore = System.getProperty("javax.net.ssl.keyStore", "");
        String keystorepasswd = System.getProperty("javax.net.ssl.keyStorePassword", "");

        if (!StringUtil.isEmpty(keystore) && !StringUtil.isEmpty(keystorepasswd)) {
            secure = true;
        }

        try {
            if (secure) {
                // The backlog of 200 caps how many pending connections the operating system queues
                // before accept takes them.
                serverSocket = SSLServerSocketFactory.getDefault()
                        .createServerSocket(schedulerPortNo, 200);
            } else {
                serverSocket = new ServerSocket(schedulerPortNo, 200);
            }
        } catch (Exception ex) {
            cat.error("Can't Start OZ Scheduler Daemon. Maybe "
                    + schedulerPortNo + " port has being occupied by another application", ex);
            // endup exits the process here unless a stop was already requested, so normally the
            // code below runs only with a bound socket.
            endup();
        }

        try {
            // With a 3000 ms timeout, accept throws SocketTimeoutException, a subclass of
            // InterruptedIOException, whenever no client connects for 3 seconds. That wakes the
            // loop to check the flags, so a stop requested with no traffic takes effect within
            // about 3 seconds.
            serverSocket.setSoTimeout(3000);
        } catch (Exception ex) {
            cat.warn("Can't set socket time-out.");
        }
    }

    private void joinThreads(ThreadGroup threadGroup) throws InterruptedException {

        threadGroup.checkAccess();
        // activeCount is only an estimate, so the loop is bounded by the count that enumerate
        // actually copied. join then waits, with no time limit, for each handler to finish.
        Thread[] threads = new Thread[threadGroup.activeCount()];
        int numThreads = threadGroup.enumerate(threads);
        for (int i = 0; i < numThreads; i++) {
            threads[i].join();
        }
    }

    /**
     * Accepts connections and starts a handler thread for each one until a stop or restart is requested.
     */
    private void serveConnections() {

        if (LicenseHandler.isHtml5Manager) {
            cat.info("HTML5Manager TCP" + (this.secure ? "(SSL)" : "") + " Daemon is ready up.");
        } else if (LicenseHandler.isHtmlFormServer) {
            cat.info("HTMLFormServer TCP" + (this.secure ? "(SSL)" : "") + " Daemon is ready up.");
        } else {
            cat.info("Scheduler TCP" + (this.secure ? "(SSL)" : "") + " Daemon is ready up.");
        }

        Socket s = null;
        ThreadGroup threadGroup = null;

        try {
            try {
                if (LicenseHandler.isHtml5Manager) {
                    threadGroup = new ThreadGroup("HTML5Manager");
                } else if (LicenseHandler.isHtmlFormServer) {
                    threadGroup = new ThreadGroup("HTMLFormServer");
                } else {
                    threadGroup = new ThreadGroup("OZSCHEDULER");
                }

                while (true) {
                    try {
                        s = serverSocket.accept();
                        synchronized (this) {
                            // A connection accepted after a stop or restart is requested is not
                            // passed to a handler. Instead the daemon waits for every handler
                            // already started and then leaves the loop.
                            if (stopping || restarting) {
                                joinThreads(threadGroup);
                                break;
                            }
                        }

                        TCPMessageHandler handler = new TCPMessageHandler(s, handlerManager);
                        Thread d = new Thread(threadGroup, handler, "Handler "
                                + (++handlerCount));
                        d.start();

                    } catch (InterruptedIOException e) {

                        synchronized (this) {
                            if (stopping || restarting) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Once a stop is requested, exceptions from the loop are not logged.
                if (!stopping) {
                    cat.error("To accept connect is failed or a unknown error occured", e);
                }
            } catch (Throwable se) {
                cat.error("To accept connect is failed or a unknown Throwable occured", se);
            }
        } finally {
            cat.info("loopService ended");

            if (restarting) {
                this.restartCleanup();
            } else {
                this.endup();
            }
        }
    }

    public synchronized void stop(boolean force) {
        cat.info("WARRING !!. Will FORCE OZ Scheduler STOP.");
        // Only sets the flag; the accept loop notices it at its next accept or timeout.
        stopping = true;
    }

    public synchronized void restart() {
        cat.info("WARRING !!. Will FORCE OZ Scheduler restart.");
        restarting = true;
    }

    public synchronized void stopForNTService() {
        cat.info("By NT Service Control Manager, OZ Scheduler wiil be forcibly stopped.");
        stopping = true;
    }

    public void endup() {
        cat.info("Stopping OZ Scheduler ..... ");

        if (serverSocket != null) {
            try {
                serverSocket.close();
                // Setting the field to null makes a second endup call skip the close.
                serverSocket = null;
            } catch (IOException ex) {
                cat.warn("Fail to close socket.", ex);
            }
            cat.info("Closed socket.");
        }

        cat.info("Fine.");
        // When a stop was requested, endup returns normally and the daemon thread simply ends.
        // Otherwise the log is released and the JVM exits with status 1.
        if (!stopping) {
            cat.release();
            System.exit(1);
        }

        return;
    }


    private void restartCleanup() {
        cat.info("Restarting OZ Scheduler ..... ");

        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ex) {
                cat.warn("Fail to close socket.", ex);
            }
            cat.info("Closed socket.");
        }

        cat.info("Released all resources");
        // Both calls only request a collection, and Runtime.gc and System.gc have the same effect.
        // This path leaves serverSocket closed but non-null and does not exit the JVM.
        Runtime.getRuntime().gc();
        System.gc();
    }
}
