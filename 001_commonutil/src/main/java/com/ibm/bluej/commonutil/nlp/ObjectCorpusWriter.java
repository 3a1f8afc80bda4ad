/*
 * Writes corpus items as Java-serialized objects, one writeObject per item, mirroring
 * ObjectCorpus.
 */
package com.ibm.bluej.commonutil.nlp;

import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ObjectCorpusWriter<T> extends CorpusWriter<T, ObjectOutputStream>
{
	public ObjectCorpusWriter(String root)
	{
		super(root);
	}

	protected ObjectOutputStream createOS(OutputStream os)
	{
		try {
			// The constructor writes the stream header and can throw IOException; it is rethrown
			// as an Error because the method declares none.
			return new ObjectOutputStream(os);
		} catch(Exception e) {
			throw new Error(e);
		}
	}

	protected void writeOS(ObjectOutputStream os, T item)
	{
		try {
			os.writeObject(item);
		} catch (Exception e) {
			throw new Error(e);
		}
	}
}
