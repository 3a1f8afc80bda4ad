package galvilix.example.demo;

import java.util.List;
import java.util.Map;

/**
 * Contextualization of a word by distributional similarity; holds the scorer interface.
 */
public class ContextualizationExample {

	/** Scores a word's contexts and its similar words. */
	public interface DistSimProb {
		/**
		 * @return the weight of the context made of relation and vals for the word key
		 */
		double smoothedLogOddsRatio(String key, String relation, List<String> vals);

		/**
		 * @return the words similar to jo, each with its score
		 */
		Map<String, Double> smoothedSubstitutionLogOddsRatio(String jo);
	}
}
