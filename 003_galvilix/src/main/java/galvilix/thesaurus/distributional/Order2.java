package galvilix.thesaurus.distributional;

/**
 * A second-order thesaurus entry: an expansion (similar key) of a key, with its score.
 */
public class Order2 {
	public final String key;
	public final double score;

	public Order2(String key, double score) {
		this.key = key;
		this.score = score;
	}
}
