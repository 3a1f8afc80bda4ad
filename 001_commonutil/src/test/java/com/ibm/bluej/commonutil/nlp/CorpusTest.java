/*
 * Writes small corpora under a temporary folder with the writer classes and reads them back with
 * the matching corpus classes. It checks item order, gzip, CSV splitting, whole documents and
 * serialized objects, including ones stored under the old package name. Other tests cover file and
 * item filters, item and size limits, and iterators closed by the corpus that must resume. The
 * rest cover document frequency, rewriting into another directory, aligning corpora by file name,
 * and HTML stripping.
 */
package com.ibm.bluej.commonutil.nlp;

import static org.junit.Assert.*;

import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.commonutil.Pair;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CorpusTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String dir(String name) throws Exception {
		return new File(tmp.getRoot(), name).getPath();
	}

	/**
	 * Drains the iterable into a list, so every call starts a fresh iterator.
	 */
	private static <T> List<T> items(Iterable<T> c) {
		List<T> l = new ArrayList<T>();
		for (T t : c) {
			l.add(t);
		}
		return l;
	}

	private static <T> List<String> strs(Iterable<T[]> c) {
		List<String> l = new ArrayList<String>();
		for (T[] t : c) {
			l.add(Arrays.toString(t));
		}
		return l;
	}

	/**
	 * Takes alternating relative paths and lines. Repeating a path adds the next line to the same
	 * file, and the writer is closed before the root is returned for reading.
	 */
	private String lines(String root, String... relAndLines) throws Exception {
		LineCorpusWriter w = new LineCorpusWriter(root);
		for (int i = 0; i < relAndLines.length; i += 2) {
			w.write(relAndLines[i], relAndLines[i + 1]);
		}
		w.close();
		return root;
	}

	@Test
	public void corporaReadWhatWritersWroteInNameOrder() throws Exception {
		// gzip on both sides; directories and files are visited in name order
		LineCorpusWriter lw = new LineCorpusWriter(dir("lines"));
		lw.compressed = true;
		lw.write("b/2.txt", "three");
		lw.write("a/1.txt", "one");
		lw.write("a/1.txt", "two");
		lw.write("c.txt", "four");
		lw.close();
		LineCorpus lc = new LineCorpus(dir("lines"));
		// The reader needs compressed set just as the writer had it. Reading gives a/1.txt, then
		// b/2.txt, then c.txt, whatever the writing order.
		lc.compressed = true;
		assertEquals(Arrays.asList("one", "two", "three", "four"), items(lc));

		String csv = lines(dir("csv"), "x.csv", "a,b", "x.csv", "c,d");
		// Each line is split on the separator into one String array.
		assertEquals(Arrays.asList("[a, b]", "[c, d]"), strs(new CSVCorpus(csv, ",")));

		DocumentCorpusWriter dw = new DocumentCorpusWriter(dir("docs"));
		dw.write("d1", "first\nline\n");
		dw.write("d2", "second\n");
		dw.close();
		// Each write is one document, read back whole with its newlines.
		assertEquals(Arrays.asList("first\nline\n", "second\n"), items(new DocumentCorpus(dir("docs"))));

		ObjectCorpusWriter<Pair<String, Integer>> ow = new ObjectCorpusWriter<Pair<String, Integer>>(dir("objs"));
		ow.write("o/x.ser", Pair.make("k", 1));
		ow.write("o/x.ser", Pair.make("l", 2));
		ow.close();
		// Objects written to the same file come back in write order and are compared with
		// Pair.equals.
		assertEquals(Arrays.asList(Pair.make("k", 1), Pair.make("l", 2)),
				items(new ObjectCorpus<Pair<String, Integer>>(dir("objs"))));
	}

	@Test
	public void objectCorpusReadsObjectsWrittenUnderTheOldPackageName() throws Exception {
		ObjectCorpusWriter<Object> ow = new ObjectCorpusWriter<Object>(dir("old"));
		ow.write("x.ser", Pair.make("k", 1));
		ow.close();
		File f = new File(dir("old"), "x.ser");
		// ISO-8859-1 maps each byte to one char and back, so the stream's bytes survive the round
		// trip through a String.
		String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		String now = "com.ibm.bluej.commonutil.Pair", old = "com.ibm.bluej.util.common.Pair";
		// Serialization stores a class name after a two-byte length, so the length is replaced
		// along with it: 29 for the current name and 30 for the old, both with a high byte of 0.
		String patched = s.replace((char) 0 + "" + (char) now.length() + now, (char) 0 + "" + (char) old.length() + old);
		assertNotEquals(s, patched);
		Files.write(f.toPath(), patched.getBytes(StandardCharsets.ISO_8859_1));
		// Reading must map the old package's Pair back to the current class.
		assertEquals(Arrays.asList(Pair.make("k", 1)), items(new ObjectCorpus<Object>(dir("old"))));
	}

	@Test
	public void filtersAndLimits() throws Exception {
		String root = lines(dir("f"), "a.txt", "1", "a.txt", "22", "a.txt", "333", "b.log", "skip", "c/d.txt", "4444",
				"c/d.txt", "55555");
		LineCorpus lc = new LineCorpus(root);
		lc.fileFilter = new ExtensionFileFilter("txt");
		// The extension filter drops b.log, while files in the subdirectory c are still read.
		assertEquals(Arrays.asList("1", "22", "333", "4444", "55555"), items(lc));
		lc.itemFilter = new Corpus.ItemFilter<String>() {
			public boolean shouldProcess(String t) {
				return t.length() % 2 == 1;
			}
		};
		// Only items of odd length pass: 1, 3 and 5 characters.
		assertEquals(Arrays.asList("1", "333", "55555"), items(lc));
		lc.itemFilter = null;
		// at most maxItems items, each iterator with a fresh count
		lc.corpusLimitFactory = new ItemCorpusLimiter<String>(3);
		assertEquals(Arrays.asList("1", "22", "333"), items(lc));
		assertEquals(3, items(lc).size());
		// sizes add up while they stay within the maximum: 1+2+3 <= 6 < 1+2+3+4
		lc.corpusLimitFactory = new SizeCorpusLimiter<String>(6, new FunST<String, Double>() {
			public Double f(String s) {
				return (double) s.length();
			}
		});
		assertEquals(Arrays.asList("1", "22", "333"), items(lc));
	}

	@Test
	public void aForceClosedIteratorGoesOnWhereItStood() throws Exception {
		LineCorpus lc = new LineCorpus(lines(dir("fc"), "a.txt", "1", "a.txt", "2", "a.txt", "3", "b.txt", "4"));
		Iterator<String> it = lc.iterator();
		assertEquals("1", it.next());
		// opening as many again closes the oldest
		for (int i = 0; i < Corpus.MAX_OPEN_ITERATORS; i++) {
			lc.iterator();
		}
		// it was closed while the others opened, yet it must yield the rest without repeating 1,
		// and carry on into b.txt.
		List<String> rest = new ArrayList<String>();
		while (it.hasNext()) {
			rest.add(it.next());
		}
		assertEquals(Arrays.asList("2", "3", "4"), rest);
	}

	@Test
	public void documentFrequencyCountsDocumentsPerItem() throws Exception {
		// Files 1, 2 and 3 hold x y x, then x, then z.
		LineCorpus lc = new LineCorpus(lines(dir("df"), "1", "x", "1", "y", "1", "x", "2", "x", "3", "z"));
		DocumentFrequency<String> df = new DocumentFrequency<String>();
		// The handler learns where each file starts, so the second x in file 1 adds nothing. x is
		// in files 1 and 2, which gives 2.
		lc.fileChangedHandler = df;
		for (String s : lc) {
			df.noteItemInCurrentDoc(s);
		}
		assertEquals(2.0, df.itemDocCounts.get("x").value, 0);
		assertEquals(1.0, df.itemDocCounts.get("y").value, 0);
		assertEquals(1.0, df.itemDocCounts.get("z").value, 0);
	}

	@Test
	public void rewriterRewritesEachFileAtItsRelativePath() throws Exception {
		String from = lines(dir("from"), "a.txt", "x", "a.txt", "y", "s/b.txt", "z");
		CorpusRewriter<String, String> rw = new CorpusRewriter<String, String>(new LineCorpus(from),
				new LineCorpusWriter(dir("to")), new FunST<String, String>() {
					public String f(String s) {
						return s.toUpperCase();
					}
				});
		rw.renameExtension = "up";
		// Lines are upper-cased, and renameExtension turns .txt into .up while keeping the
		// subdirectory s.
		rw.rewrite();
		assertEquals("X\nY\n", new String(Files.readAllBytes(new File(dir("to"), "a.up").toPath())));
		assertEquals("Z\n", new String(Files.readAllBytes(new File(dir("to"), "s/b.up").toPath())));
	}

	@Test
	public void rewriterRefusesSameNestedOrMissingDirectories() throws Exception {
		File a = tmp.newFolder("a");
		File b = tmp.newFolder("a", "b");
		File ab = tmp.newFolder("ab");
		// Each pair must be refused: the same directory twice, one nested in the other either way,
		// a/b/.. (which resolves to a and so contains b), and a source that does not exist.
		for (File[] bad : new File[][] { { a, a }, { a, b }, { b, a }, { new File(a, "b/../"), b },
				{ new File(tmp.getRoot(), "missing"), ab } }) {
			try {
				CorpusRewriter.verifyDirectories(bad[0], bad[1]);
				fail(bad[0] + " " + bad[1]);
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
		// a name that only starts like the other directory's is not nested
		CorpusRewriter.verifyDirectories(a, ab);
		CorpusRewriter.verifyDirectories(ab, a);
	}

	@Test
	public void compositeAlignsByFileNameAndMakerWritesOneFilePerPrimaryFile() throws Exception {
		String p = lines(dir("p"), "d1.txt", "a", "d1.txt", "b", "d2.txt", "c");
		// d0 has no counterpart in the primary corpus and is skipped
		String o = lines(dir("o"), "d0.tag", "zz", "d1.tag", "A", "d1.tag", "B", "d2.tag", "C");
		CompositeCorpus cc = new CompositeCorpus(Pair.make("p", (Corpus) new LineCorpus(p)),
				Pair.make("o", (Corpus) new LineCorpus(o)));
		List<String> joined = new ArrayList<String>();
		for (Map<String, Object> m : cc) {
			// Each map holds one item per corpus under its name. Files pair up by name without
			// extension, item by item.
			joined.add(m.get("p") + "" + m.get("o"));
		}
		assertEquals(Arrays.asList("aA", "bB", "cC"), joined);

		CompositeCorpusMaker maker = new CompositeCorpusMaker(cc, new FunST<Map<String, Object>, Serializable>() {
			public Serializable f(Map<String, Object> m) {
				return m.get("o") + "!";
			}
		}, dir("ext"), ".ext");
		// Applies the function to each aligned map and writes one object file per primary file,
		// named after it with .ext. d1.ext holds A! and B!, d2.ext holds C!, and there is no file
		// for d0.
		maker.extend();
		assertEquals(Arrays.asList("A!", "B!"), items(new ObjectCorpus<String>(dir("ext") + "/d1.ext")));
		assertEquals(Arrays.asList("C!"), items(new ObjectCorpus<String>(dir("ext") + "/d2.ext")));
		assertEquals(2, new File(dir("ext")).list().length);
	}

	@Test
	public void htmlStripRewriterMainKeepsTextAfterTheTextTagWithoutTags() throws Exception {
		DocumentCorpusWriter w = new DocumentCorpusWriter(dir("html"));
		w.write("x/a.html", "<DOC><TITLE>no</TITLE>\n<TEXT>\n<p>Hello <b>there</b></p>\n</TEXT></DOC>\n");
		w.close();
		// The arguments are the source and target directories, and the output keeps the relative
		// path x/a.html. Only the text after <TEXT> is kept, with tags removed: the newline after
		// <TEXT>, Hello there, the newline after </p>, and the one after </DOC>.
		HTMLStripRewriter.main(new String[] { dir("html"), dir("plain") });
		assertEquals("\nHello there\n\n",
				new String(Files.readAllBytes(new File(dir("plain"), "x/a.html").toPath())));
	}
}
