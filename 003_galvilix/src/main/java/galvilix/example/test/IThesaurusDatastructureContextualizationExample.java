package galvilix.example.test;

import java.util.Map;

/**
 * Contextualization of a word by distributional similarity read from a thesaurus datastore; holds
 * the scorer interface.
 */
public class IThesaurusDatastructureContextualizationExample {

	/** Scores a word's contexts and its similar words. */
	public interface DistSimProb {
		/**
		 * @return the weight of the context bim for the word key
		 */
		double smoothedLogOddsRatio(String key, String bim);

		/**
		 * @return the words similar to jo, each with its score
		 */
		Map<String, Double> smoothedSubstitutionLogOddsRatio(String jo);
	}
}
