/*
 * Rewrites a document corpus into another directory as plain text. Each document loses everything
 * up to and including its first TEXT tag, and then every angle-bracket tag is deleted. main takes
 * the input and output paths and runs the rewrite.
 */
package com.ibm.bluej.commonutil.nlp;

import com.ibm.bluej.commonutil.FileUtil;
import com.ibm.bluej.commonutil.FunST;

public class HTMLStripRewriter extends CorpusRewriter<String, String>
{
	public HTMLStripRewriter(String from, String to)
	{
		super(new DocumentCorpus(from),
			  new DocumentCorpusWriter(to),
			  new FunST<String, String>() 
			  	{
					public String f(String o)
					{
						// A document without a TEXT tag is kept whole.
						int text = o.indexOf("<TEXT>");
						// 6 is the length of "<TEXT>", so the kept text starts right after the
						// tag.
						if(text != -1) o = o.substring(text+6);
						// The reluctant match removes each tag on its own, so text between tags
						// survives: "<b>hi</b>" becomes "hi".
						return o.replaceAll("<.*?>", "");
					}
			  	}
		);
	}

	public static void main(String[] args)
	{
		if(args.length != 2) { 
			System.out.println("Call like:\n java corpus.HTMLStripRewriter <inputDir> <outputDir>");
			return;
		}
		if(!FileUtil.exists(args[0])) {
			System.err.println("input file or directory: " + args[0] + " does not exist");
		}
		HTMLStripRewriter hsr = new HTMLStripRewriter(args[0], args[1]);
		hsr.rewrite();
	}
}
