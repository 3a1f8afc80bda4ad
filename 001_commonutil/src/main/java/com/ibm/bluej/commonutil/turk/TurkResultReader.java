package com.ibm.bluej.commonutil.turk;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.ibm.bluej.commonutil.FileUtil;
import com.ibm.bluej.commonutil.Pair;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a results CSV one row at a time; the first row is taken as the header and maps column
 * names to indexes.
 */
public class TurkResultReader {

	public static final String hitId = "HITId";
	public static final String workerId = "WorkerId";
	
	private CSVReader reader = null;
	private String[] nextLine;
	private Map<String, Integer> headNameToNdx;
	private String header[];


	public TurkResultReader(String filename) {
		try {
			reader = new CSVReader(new FileReader(filename));
			// A file with no rows gives a null header and the loop below throws, which closes the
			// file and is rethrown as an Error.
			header = reader.readNext();
			headNameToNdx = new HashMap<String,Integer>();
			for (int i = 0; i < header.length; i++) {
				// With duplicate column names the last index wins.
				headNameToNdx.put(header[i], i);
			}

		} catch (Exception e) {
			close();
			throw new Error(e);
		}
	}

	public boolean next() {
		try {
			// The end of the input closes the file; a read error is thrown, not taken for the end.
			if (reader != null && null != (nextLine = reader.readNext())) {
				return true;
			}
			close();
			return false;
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	/** Closes the file, as reading to its end does. */
	public void close() {
		if (reader != null) {
			try { reader.close(); } catch (IOException e) {}
			reader = null;
		}
		nextLine = null;
	}

	public String get(String headName) {
		// Before the first next() or after the last row, every lookup returns null.
		if (nextLine == null) { return null; }
			Integer ndx = headNameToNdx.get(headName);
			// Unknown column names are a programming error, not a data condition, so this throws
			// instead of returning null.
			if (ndx == null) { throw new Error("No such header name: " + headName); }
			// Short rows are padded: a missing trailing cell reads as empty.
			if (nextLine.length <= ndx) { return ""; }
			return nextLine[ndx];
	}
	
	/* Accept/reject ------------------------------------------------*
	 * Accept/reject ------------------------------------------------*
	 * Accept/reject ------------------------------------------------*
	 * Accept/reject ------------------------------------------------*
	 * Accept/reject ------------------------------------------------*/

	/**
	 * toReject maps HitId and WorkerId to the reason for rejection. 
	 */
	public static void acceptReject(String infile,
			Map<Pair<String, String>, String> toReject) {
		// Output goes next to the input, e.g. "batch.csv" becomes "batchAR.csv".
		String filename = FileUtil.removeExtension(infile) + "AR.csv";
		TurkResultReader read = new TurkResultReader(infile);
		CSVWriter writer = null;
		try {
			writer = new CSVWriter(new FileWriter(filename));
		} catch (IOException ioe) {
			read.close();
			throw new Error(ioe);
		}
		try {
			writer.writeNext(read.header);
			while (read.next()) {
				// Rows are rebuilt to header width, so short input rows come out padded and extra
				// cells beyond the header are dropped.
				String[] line = new String[read.header.length];
				Pair<String, String> id = new Pair<String, String>(read
						.get(TurkResultReader.hitId), read.get(TurkResultReader.workerId));
				String reason = toReject.get(id);
			
				if (reason != null) {
					// The input must have "Reject" and "Approve" columns; otherwise the index lookup
					// gives null and unboxing throws.
					line[read.headNameToNdx.get("Reject")] = reason;
				} else {
					line[read.headNameToNdx.get("Approve")] = "x";
				}
				for (int i = 0; i < line.length; i++) { // Keep rest of line as before
					if (line[i] == null) {
						if (i < read.nextLine.length && read.nextLine[i] != null) {
							line[i] = read.nextLine[i];
						} else {
							line[i] = "";
						}
					}
				}
				writer.writeNext(line);
			}
		} finally {
			read.close();
			try {
				writer.close();
			} catch (IOException ioe) { // Intentionally mute it.
			}
		}
	}


}
