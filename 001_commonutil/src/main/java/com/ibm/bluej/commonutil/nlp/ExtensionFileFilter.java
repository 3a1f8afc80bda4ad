/*
 * Accepts files whose names end with the extension; a missing leading dot is added, so "txt"
 * matches "a.txt" but not "atxt".
 */
package com.ibm.bluej.commonutil.nlp;

import java.io.File;

public class ExtensionFileFilter implements Corpus.FileFilter
{
	private String ext;
	
	public ExtensionFileFilter(String ext)
	{
		this.ext = ext;

		if (!this.ext.startsWith(".")) {
			this.ext = "." + ext;
		}
	}

	public boolean shouldProcess(File f) 
	{
		return f.getName().endsWith(ext);
	}
}
