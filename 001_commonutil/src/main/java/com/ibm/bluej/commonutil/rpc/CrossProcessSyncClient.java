package com.ibm.bluej.commonutil.rpc;

/**
 * Runs CrossProcessSyncServer's client calls in the order given, e.g.
 * "seq x seq x lock a sleep 5000 unlock a"; the server's connection file must be on the
 * classpath.
 */
public class CrossProcessSyncClient
{
	public static void main(String[] args)
	throws Exception
	{
		// Arguments come in command and name pairs; a trailing odd argument is ignored.
		for (int i = 0; i + 1 < args.length; i += 2) {
			String cmd = args[i], name = args[i+1];
			if (cmd.equals("seq")) {
				System.out.println("sequence " + name + ": " + CrossProcessSyncServer.getSequence(name));
			} else if (cmd.equals("lock")) {
				CrossProcessSyncServer.lock(name);
				System.out.println("locked " + name);
			} else if (cmd.equals("unlock")) {
				CrossProcessSyncServer.unlock(name);
				System.out.println("unlocked " + name);
			} else if (cmd.equals("sleep")) {
				// For sleep, the second word is milliseconds: "sleep 5000" waits five seconds
				// while holding any lock taken before it.
				Thread.sleep(Long.parseLong(name));
			} else {
				throw new IllegalArgumentException("Unknown command: " + cmd);
			}
		}
	}
}
