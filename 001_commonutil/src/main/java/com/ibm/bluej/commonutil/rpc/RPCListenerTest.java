/*
 * Starts a test RPC server near port 9548 that answers each string with "Good work " put in front,
 * and keeps the main thread waiting on the listener.
 */
package com.ibm.bluej.commonutil.rpc;

import com.ibm.bluej.commonutil.FunST;

public class RPCListenerTest
{

	public static void main(String[] args)
	throws Exception
	{
		RPCListener<String,String> listen = new RPCListener<String,String>(9548,
			new FunST<String,String>() {
				public String f(String o)
				{
					return "Good work "+o;
				}
			}
		);
		listen.join();
	}
}
