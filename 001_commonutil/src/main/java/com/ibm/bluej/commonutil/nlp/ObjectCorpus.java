/*
 * A corpus whose items are Java-serialized objects, read one at a time from a
 * RefactoringObjectInputStream over each input.
 */
package com.ibm.bluej.commonutil.nlp;

import com.ibm.bluej.commonutil.RefactoringObjectInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class ObjectCorpus<T> extends Corpus<T, ObjectInputStream> 
{
	public ObjectCorpus(String root)
	{
		super(root);
	}

	protected ObjectInputStream createIS(InputStream is) throws IOException
	{
		return new RefactoringObjectInputStream(is);
	}

	protected T readIS(ObjectInputStream is) throws IOException 
	{
		try
		{
			// The cast is unchecked, so an item of the wrong type fails only where the caller uses
			// it.
			return (T)is.readObject();
		} catch (ClassNotFoundException e)
		{
			// A missing class becomes an Error, so the method declares only IOException.
			throw new Error(e);
		}
	}
}
