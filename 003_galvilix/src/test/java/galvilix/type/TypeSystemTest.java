/*
 * Builds a CAS from the project's TypeSystem.xml, adds two Sentences and a Target over a short
 * text, and reads them back through the annotation indexes. It checks the four annotation-valued
 * Sentence features, an unset feature reading as null, and that the Sentence type is counted in
 * the DKPro Sentence index.
 */
package galvilix.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Iterator;

import org.apache.uima.UIMAFramework;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.junit.Test;

public class TypeSystemTest {
	@Test
	public void sentenceAndTargetReadBackThroughTheIndex() throws Exception {
		JCas jcas = CasCreationUtils.createCas(UIMAFramework.getXMLParser().parseTypeSystemDescription(
				new XMLInputSource(getClass().getResource("/galvilix/type/TypeSystem.xml"))), null, null).getJCas();
		jcas.setDocumentText("The bank is by the river.");
		// Offsets into "The bank is by the river.": 0–3 is "The", 4–8 "bank", 9–11 "is" and 19–24
		// "river".
		Annotation tags = new Annotation(jcas, 0, 3), parses = new Annotation(jcas, 4, 8);
		Annotation trees = new Annotation(jcas, 9, 11), posTree = new Annotation(jcas, 19, 24);
		Sentence s = new Sentence(jcas, 0, 25);
		s.setPosTagString(tags);
		s.setParsesString(parses);
		s.setParsesTreeString(trees);
		s.setPosTreeString(posTree);
		s.addToIndexes();
		new Target(jcas, 4, 8).addToIndexes();
		new Sentence(jcas, 4, 11).addToIndexes();

		// The annotation index orders by begin offset, so the sentence at 0 comes before the one
		// at 4.
		Iterator<Annotation> it = jcas.getAnnotationIndex(Sentence.type).iterator();
		Sentence back = (Sentence) it.next();
		assertEquals("The bank is by the river.", back.getCoveredText());
		assertEquals("The", back.getPosTagString().getCoveredText());
		assertEquals("bank", back.getParsesString().getCoveredText());
		assertEquals("is", back.getParsesTreeString().getCoveredText());
		assertEquals("river", back.getPosTreeString().getCoveredText());
		// The second Sentence never had posTagString set, so the feature reads as null.
		assertNull("unset feature", ((Sentence) it.next()).getPosTagString());
		// a galvilix Sentence is a DKPro Sentence
		assertEquals(2, jcas.getAnnotationIndex(de.tudarmstadt.ukp.dkpro.core.api.segmentation.type.Sentence.type).size());
		Target t = (Target) jcas.getAnnotationIndex(Target.type).iterator().next();
		assertEquals("bank", t.getCoveredText());
	}
}
