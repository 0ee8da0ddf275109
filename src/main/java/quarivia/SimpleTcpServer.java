/*
 * Runs a line-based TCP server on its own thread that serves one client at a time. listen binds a
 * port and starts the thread. run accepts a client and joins its lines into requests, and each
 * request goes to a RequestHandler created on first use, which can answer through send on that
 * client's writer. The socket, reader and writer fields are shared by the server thread and by
 * callers of send and close. terminate and close end the accept loop by clearing iServerPort.
 */
package quarivia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class SimpleTcpServer  extends Thread
{
	PhoneCore cs     = null;
	ConfigStore cfg = null;
	ServerSocket serverSocket = null;
	Socket socket = null;
	PrintWriter out  = null;
	BufferedReader in = null;
	RequestHandler h  = null;
	int iServerPort = 0;
	/**
	 * Volatile because terminate writes it from another thread while run checks it between clients
	 * and after each line.
	 */
	volatile boolean fboTerminateThread = false;
	public final static int LOG_LEVEL_INFO  = 5;
	public final static int LOG_LEVEL_ERROR = 4;
	int logLevel = LOG_LEVEL_INFO;
	public SimpleTcpServer (PhoneCore c, ConfigStore cfg)
	{
		cs      = c;
		this.cfg = cfg;
	}
	public int listen(int req_port)
	{
		try
		{
			iServerPort = 0;
			// try every second port within the next 60
			for (int i = req_port; i < req_port + 60; i+=2)
			{
  			    // Ports tried are req_port, req_port+2, up to req_port+58, thirty in all; for 5000
  			    // that is 5000 to 5058. If none binds, iServerPort stays 0, the thread still
  			    // starts, run ends at once and 0 is returned.
  			    try
				{
					serverSocket  = new ServerSocket(i);
					iServerPort   = i;
					cs.log(LOG_LEVEL_INFO, "EVENT,simpletcp listen on " + PhoneCore.intToStr(iServerPort));
					break;
				} catch (Throwable e1) { cs.logException(SimpleTcpServer.LOG_LEVEL_ERROR, "(SimpleTCP) listen",e1); }
			}
			fboTerminateThread = false;
			// Thread.start can be called only once, so a second listen on the same instance
			// throws, and the outer catch turns that into close() and a return of 0.
			this.start();
			return iServerPort;
		}catch (Throwable e) { cs.logException(SimpleTcpServer.LOG_LEVEL_ERROR, "(SimpleTCP) init",e); close(); return 0;}
	}
	public void terminate()
	{
		fboTerminateThread = true;
		iServerPort        = 0; 
	}
	public void close()
	{
		cs.log(LOG_LEVEL_INFO, "EVENT,simpletcp close");
		try
		{
			if (out!=null) { try { out.close(); } catch (Throwable e) {} }
			if (in!=null)  { try { in.close(); } catch (Throwable e) {}  }
			if (socket!=null) { try { socket.close(); } catch (Throwable e) {}  }
			if (serverSocket!=null) { try { serverSocket.close(); } catch (Throwable e) {}  }
		} catch (Throwable e) { }
		try
		{
			out       = null;
			in        = null;
			socket    = null;
			serverSocket = null;
			iServerPort  = 0;
		}
		catch (Throwable e) { }
	}
	public boolean send(String s)
	{
		try
	    {
			// Returns false until a client is connected on a bound port, and again after close or
			// terminate has set iServerPort to 0.
			if (iServerPort<1 || out==null) return false;
	    	out.write(s);
	    	out.flush();
	    	return true;
	    }
	    catch (Throwable e) 
	    {
	    	cs.logException(LOG_LEVEL_ERROR, "(SimpleTCP) send",e);
	    	return false;
	    }
	}
	public void run()
	{
		try {
			 try {
				 if (fboTerminateThread==true) return;
				 cs.registerThread("SimpleTCP");
				 String inputLine = "";
				 String request = "";
				 cs.checkpoint("tcp333");
				 while (!fboTerminateThread) 
				 {
				    try
				    {
						if (iServerPort<1) break;
					    socket = serverSocket.accept();
					    if (socket==null) { cs.pause(1000); continue; }
					    out = new PrintWriter(socket.getOutputStream(), true);
					    in  = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					    if (out==null || in==null)
					    {
					    	cs.pause(1000);
					    	continue; 
					    }
					    cs.log(LOG_LEVEL_INFO, "EVENT,simpletcp client connected from " + socket.getRemoteSocketAddress().toString());
					    request = "";
					    inputLine = "";
					    // an empty line ends the request
					    while ((inputLine = in.readLine()) != null) 
					    {
					       // Lines are joined with no separator, so "a" then "b" reach the handler
					       // as "ab"; two empty lines in a row pass an empty request.
					       if (inputLine.length() == 0)
					       {
								if (h == null) h = new RequestHandler(cs, null);
					       		h.handleRequest(this,request);
					       		request = "";
					       }
					       else request += inputLine;
					       if (fboTerminateThread==true) break;
					    }
				    }
				    catch (Throwable ex) { cs.logException(LOG_LEVEL_ERROR, "(SimpleTCP) runInner",ex); }
				    // the client is gone: its socket, with its reader and writer, is closed before the next accept
				    try { if (socket!=null) socket.close(); } catch (Throwable e) { }
				 }
		} catch (Throwable e2) { cs.logException(LOG_LEVEL_ERROR, "(SimpleTCP) runExtern",e2); }
		// Runs when the loop ends for any reason: it closes the server socket and zeroes the port,
		// so send fails from then on.
		close();
		} catch (Throwable e3) { cs.logFatal("FATALCATCH: SimpleTCP.runex"); }
	}
}
