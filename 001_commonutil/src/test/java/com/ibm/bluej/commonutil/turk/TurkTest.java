/*
 * Tests the Turk result tools. TurkResultReader reads a quoted CSV batch by header names and
 * writes an accept/reject copy, and the reader closes its file once it has read every row.
 * TurkerAgreement's measures are checked on a small hand-worked sample. The sample helper fills
 * maps that the caller supplies, so the same data can feed both the TurkerAgreement constructor
 * and the static printTurkerResults.
 */
package com.ibm.bluej.commonutil.turk;

import static org.junit.Assert.*;

import com.ibm.bluej.commonutil.MutableDouble;
import com.ibm.bluej.commonutil.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TurkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readerReadsByHeaderNameAndAcceptRejectMarksEachRow() throws Exception {
		File in = new File(tmp.getRoot(), "batch.csv");
		// The second data row stops after three fields, so it has no Approve or Reject value.
		Files.write(in.toPath(), ("\"HITId\",\"WorkerId\",\"Answer\",\"Approve\",\"Reject\"\n"
				+ "\"h1\",\"w1\",\"yes\",\"\",\"\"\n" + "\"h1\",\"w2\",\"no\"\n").getBytes());
		TurkResultReader r = new TurkResultReader(in.getPath());
		// Before the first next there is no current row, so a column reads null.
		assertNull(r.get("Answer"));
		assertTrue(r.next());
		// The constant picks the WorkerId column, whose value in the first row is w1.
		assertEquals("w1", r.get(TurkResultReader.workerId));
		assertTrue(r.next());
		assertEquals("no", r.get("Answer"));
		assertEquals("", r.get("Reject")); // short row
		try {
			r.get("Nope");
			fail();
		} catch (Error e) {
			// unknown column
		}
		assertFalse(r.next());

		Map<Pair<String, String>, String> toReject = new HashMap<Pair<String, String>, String>();
		toReject.put(Pair.make("h1", "w2"), "spam");
		// The copy is written as batchAR.csv beside the input. A row whose (HITId, WorkerId) pair
		// is in the map gets the reason under Reject, every other row gets x under Approve, and a
		// short row is padded out to the header's width.
		TurkResultReader.acceptReject(in.getPath(), toReject);
		assertEquals("\"HITId\",\"WorkerId\",\"Answer\",\"Approve\",\"Reject\"\n"
				+ "\"h1\",\"w1\",\"yes\",\"x\",\"\"\n" + "\"h1\",\"w2\",\"no\",\"\",\"spam\"\n",
				new String(Files.readAllBytes(new File(tmp.getRoot(), "batchAR.csv").toPath())));
	}

	/** Whether this process holds the file open (read from Linux's /proc). */
	private static boolean isOpen(File f) throws Exception {
		// Each entry of /proc/self/fd is a symbolic link to what that descriptor holds open, so
		// this check works only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// The link target is compared with the file's real path, so a temporary folder
				// reached through symbolic links still matches.
				if (Files.readSymbolicLink(fd.toPath()).equals(f.toPath().toRealPath()))
					return true;
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return false;
	}

	@Test
	public void readingToTheEndClosesTheFile() throws Exception {
		File in = tmp.newFile("r.csv");
		Files.write(in.toPath(), "\"HITId\",\"WorkerId\",\"Approve\"\n\"h1\",\"w1\",\"\"\n".getBytes());
		TurkResultReader r = new TurkResultReader(in.getPath());
		while (r.next()) {
		}
		// Reading past the last row must release the file, and acceptReject, run here with an
		// empty map, must leave it closed too.
		assertFalse(isOpen(in));
		TurkResultReader.acceptReject(in.getPath(), new HashMap<Pair<String, String>, String>());
		assertFalse(isOpen(in));
	}

	private static HashMap<String, String> answers(String... turkerAnswer) {
		HashMap<String, String> m = new HashMap<String, String>();
		// Arguments come in worker-then-answer pairs, so an odd count fails on the last index.
		for (int i = 0; i < turkerAnswer.length; i += 2) {
			m.put(turkerAnswer[i], turkerAnswer[i + 1]);
		}
		return m;
	}

	/*
	 * h1: correct x3 gives P1 = 1; h2: correct, correct, wrong gives P2 = 2/6; h3 has one answer and
	 * is skipped. Pbar = 2/3, p = {5/6, 1/6}, PeBar = 26/36, kappa = (2/3 - 26/36) / (10/36) = -0.2.
	 */
	private static TurkerAgreement sample(Map<String, String[]> cats, Map<String, HashMap<String, String>> ans) {
		// Every HIT is put in the one ALLHITS category, so each measure has a single entry.
		String[] all = { TurkerAgreement.ALLHITS };
		cats.put("h1", all);
		cats.put("h2", all);
		cats.put("h3", all);
		ans.put("h1", answers("w1", "correct", "w2", "correct", "w3", "correct"));
		ans.put("h2", answers("w1", "correct", "w2", "correct", "w3", "wrong"));
		ans.put("h3", answers("w4", "wrong"));
		return new TurkerAgreement(cats, ans);
	}

	@Test
	public void fleissKappaOnAHandComputedCase() {
		TurkerAgreement ta = sample(new HashMap<String, String[]>(), new HashMap<String, HashMap<String, String>>());
		assertEquals(-0.2, ta.getFleissKappa().get(TurkerAgreement.ALLHITS).value, 1e-9);
		// Five of the six counted answers are "correct", giving 5/6.
		assertEquals(5.0 / 6, ta.getAnswerProportions().get(TurkerAgreement.ALLHITS).get("correct").value, 1e-9);
		// "correct" is the majority answer of both h1 and h2, so its count is 2.
		assertEquals(2.0, ta.getMajorityCount().get(TurkerAgreement.ALLHITS).get("correct").value, 0);
		// w3 answered the rare "wrong" once: mean of (1/6)^2 and (5/6)^2
		List<Pair<String, MutableDouble>> best = ta.getBestToWorstTurkers();
		// The list runs from best to worst, so its tail holds w4 and then w3.
		assertEquals("w4", best.get(best.size() - 1).first);
		assertEquals("w3", best.get(best.size() - 2).first);
		// (1/36 + 25/36) / 2 = 13/36.
		assertEquals(13.0 / 36, best.get(best.size() - 2).second.value, 1e-9);
	}

	@Test
	public void answersPerCategoryCountsTheAnswers() {
		TurkerAgreement ta = sample(new HashMap<String, String[]>(), new HashMap<String, HashMap<String, String>>());
		// three answers each for h1 and h2; h3, with one, is skipped
		assertEquals(6.0, ta.getAnswersPerCategory().get(TurkerAgreement.ALLHITS).value, 0);
	}

	@Test
	public void printTurkerResultsPrintsEachMeasure() {
		Map<String, String[]> cats = new HashMap<String, String[]>();
		Map<String, HashMap<String, String>> ans = new HashMap<String, HashMap<String, String>>();
		sample(cats, ans);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			TurkerAgreement.printTurkerResults(cats, ans);
		} finally {
			System.setOut(out);
		}
		// Each measure prints a heading and then a line per category. The worst-turkers part fills
		// the last four of the eleven lines.
		String[] l = buf.toString().split("\n");
		assertEquals("MAJORITY OPINION", l[0]);
		assertEquals("ALLHITS 1.0", l[1]);
		assertEquals("RAW PROPORTION", l[2]);
		// 5/6 is printed at full precision, so only its first digits are compared.
		assertTrue(l[3].startsWith("ALLHITS 0.833"));
		assertEquals("FLEISS KAPPA", l[4]);
		assertEquals(-0.2, Double.parseDouble(l[5].substring("ALLHITS ".length())), 1e-9);
		assertEquals("WORST TURKERS", l[6]);
		assertTrue(l[7], l[7].startsWith("(w4, "));
		assertEquals(11, l.length);
	}
}
