/*
 * Runnable that runs the given TcpServer's loopService() when started.
 */
package oz.server;

class ServiceLoopRunner implements Runnable
{
	TcpServer loop;
	
	public ServiceLoopRunner(TcpServer loop)
	{
		this.loop = loop;
	}
	
	public final void run()
	{
		loop.loopService();
	}
}
