package galvilix.thesaurus.distributional;

/**
 * A first-order thesaurus entry: a value (context feature) of a key, with its score.
 */
public class Order1 {
	public final String key;
	public final double score;

	public Order1(String key, double score) {
		this.key = key;
		this.score = score;
	}
}
