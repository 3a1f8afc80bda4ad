/*
 * Tests RPCall against RPCListener servers started on free loopback ports. It covers a plain
 * answer, a server-side exception that comes back as an Error, a request whose class the server
 * refuses to read, two calls served at once, and ConnectionInfo files that let a call pass over a
 * server that is down. Each test stops its servers with a "shutdown" request and joins the
 * listener thread.
 */
package com.ibm.bluej.commonutil.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.bluej.commonutil.FunST;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RpcTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by every listener built here: a "meet" call counts down and then waits, so await is
	 * true only once two meet calls have reached the server. It is never reset, so after the first
	 * pair any later meet answers true at once.
	 */
	static final CountDownLatch meet = new CountDownLatch(2);

	/**
	 * A server on a free loopback port answering name + " " + request; "shutdown" stops it, "meet"
	 * answers whether two "meet" calls were served at once.
	 */
	static RPCListener<String, String> listener(final String name) throws IOException {
		int port;
		// Binding port 0 and closing the socket again borrows a free port number for the listener.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		return new RPCListener<String, String>(port, new FunST<String, String>() {
			public String f(String o) {
				if (o.equals("shutdown"))
					throw new RPCListener.ShutdownException(name);
				if (o.equals("bad"))
					throw new IllegalStateException("bad request");
				if (o.equals("meet")) {
					meet.countDown();
					try {
						return name + " " + meet.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				return name + " " + o;
			}
		});
	}

	@Test(timeout = 10000)
	public void callGetsTheAnswerAndAServerExceptionAsError() throws Exception {
		RPCListener<String, String> listen = listener("Good work");
		assertEquals("Good work random", RPCall.call("localhost", listen.getPort(), "random"));
		try {
			RPCall.call("localhost", listen.getPort(), "bad");
			fail();
		} catch (Error e) {
			assertEquals("bad request", e.getCause().getMessage());
		}
		RPCall.call("localhost", listen.getPort(), "shutdown");
		listen.join(5000);
		assertEquals(false, listen.isAlive());
	}

	@Test(timeout = 10000)
	public void theServerReadsNoClassOutsideItsAllowList() throws Exception {
		RPCListener<String, String> listen = listener("Good work");
		try {
			// A File is sent as the request; the server will not deserialize its class, and the
			// InvalidClassException comes back as the Error's cause.
			RPCall.call("localhost", listen.getPort(), new File("x"));
			fail();
		} catch (Error e) {
			assertTrue(e.getCause() instanceof InvalidClassException);
		}
		RPCall.call("localhost", listen.getPort(), "shutdown");
		listen.join(5000);
	}

	@Test(timeout = 20000)
	public void twoCallsAreServedAtOnce() throws Exception {
		final RPCListener<String, String> listen = listener("met");
		// A one-element array lets the anonymous thread hand back its answer; the join below makes
		// the write visible here.
		final Object[] other = new Object[1];
		Thread t = new Thread() {
			public void run() {
				other[0] = RPCall.call("localhost", listen.getPort(), "meet");
			}
		};
		t.start();
		// Both meet calls wait in the server on the shared latch, so each answers "met true" only
		// if the listener serves the two connections at the same time; one after the other, the
		// first await would time out after 5 seconds and answer false.
		assertEquals("met true", RPCall.call("localhost", listen.getPort(), "meet"));
		t.join();
		assertEquals("met true", other[0]);
		RPCall.call("localhost", listen.getPort(), "shutdown");
		listen.join(5000);
	}

	@Test(timeout = 20000)
	public void registeredServersAreFoundAndADownOneIsSkipped() throws Exception {
		File dir = tmp.newFolder();
		RPCListener<String, String> up = listener("up"), down = listener("down");
		ConnectionInfo.addConnectionInfo(dir.getPath(), "echo", up);
		ConnectionInfo.addConnectionInfo(dir.getPath(), "echo", down);
		String[] files = dir.list();
		Arrays.sort(files);
		// Each registration under the same name takes the next number, so the two servers give
		// echo-1 and echo-2.
		assertEquals("[echo-1.serverInfo, echo-2.serverInfo]", Arrays.toString(files));

		RPCall.call("localhost", down.getPort(), "shutdown");
		down.join(5000);
		ConnectionInfo conn = new ConnectionInfo(dir.getPath(), "echo");
		// With echo-2's server stopped, each of the twenty calls through the ConnectionInfo still
		// reaches the running server.
		for (int i = 0; i < 20; i++)
			assertEquals("up x", RPCall.call(conn, "x"));

		// With every registered server down, the call gives up after reloading the files 100 times
		// (each failure's trace goes to a muted System.err).
		RPCall.call("localhost", up.getPort(), "shutdown");
		up.join(5000);
		PrintStream err = System.err;
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		try {
			RPCall.call(new ConnectionInfo(dir.getPath(), "echo"), "x");
			fail();
		} catch (RuntimeException e) {
			// The message names the service the ConnectionInfo was built for.
			assertEquals("No echo server up", e.getMessage());
		} finally {
			System.setErr(err);
		}
	}
}
