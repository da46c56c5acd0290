package oz.testutil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** An SMTP server on loopback: accepts one session and keeps its envelope recipients and message text. */
public final class SmtpSink extends Thread {
	public final ServerSocket server;
	public final List<String> recipients = new ArrayList<String>();
	public final StringBuilder message = new StringBuilder();

	public SmtpSink() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		start();
	}

	public void run() {
		try (Socket s = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
			out.print("220 sink\r\n");
			out.flush();
			for (String line; (line = in.readLine()) != null;) {
				String cmd = line.toUpperCase();
				if (cmd.startsWith("RCPT TO:"))
					recipients.add(line.substring(8).trim());
				if (cmd.equals("DATA")) {
					out.print("354 go\r\n");
					out.flush();
					for (String l; !(l = in.readLine()).equals(".");)
						message.append(l).append('\n');
				}
				out.print(cmd.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
				out.flush();
				if (cmd.startsWith("QUIT"))
					break;
			}
		} catch (Exception e) {
			message.append("sink failed: ").append(e);
		}
	}
}
