/*
 * Sends the string "random" to an RPC server on local port 9548, where RPCListenerTest listens,
 * and prints the reply.
 */
package com.ibm.bluej.commonutil.rpc;

public class RPCCallTest
{
	public static void main(String[] args)
	{
		System.out.println(RPCall.call("localhost", 9548, "random"));
	}
}
