/*
 * Serves one RPC connection on its own thread. It reads a single request object, passes it to the
 * request function, and writes back the result, or the exception if any step fails. It then closes
 * both streams and the socket. A request function that throws ShutdownException closes the shared
 * server socket, which makes the listener stop accepting.
 */
package com.ibm.bluej.commonutil.rpc;

import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.commonutil.RefactoringObjectInputStream;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

class Connect<S, T> extends Thread
{
	/** A request may hold strings, boxed values, collections and this project's classes, nothing else. */
	private static final ObjectInputFilter ALLOWED = ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;com.ibm.bluej.**;!*");

	FunST<S,T> requestResponse;
	private Socket client = null;
	private ObjectInputStream ois = null;
	private ObjectOutputStream oos = null;
	private ServerSocket serverSock;

	public Connect(Socket clientSocket, FunST<S,T> requestResponse, ServerSocket serverSock)
	{
		this.requestResponse = requestResponse;
		client = clientSocket;
		this.serverSock = serverSock;
	}

	public void run()
	{
		try
		{
			// The output stream is made first so that its header is sent before this side waits
			// for the client's header. RPCall opens its input first, and the reverse order on both
			// ends would leave each side blocked.
			oos = new ObjectOutputStream(client.getOutputStream());
			ois = new RefactoringObjectInputStream(client.getInputStream());
			ois.setObjectInputFilter(ALLOWED);
			S in = (S)ois.readObject();
			T out = null;
			try
			{
				out = requestResponse.f(in);
			} catch(RPCListener.ShutdownException se) {
				serverSock.close();
			}
			oos.writeObject(out);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				oos.writeObject(e); // This *may* fail, in the case of a serialization exception.
				oos.flush();
			} catch (Throwable t2) {
				System.err.println("Couldn't even return the Exception.");
				t2.printStackTrace();
			}
		} finally {
			// Each close has its own guard, so one failure does not skip the rest.
			try { ois.close(); } catch (Throwable e) {}
			try { oos.close(); } catch (Throwable e) {}
			try { client.close(); } catch (Throwable e) {}
		}
	}
}
