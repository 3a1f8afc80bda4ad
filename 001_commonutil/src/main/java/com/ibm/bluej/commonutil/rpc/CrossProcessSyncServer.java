/*
 * Gives separate processes shared named counters and named locks through one RPC server. The
 * static client methods read the server's host and port from its connection file on first use,
 * then send a command and a name as a pair. The instance method f runs on the server and keeps
 * counters and locks in static maps guarded by synchronized blocks. main starts the listener and
 * publishes its connection file.
 */
package com.ibm.bluej.commonutil.rpc;

import com.ibm.bluej.commonutil.FileUtil;
import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.commonutil.MutableInteger;
import com.ibm.bluej.commonutil.Pair;

import java.util.HashMap;

public class CrossProcessSyncServer implements FunST<Pair<String,String>,String>
{
	/**
	 * The host and port are read once from the connection file and reused by every later call.
	 */
	private static Pair<String,Integer> connInfo;
	private static String serverInfoDir = "/users/exampleuser/Medical/servers/";
	
	public static int getSequence(String sequenceName)
	{
		if(connInfo == null) {
			connInfo = RPCListener.readConnectionFile(serverInfoDir+"CrossProcessSyncServer.serverInfo");
		}
		
		// The server replies with the counter as a string, and this call parses it back to an int.
		return Integer.parseInt((String)RPCall.call(connInfo.first, connInfo.second, Pair.make("SEQUENCE", sequenceName)));
	}
	
	public static void lock(String lockName)
	{
		if(connInfo == null) {
			connInfo = RPCListener.readConnectionFile(serverInfoDir+"CrossProcessSyncServer.serverInfo");
		}
		
		// Polls every 100 ms until the server grants the lock; an interrupt only cuts one sleep
		// short.
		while(!(((String)RPCall.call(connInfo.first, connInfo.second, Pair.make("LOCK", lockName))).equals("SUCCESS"))) {
			try {
				Thread.sleep(100);
			} catch(InterruptedException ie) {
			}
		}
	}
	
	public static void unlock(String lockName)
	{
		if(connInfo == null) {
			connInfo = RPCListener.readConnectionFile(serverInfoDir+"CrossProcessSyncServer.serverInfo");
		}

		// Release is unconditional: any caller can remove any lock name, whether or not it took
		// that lock.
		RPCall.call(connInfo.first, connInfo.second, Pair.make("UNLOCK", lockName));
	}
	
	/**
	 * Per-name counters and lock flags are shared by every Connect thread, which is why each
	 * access locks the map.
	 */
	private static HashMap<String, MutableInteger> sequences = new HashMap<String, MutableInteger>();
	private static HashMap<String, Boolean> locks = new HashMap<String, Boolean>();
	
	public String f(Pair<String,String> o)
	{
		String cmd = o.first;
		String id = o.second;
		
		String ret = "";
		if(cmd.equals("SEQUENCE")) {
			synchronized(sequences) {
				MutableInteger seq = sequences.get(id);
				if(seq == null) {
					// A counter starts at zero and is incremented before it is reported, so the
					// reply reflects the count after this request.
					seq = new MutableInteger(0);
					sequences.put(id, seq);
				}
				seq.value++;
				ret = seq.toString();
			}
		} else if(cmd.equals("LOCK")) { 
			synchronized(locks) {
				Boolean lock = locks.get(id);
				// A name is locked while it is present in the map; a second LOCK gets "FAIL" until
				// UNLOCK removes it.
				if(lock == null) {
					locks.put(id, Boolean.TRUE);
					ret = "SUCCESS";
				} else {
					ret = "FAIL";
				}
			}
		} else if(cmd.equals("UNLOCK")) { 
			synchronized(locks) {
				locks.remove(id);
			}
		} else {
			// Connect catches this and sends it back, and RPCall then raises it as an Error in the
			// caller.
			throw new UnsupportedOperationException("CrossProcessSyncServer: "+o.toString());
		}
		
		return ret;
	}
	
	public static void main(String[] args)
	throws Exception
	{
		String dir = FileUtil.ensureSlash(args[0]);
		// The port search starts at 2443 with ten worker threads; RPCListener moves up a port
		// while one is taken.
		RPCListener listen = new RPCListener(2443, new CrossProcessSyncServer(), 10);
		listen.writeConnectionFile(dir+"CrossProcessSyncServer.serverInfo");
	}
}
