/*
 * Runs an RPC server. The constructor binds a server socket, moving up from the requested port
 * until one is free, and then starts this thread. The thread accepts connections and hands each
 * one to a Connect task on a fixed-size pool. Helper methods write and read connection files
 * holding "host:port" so clients can find the server. The loop ends once the server socket is
 * closed, which Connect does when the request function throws ShutdownException.
 */
package com.ibm.bluej.commonutil.rpc;

import com.ibm.bluej.commonutil.FileUtil;
import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.commonutil.Pair;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RPCListener<S,T> extends Thread
{
	/**
	 * Extends Error so a request function can throw it without declaring it.
	 */
	public static class ShutdownException extends Error
	{
		private static final long serialVersionUID = 1L;

		public ShutdownException(String msg) {
			super(msg);
		}
	}

	private FunST<S,T> requestResponse;
	private ServerSocket serverSock;
	private int port;
	private int maxThreads;

	public RPCListener(int port, FunST<S,T> requestResponse, int maxThreads)
	throws IOException
	{
		this.maxThreads = maxThreads;
		// Up to 100 consecutive ports are tried; for example, a request for 9548 with that port
		// busy binds 9549. The chosen port is kept for getPort and for connection files.
		int maxTries = 100;
		while(true) {
			try {
				serverSock = new ServerSocket(port);
				break;
			} catch (IOException e1) {
				if(--maxTries == 0) {
					throw new IOException(e1);
				}
				port++;
			}
		}
		this.port = port;
		System.out.println("Server listening on port " + port);
		this.requestResponse = requestResponse;
		// Accepting begins inside the constructor, so the listener is live as soon as it returns.
		start();
	}

	public RPCListener(int port, FunST<S,T> requestResponse)
	throws IOException
	{
		// Defaults to three worker threads.
		this(port,requestResponse,3);
	}

	public static Pair<String,Integer> readConnectionFile(String filename)
	{
		String conInfo = null;
		try {
			// The bundled resource named by the part from the last separator onward, separator
			// included, is tried first. With no separator, substring throws, and the catch falls
			// through to reading the file path.
			conInfo = FileUtil.readResourceAsString(filename.substring(filename.lastIndexOf(File.separatorChar)));
		} catch(Throwable t) {
		}
		if(conInfo == null) {
			conInfo = FileUtil.readFileAsString(filename);
		}
		if(conInfo == null) {
			throw new IllegalArgumentException("Cannot find the connection file: "+filename);
		}
			
		conInfo = conInfo.trim();
		int colon = conInfo.lastIndexOf(':');
		// The split is at the last colon, the same as in ConnectionInfo.
		return Pair.make(conInfo.substring(0, colon), Integer.parseInt(conInfo.substring(colon+1)));
	}

	public void writeConnectionFile(String filename)
	{
		try {
			String hostname = InetAddress.getLocalHost().getHostName();

			File connectionFile = new File(filename);
			// The file records this machine's host name, not the address the socket bound.
			FileUtil.writeFileAsString(connectionFile, hostname + ":" + port);
			// World-readable so processes of other users can read the host and port.
			FileUtil.ensureWorldReadable(connectionFile);
			connectionFile.deleteOnExit();
		} catch (UnknownHostException e1) {
			System.err.println("Unknown host when trying to write connection file.");
			e1.printStackTrace();
		}
	}

	Pair<String,Integer> getHostPort()
	{
		try {
			return Pair.make(InetAddress.getLocalHost().getHostName(), port);
		} catch(UnknownHostException e1) {
			throw new Error(e1);
		}
	}

	public int getPort()
	{
		return port;
	}

	public void run()
	{
		// Core and max size are equal and the queue is unbounded, so at most maxThreads requests
		// run at once and the rest wait.
		ExecutorService threadPool = new ThreadPoolExecutor(maxThreads,maxThreads,60000,TimeUnit.MILLISECONDS,new LinkedBlockingQueue());
		System.out.println("Waiting for connections.");
		while(true) {
			try {
				// The check runs before each accept; a close during accept makes accept throw, the
				// catch prints it, and the next pass exits.
				if(serverSock.isClosed()) {
					System.err.println("Shutting down listener.");
					System.out.println("Shutting down listener.");
					threadPool.shutdown();
					return;
				}
				Socket client = serverSock.accept();
				threadPool.execute(new Connect<S,T>(client, requestResponse, serverSock));
			} catch (Throwable e) {
				// Any other failure is printed and the loop keeps accepting.
				System.err.println(e);
			} 
		}
	}
}
