/*
 * Tracks a named group of RPC servers through files in a shared directory. Each server writes its
 * host and port to a file named after the group plus a dash and a number. Clients read those files
 * and pick a server at random. Callers remove servers that fail, and the list is reread from disk
 * once it is empty, up to a fixed number of reloads.
 */
package com.ibm.bluej.commonutil.rpc;

import com.ibm.bluej.commonutil.FileUtil;
import com.ibm.bluej.commonutil.Lang;
import com.ibm.bluej.commonutil.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class ConnectionInfo 
{
	/**
	 * Caps how many times randomServer refills an empty list; once the list is empty and the count
	 * is passed, it returns null.
	 */
	private static final int MAX_CONN_RELOADS = 100;

	private static final String EXTENSION = ".serverInfo";
	
	private static final boolean DEBUG = false;

	private String directory;
	private String serverName;
	private Random random = new Random();
	private ArrayList<Pair<String,Integer>> servers;
	private int connectionReloads = 0;

	public ConnectionInfo(String directory, String serverName)
	{
		this.directory = FileUtil.ensureSlash(directory);
		this.serverName = serverName;
		servers = new ArrayList<Pair<String,Integer>>();
	}

	String getServerName()
	{
		return serverName;
	}

	public static void addConnectionInfo(String directory, String serverName, RPCListener listen)
	{
		directory = FileUtil.ensureSlash(directory);
		Pair<String,Integer> server = listen.getHostPort();

		int maxDash = 0;
		for(String f : Lang.NVL((new File(directory)).list(), new String[0])) {
			// A file counts only when its last dash sits right after the server name: for "db",
			// "db-3.serverInfo" counts, while "db-x-3.serverInfo" and "dbm-3.serverInfo" do not.
			if(f.startsWith(serverName) && f.endsWith(EXTENSION) && (f.lastIndexOf('-') == serverName.length())) {
				int dashNdx = f.lastIndexOf('-');
				// The number is the text between that dash and the extension; a non-numeric one
				// throws NumberFormatException.
				int dashNum = Integer.parseInt(f.substring(dashNdx+1, f.length()-EXTENSION.length()));
				if(dashNum > maxDash) {
					maxDash = dashNum;
				}
			}
		}

		// write this server's connection file under the next free number
		File conFile = new File(directory + serverName + "-" + (maxDash+1) + EXTENSION);
		FileUtil.writeFileAsString(conFile, server.first + ":" + server.second);
		// The file is deleted when the JVM exits normally, which takes this server out of the pool
		// for clients that reload later.
		conFile.deleteOnExit();
	}

	public synchronized Pair<String,Integer> randomServer()
	{
		// Only an empty list is refilled, so the set of servers stays fixed until removeServer has
		// dropped every one.
		if(servers.isEmpty()) { 
			if(connectionReloads > MAX_CONN_RELOADS) 
				return null;
			connectionReloads++;
			for(String f : Lang.NVL((new File(directory)).list(), new String[0])) {
				if(f.startsWith(serverName) && f.endsWith(EXTENSION) && (f.lastIndexOf('-') == serverName.length())) {
					String info = FileUtil.readFileAsString(directory + f).trim();
					// Splitting at the last colon lets the host contain colons: "::1:9000" gives
					// host "::1" and port 9000.
					int colon = info.lastIndexOf(':');
					String host = info.substring(0, colon);
					int port = Integer.parseInt(info.substring(colon+1));
					servers.add(Pair.make(host, port));
				}
			}
		}

		if(servers.isEmpty()) 
			return null;
		else
			return servers.get(random.nextInt(servers.size()));
	}

	/**
	 * Drops a failed server so that randomServer stops choosing it; it is synchronized with
	 * randomServer because both change the same list.
	 */
	public synchronized void removeServer(Pair<String,Integer> badServer)
	{
		servers.remove(badServer);
	}
}
