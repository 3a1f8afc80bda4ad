package galvilix.thesaurus.distributional;

import java.util.List;

/**
 * A distributional thesaurus: for each key (a word) its values (context features) with scores,
 * and its expansions (similar words) with scores.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public interface IThesaurusDatastructure<K, V> {

	/** Opens the datastore; the lookups below need it. */
	void connect();

	/**
	 * @return the key's values with their scores, best first, at most max of them; empty when the
	 *         key has no entry
	 */
	List<Order1> getKeyValuesScores(K key, int max);

	/**
	 * @return the score of one value of the key; 0 when the key has no such value
	 */
	Double getKeyValuesScore(K key, V value);

	/**
	 * @return the key's expansions (similar keys) with their scores, best first, at most max of
	 *         them; empty when the key has no entry
	 */
	List<Order2> getExpansions(K key, int max);
}
