/*
 * The client side of the RPC scheme sends one serialized object to a server and returns the
 * deserialized reply. The host-and-port form makes a single attempt. The ConnectionInfo form picks
 * random servers, dropping each one whose connection fails, until a call succeeds or none are
 * left.
 */
package com.ibm.bluej.commonutil.rpc;

import com.ibm.bluej.commonutil.Pair;
import com.ibm.bluej.commonutil.RefactoringObjectInputStream;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class RPCall
{
	public static Object call(ConnectionInfo conn, Object callobj)
	{
		while(true) {
			// Ends with a RuntimeException once ConnectionInfo has no server left and can reload
			// no more.
			Pair<String,Integer> p = conn.randomServer();
			if(p==null) 
				throw new RuntimeException("No " + conn.getServerName() + " server up");
			try {
				return call(p.first, p.second, callobj);
			} catch (ConnectionException e) {
				System.err.println("Connection failure with " + p + "; re-attempting");
				e.printStackTrace();
				conn.removeServer(p);
			} 
		}
	}

	/**
	 * Marks failures while connecting or exchanging objects, so the pooled call can tell them
	 * apart from errors the server reported.
	 */
	private static class ConnectionException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		public ConnectionException(Exception e) {
			super(e);
		}
	}

	public static Object call(String host, int port, Object callobj)
	{
		ObjectInputStream in = null;
		ObjectOutputStream out = null;
		Object result = null;
		Socket evalSock = null;
		try { 
			try {
				// If the name does not resolve, the retry uses only the part before the first dot;
				// a name with no dot then throws, which ends up as a ConnectionException.
				evalSock = new Socket(host, port);
			} catch (UnknownHostException uhe) {
				// we got an odd DNS mapping.
				// try to connect anyway.
				evalSock = new Socket(host.substring(0, host.indexOf('.')), port);
			}
			in = new RefactoringObjectInputStream(evalSock.getInputStream());
			// The input stream opens before the output stream, so this side reads the server's
			// header first, matching Connect, which writes its header first.
			out = new ObjectOutputStream(evalSock.getOutputStream());
			out.writeObject(callobj);
			out.flush();

			// Blocks until the server answers.
			result = in.readObject();
			in.close();
			out.close();
			evalSock.close();
		} catch (Exception e) {
			// Closing the socket closes its streams too.
			try { if (evalSock != null) evalSock.close(); } catch (Exception e2) {}
			throw new ConnectionException(e);
		}
		// An Exception reply is one the server caught and sent back; it is raised as an Error
		// outside the try, so it is not treated as a connection failure.
		if(result instanceof Exception) {
			throw new Error((Exception)result);
		}
		return result;
	}
}
