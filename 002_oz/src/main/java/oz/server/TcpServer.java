/*
 * Accepts TCP connections and runs each one on a new ClientHandler thread in an "OZ" thread group.
 * serve opens the listening socket and then loops on accept. stop, restart and stopForNTService
 * only set flags under the object's lock. The loop reads those flags under the same lock after
 * each accepted connection or 3-second accept timeout. On stop, shutdownServer closes the socket,
 * releases resources and exits the JVM. On restart, restartServer releases the same things but
 * returns instead of exiting.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 *  <pre>
 *  [기능 설명]
 *  - TCP 방식으로 클라이언트의 요청을 처리하는 서버 입니다.
 *  </pre>
 */
public class TcpServer implements MainService
{

    final protected static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".Server");

    private ResourceManager resourceManager;


    private ServerSocket serverSocket;

    /**
     * Incremented for every handed-off connection and used only to name the threads "Handler 1",
     * "Handler 2" and so on.
     */
    private int handlerCount;

    /**
     * Both flags are written in synchronized methods and read inside synchronized(this) blocks.
     */
    private boolean stopRequested;

    private boolean restartRequested;

    public TcpServer(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;

        this.resourceManager.setService(this);

    }


    public void serve() {
        openSocket();
        loopService();
    }

    protected void openSocket() {
        //
        // Open socket
        //
        OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");

        int port = -1;

        try {
                try {
                    // A malformed port setting becomes a readable error, and port stays -1.
                    port = PathProperties.getInstance().getPortNo();
                }catch(NumberFormatException e) {
                    throw new Exception("Server port must be specified correctly.");
                }

            // An empty host name resolves to the loopback address, so the bare standalone server
            // listens only locally, with a backlog of 50.
            if(OZServer.isBareStandAlone){
                InetAddress ia = InetAddress.getByName("");
                serverSocket = new ServerSocket(port, 50,ia);
            }else{
                serverSocket = new ServerSocket(port);
            }

        } catch(Exception e) {
           if(OZServer.isBareStandAlone){
               // When binding fails, bare standalone mode tries port+1 up to 9999 and records the
               // first port that binds. For example, if port 8003 is busy, 8004 is tried next. If
               // the recorded port still equals the configured one afterwards, the failure is
               // logged and the server is shut down.
               for(int i=port+1;i<10000;i++){
                 try{
                     InetAddress ia = InetAddress.getByName("");
                     serverSocket = new ServerSocket(i, 50,ia);
                     OZServer.BareStandAlone_port = i;
                     break;
                 }catch(Exception ie){
                     continue;
                 }
               }
               if(OZServer.BareStandAlone_port == port){
               	  cat.error("Can't Start OZ Server. Maybe " +
                             port + " port has being occupied by another application",
                           e);
                  this.shutdownServer();
               }
           }else{
	           cat.error("Can't Start OZ Server. Maybe " +
	                     port + " port has being occupied by another application",
	                   e);
	           this.shutdownServer();
	           OZServer.sendMail("Start Error");
           }

        }

        try {
            // The timeout makes accept throw an InterruptedIOException every 3 seconds, so stop
            // and restart requests are noticed even when no client connects.
            serverSocket.setSoTimeout(3000);
        } catch(Exception e) {
            cat.warn("Can't set socket time-out.");
        }
    }


    /**
     * Waits for each thread found in the group at the time of the call. Threads started afterwards
     * are not waited for.
     */
    private void joinThreads(ThreadGroup tgrp) throws InterruptedException {
        tgrp.checkAccess();
        Thread threads[] = new Thread[tgrp.activeCount()];
        int n = tgrp.enumerate(threads);
        for(int i = 0; i < n; i++)
            threads[i].join();
    }

    /**
     * Static, so the "Re" set before a restart survives into the next server instance, whose
     * start-up mail then reads "Restarted".
     */
    private static String mailSubjectPrefix = "";


    protected void loopService() {

        OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");


        System.out.println("OZ TCP Server is ready up.");
        cat.info("OZ TCP Server is ready up.");

       OZServer.sendMail(mailSubjectPrefix+"Started");
       mailSubjectPrefix = "";



        try {
            ThreadGroup tgrp = new ThreadGroup("OZ");
            while(true) {
                try {

                    Socket socket = serverSocket.accept();

                    synchronized(this) {
                        // When a stop or restart is pending, the connection just accepted gets no
                        // handler. The loop first waits for the handler, cache and monitor threads
                        // to finish, then leaves.
                        if(stopRequested || restartRequested) {
                            joinThreads(tgrp);
                            joinThreads(resourceManager.tgrpCache);
                            joinThreads(resourceManager.tgrpMonitor);
                            break;
                        }
                    }

                    ClientHandler handler = new ClientHandler(socket, resourceManager);
                    new Thread(tgrp, handler, "Handler " + (++handlerCount)).start();

                } catch(InterruptedIOException e) {
                    // On the timeout path a pending request ends the loop at once, without joining
                    // the threads.
                    synchronized(this) {
                        if(stopRequested || restartRequested) {
                            break;
                        }
                    }
                    continue;
                }
            }

        } catch(Exception e) {
            // Errors raised after a stop request are not logged as failures.
            if(!stopRequested)
                cat.error("To accept connect is failed or a unknown error occured", e);
        } catch(Throwable e) {
            e.printStackTrace();
        } finally {
            cat.info("loopService ended");
            // Runs however the loop ended and chooses between a restart and a full shutdown.
            if(restartRequested) {
                mailSubjectPrefix = "Re";
                restartServer();
            } else {
                shutdownServer();
            }
       }

    }

    /**
     * Both forms only set the flag, and forcible adds a log line and a mail. The accept loop
     * notices the flag within about 3 seconds.
     */
    public synchronized void stop(boolean forcible) {

        OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");

        if(forcible){
           cat.info("WARRING !!. Will FORCE OZ TCP Server STOP.");
            OZServer.sendMail("Stoped");
        }
        stopRequested = true;
    }

    public synchronized void restart() {
        restartRequested = true;
    }

    public synchronized void stopForNTService() {
        OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");
        cat.info("By NT Service Control Manager, OZ TCP Server wiil be forcibly stopped.");
        stopRequested = true;
    }

    private void shutdownServer() {
        OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");
        cat.info("Stopping OZ Server ..... ");

        if(serverSocket != null) {
            try {
                serverSocket.close();
            } catch(IOException e) {
                cat.warn("Fail to close socket.", e);
            }
            cat.info("Closed socket.");
        }

         if (this.resourceManager != null) this.resourceManager.release();
        cat.info("Released all resources");
        cat.info("Fine.");
        cat.release();

        // Every shutdown, requested or caused by a failure, ends the JVM with status 1.
        System.exit(1);
    }

    /**
     * Releases the same resources as shutdownServer but does not exit, so control returns through
     * loopService and serve to the caller.
     */
    private void restartServer() {
        OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Server");
        cat.info("Restarting OZ Server ..... ");

        if(serverSocket != null) {
            try {
                serverSocket.close();
            } catch(IOException e) {
                cat.warn("Fail to close socket.", e);
            }
            cat.info("Closed socket.");
        }

        if (this.resourceManager != null)this.resourceManager.release();
        cat.info("Released all resources");
        cat.info("Fine.");
        cat.release();
        //garbage collect 호출
        Runtime.getRuntime().gc();
        cat = null;
        System.gc();

    }
}
